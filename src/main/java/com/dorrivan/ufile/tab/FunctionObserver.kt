package com.dorrivan.ufile.tab

import androidx.lifecycle.Observer

class FunctionObserver(val function: (value: Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    // Observers wrapping the same function are treated as equal
    override fun equals(other: Any?): Boolean =
        other is FunctionObserver && function == other.function

    /**
     * Hash comes from the wrapped function alone, consistent with equals.
     */
    override fun hashCode(): Int = function.hashCode()
}
