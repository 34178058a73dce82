/*
 * Wraps a one-argument Kotlin lambda as a LiveData Observer and passes each value it receives to
 * that lambda.
 */
package com.dorrivan.ufile.picker

import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

internal class LocalHelperObserverAdapter(private val function: Function1<Any?, Unit>) : androidx.lifecycle.Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
            function.invoke(value)
        }

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Equality and hashing depend only on the wrapped function, so two wrappers around the same
     * lambda compare equal and hash alike.
     */
    override fun equals(other: Any?): Boolean {
            return if (other is androidx.lifecycle.Observer<*> && other is FunctionAdapter) {
                functionDelegate == other.functionDelegate
            } else {
                false
            }
        }

    override fun hashCode(): Int {
            return functionDelegate.hashCode()
        }
}
