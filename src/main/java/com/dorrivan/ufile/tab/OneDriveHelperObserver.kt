/*
 * Adapts a one-argument lambda so LiveData can register it as an Observer, passing each emitted
 * value straight to that lambda.
 */
package com.dorrivan.ufile.tab

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Wraps a Kotlin function as a LiveData Observer; equality follows the wrapped function.
internal class OneDriveHelperObserver(private val function: (Any?) -> Unit) :
    Observer<Any?>, FunctionAdapter {

    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*> || other !is FunctionAdapter) {
            return false
        }

        // A new wrapper around the same lambda equals one already registered, and hashCode below
        // uses the same delegate so the two stay consistent.
        return functionDelegate == other.functionDelegate
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun hashCode(): Int = functionDelegate.hashCode()

    override fun onChanged(value: Any?) {
        function(value)
    }
}
