/*
 * Adapts a Kotlin function into a LiveData Observer that forwards every change to that function.
 */
package com.dorrivan.ufile.picker

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class YandexpHelperObserver(
    private val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {
    /**
     * Exposing the wrapped function lets equals and hashCode compare observers by their function.
     */
    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(t: Any?) {
        function(t)
    }

    // Observers wrapping the same function are equal, so removeObserver works
    override fun equals(other: Any?): Boolean {
        // Only other function-adapter observers can match, and they match when their wrapped
        // functions are equal.
        if (other is Observer<*> && other is FunctionAdapter) {
            return functionDelegate == other.functionDelegate
        }
        return false
    }

    /**
     * The hash comes from the wrapped function, consistent with equals.
     */
    override fun hashCode(): Int = functionDelegate.hashCode()
}
