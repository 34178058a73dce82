/*
 * Shows a cloud-storage tab whose listing, navigation and cursor logic live in a ResourceHelper
 * owned by the tab. init runs helper.init before bind because bind reads the helper's current
 * path. show rebinds and then refreshes, hide only refreshes, and back presses are handled by the
 * helper.
 */
package com.dorrivan.ufile.tab

import android.os.Bundle

import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.Manager
import com.dorrivan.ufile.base.EmptyVM
import com.dorrivan.ufile.databinding.TabResourceBinding

/**
 * 云盘的 tab
 */
class ResourceTab : AbsCardTab<EmptyVM, TabResourceBinding>() {
    private val helper = ResourceHelper()

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        helper.init(lifecycleScope, bind, name)
        bind()
    }


    override fun show() {
        bind()
        helper.flush()
    }

    override fun hide() {
        helper.flush()
    }

    override fun onback(): Boolean {
        return helper.back()
    }

    /**
     * Makes this tab Manager's active non-local tab, clears its tab-refresh and filter callbacks,
     * and routes focus clearing to the helper's hideCursor.
     */
    private fun bind() {
        Manager.run {
            flushTabs = null
            doFilter = null
            cleanFocus = this@ResourceTab.helper::hideCursor
            notLocalTab = true
            bind(this@ResourceTab.helper.getCurrPath(), this@ResourceTab.rootPath)
        }
    }

    override fun destroy() {
    }

    override fun msg(code: Int, msg: String) {
    }

    override fun selectAll() {
    }

    companion object {
        fun newInstance(name: String, path: String): ResourceTab {
            val bundle = Bundle()
            bundle.putString("name", name)
            bundle.putString("path", path)
            return ResourceTab().apply {
                this.name = name
                rootPath = path
                arguments = bundle
                LogUtils.d("创建卡片实例", name, path)
            }
        }
    }
}
