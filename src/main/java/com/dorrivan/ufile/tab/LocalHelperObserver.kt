/*
 * Adapts a plain function into an androidx Observer that hands each changed value straight to it.
 */
package com.dorrivan.ufile.tab

import androidx.lifecycle.Observer

internal class LocalHelperObserver(
    private val function: (Any?) -> Unit
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        function(value)
    }

    /**
     * Two wrappers are equal when their functions are equal, matching hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        return other is LocalHelperObserver && function == other.function
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
