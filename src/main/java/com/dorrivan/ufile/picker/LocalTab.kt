/*
 * A card tab that hands browsing work to a LocalHelper. bind() points the shared PickerManager
 * callbacks (flush, filter, clear focus) at this tab's helper, so the last tab bound receives
 * calls from shared widgets such as LocalFilter. init restores name and isusb, sets up the helper,
 * then binds; show rebinds and refreshes.
 */
package com.dorrivan.ufile.picker

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.dorrivan.ufile.base.EmptyVM
import com.dorrivan.ufile.databinding.TabLocalBinding
import com.dorrivan.ufile.tab.AbsCardTab

class LocalTab : AbsCardTab<EmptyVM, TabLocalBinding>() {
    var isusb = false
    val helper = LocalHelper()

    /**
     * The callbacks are single shared slots, so each call replaces whatever another tab set; this
     * is why show() calls bind() again.
     */
    private fun bind() {
        // 绑定刷新和过滤的实现
        // 这个刷新和过滤是多个tab公用的
        PickerManager.flushTabs = {
            helper.flush()
        }
        PickerManager.doFilter = {
            helper.doFilter()
        }
        PickerManager.cleanFocus = {
            helper.hideCursor()
        }

        val currPath = helper.currPath
        PickerManager.bind(currPath, rootPath)
    }

    /**
     * Rebinding before flush makes the shared callbacks target this tab once it becomes visible.
     */
    override fun show() {
        bind()
        helper.flush()
    }

    override fun hide() {
        helper.hide()
    }

    override fun selectAll() {
        helper.selectAll()
    }


    override fun msg(code: Int, msg: String) {

    }

    /**
     * Returns the helper's result, which tells the caller whether the back press was handled.
     */
    override fun onback(): Boolean {
        return helper.back()
    }

    override fun destroy() {

    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // name and isusb must be restored before helper.init below receives them. Missing keys
        // fall back to an empty string and false.
        if (arguments != null) {
            name = requireArguments().getString("name", "")
            isusb = requireArguments().getBoolean("isusb", false)
        }
        helper.init(lifecycleScope, bind, rootPath, name, isusb)
        bind()
    }


    companion object {
        /**
         * Sets the fields directly for immediate use and also stores them in arguments, so init
         * can read name and isusb back.
         */
        fun newInstance(name: String, path: String, isusb: Boolean = false): LocalTab {
            val args = Bundle()
            args.putString("name", name)
            args.putString("path", path)
            args.putBoolean("isusb", isusb)
            val tab = LocalTab()
            tab.name = name
            tab.rootPath = path
            tab.arguments = args
            tab.isusb = isusb
            return tab
        }
    }
}
