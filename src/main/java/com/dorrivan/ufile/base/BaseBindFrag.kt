/*
 * Fragment counterpart of BaseBindAct. onCreateView inflates the binding found by bindingClass
 * through its three-argument inflate, and init runs in onViewCreated.
 */
package com.dorrivan.ufile.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

abstract class BaseBindFrag<VM : BaseVM, VB : ViewBinding> : Fragment() {

    lateinit var bind: VB
        private set

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false, so the fragment manager attaches the returned root itself.
        bind = bindingClass(this).getMethod(
            "inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java
        ).invoke(null, inflater, container, false) as VB
        return bind.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(savedInstanceState)
    }

    override fun onDestroyView() {
        // destroy runs before super.onDestroyView, and bind is still set then.
        destroy()
        super.onDestroyView()
    }

    abstract fun init(savedInstanceState: Bundle?)

    open fun destroy() {}

    open fun msg(code: Int, msg: String) {}
}
