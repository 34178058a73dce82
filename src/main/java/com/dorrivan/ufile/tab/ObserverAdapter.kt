/*
 * Wraps a plain function as a LiveData Observer. Equality and hash follow the wrapped function, so
 * a new wrapper of it can remove the registered one.
 */
package com.dorrivan.ufile.tab

import androidx.lifecycle.Observer

// Kotlin适配器包装Function1<Object, Unit>
class ObserverAdapter(private val function: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        function(value)
    }

    // 以包装的函数判断相等，便于移除观察者
    override fun equals(other: Any?): Boolean {
        return other is ObserverAdapter && function == other.function
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }

}
