/*
 * Adapts a nullable-string callback into a LiveData Observer that passes each value on to that
 * callback.
 */
package com.dorrivan.ufile.picker

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class CloudHelperObserver(private val function:(String?)->Unit): Observer<String?>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Equality and hash follow the wrapped function, so two wrappers of one function count as the
     * same observer.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter)
            return this.functionDelegate == other.functionDelegate
        return false
    }

    override fun hashCode(): Int = functionDelegate.hashCode()

    override fun onChanged(value: String?) = function(value)
}
