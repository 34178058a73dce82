/*
 * Base activity that inflates its ViewBinding by reflection. bindingClass climbs the superclass
 * chain to the first ViewBinding type argument. onCreate then calls that class's static
 * inflate(LayoutInflater), sets its root as content, and calls init.
 */
package com.dorrivan.ufile.base

import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

/**
 * The ViewBinding class given as a type argument somewhere up the class chain of [obj].
 */
internal fun bindingClass(obj: Any): Class<*> {
    var cls: Class<*> = obj.javaClass
    // For Main : BaseBindAct<EmptyVM, MainBinding>, the first pass reads MainBinding from Main's
    // generic superclass.
    while (true) {
        val type = cls.genericSuperclass
        if (type is ParameterizedType) {
            type.actualTypeArguments.forEach {
                if (it is Class<*> && ViewBinding::class.java.isAssignableFrom(it)) return it
            }
        }
        // Object's null superclass ends the search with this exception.
        cls = cls.superclass ?: throw IllegalStateException("No ViewBinding type argument on ${obj.javaClass}")
    }
}

abstract class BaseBindAct<VM : BaseVM, VB : ViewBinding> : AppCompatActivity() {

    lateinit var bind: VB
        private set

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // bind is set before init runs, so init may use it.
        bind = bindingClass(this).getMethod("inflate", LayoutInflater::class.java)
            .invoke(null, layoutInflater) as VB
        setContentView(bind.root)
        init(savedInstanceState)
    }

    override fun onDestroy() {
        destroyView()
        super.onDestroy()
    }

    abstract fun init(savedInstanceState: Bundle?)

    abstract fun destroyView()

    abstract fun msg(code: Int, msg: String)
}
