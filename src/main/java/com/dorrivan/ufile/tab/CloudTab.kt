/*
 * A card tab that delegates navigation to a CloudHelper and, whenever it is initialized or shown,
 * points the shared Manager hooks at itself. Back presses go to the helper. Hiding and showing the
 * tab both flush the helper.
 */
package com.dorrivan.ufile.tab

import android.os.Bundle

import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.Manager
import com.dorrivan.ufile.base.EmptyVM
import com.dorrivan.ufile.databinding.TabCloudBinding

class CloudTab : AbsCardTab<EmptyVM, TabCloudBinding>() {
    companion object {
        /**
         * The name and path are set directly on the new instance and are also stored in its
         * arguments bundle.
         */
        fun newInstance(name: String, path: String) = CloudTab().apply {
            val args = Bundle().apply {
                putString("name", name)
                putString("path", path)
            }
            this.name = name
            rootPath = path
            arguments = args
            LogUtils.d("创建卡片实例", name, path)
        }
    }

    private val helper: CloudHelper = CloudHelper()
    override fun hide() {
        helper.flush()
    }

    override fun show() {
        bind()
        helper.flush()
    }

    override fun msg(code: Int, msg: String) {

    }

    override fun onback(): Boolean = helper.back()

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // The helper must be initialized with the scope, view binding and name before bind() runs,
        // because bind() asks it for the current path.
        helper.init(lifecycleScope, bind, name)
        bind()
    }

    /**
     * Called from both init and show, so the global Manager state follows whichever tab was shown
     * last. The filter and tab-flush hooks are cleared, and focus clearing is routed to this
     * helper.
     */
    private fun bind() {
        Manager.flushTabs = null
        Manager.doFilter = null
        Manager.cleanFocus = { helper.hideCursor() }
        Manager.notLocalTab = true
        Manager.bind(helper.getCurrPath(), rootPath)
    }

    override fun selectAll() {

    }

    override fun destroy() {

    }
}
