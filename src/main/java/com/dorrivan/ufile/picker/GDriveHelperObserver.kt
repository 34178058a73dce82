/*
 * Adapts a plain function into a LiveData Observer that forwards every value it receives.
 */
package com.dorrivan.ufile.picker

import androidx.lifecycle.Observer

class GDriveHelperObserver(
    private val function: (Any?) -> Unit,
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    // 以包装的函数判断相等，便于移除观察者
    override fun equals(other: Any?): Boolean {
        return other is GDriveHelperObserver && function == other.function
    }

    /**
     * Hashes the same function that equals compares, so the two stay consistent.
     */
    override fun hashCode(): Int {
        return function.hashCode()
    }
}
