/*
 * A card tab fragment for browsing local or USB storage that hands every action to a LocalHelper.
 * newInstance sets the name, root path and isusb flag on the fragment. init reads the name and
 * flag again from the arguments, then gives the helper the lifecycle scope, view binding, root
 * path, name and flag. bind points the shared Manager callbacks at this helper's methods. Because
 * Manager holds one set of callbacks, the tab that last ran bind receives rename, refresh, filter
 * and focus events.
 */
package com.dorrivan.ufile.tab

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.Manager
import com.dorrivan.ufile.base.EmptyVM
import com.dorrivan.ufile.databinding.TabLocalBinding
import java.io.File

/**
 * 手机本地管理
 */
class LocalTab : AbsCardTab<EmptyVM, TabLocalBinding>() {
    /**
     * 逻辑处理
     */
    val helper = LocalHelper()
    /**
     * Passed to the helper in init; set by newInstance and restored from the arguments in init.
     */
    var isusb = false

    companion object {
        /**
         * Values go into both the fields and the arguments bundle, so init can read name and isusb
         * back from the bundle.
         */
        fun newInstance(name: String, path: String, isusb: Boolean = false): LocalTab {
            val args = Bundle()
            args.putString("name", name)
            args.putString("path", path)
            args.putBoolean("isusb", isusb)
            val fragment = LocalTab()
            fragment.name = name
            fragment.rootPath = path
            fragment.arguments = args
            LogUtils.d("创建卡片实例", name, path)
            fragment.isusb = isusb
            return fragment
        }
    }

    override fun show() {
        // bind runs before flush, so Manager's callbacks and current path point at this tab before
        // its listing refreshes.
        bind()
        helper.flush()
    }

    override fun hide() {
        helper.hide()
    }

    override fun selectAll() {
        helper.selectAll()
    }

    /**
     * 返回上级
     */
    override fun onback(): Boolean {
        return helper.back()

    }

    /**
     * 跳转指定目录
     */
    override fun goTargetDir(files: ArrayList<File>) {
        helper.goTargetDir(files)
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // With no arguments, name and isusb keep the values newInstance set; the defaults "" and
        // false apply only to missing keys.
        if (arguments != null) {
            name = requireArguments().getString("name", "")
            isusb = requireArguments().getBoolean("isusb", false)
        }
        helper.init(lifecycleScope, bind, rootPath, name, isusb)
        bind()
    }

    private fun bind() {
        Manager.renameFlush = helper::flushrename
        Manager.flushTabs = helper::flush
        Manager.doFilter = helper::doFilter
        Manager.cleanFocus = helper::hideCursor
        // Setting notLocalTab to false marks that a local tab owns Manager's callbacks.
        Manager.notLocalTab = false
        Manager.bind(helper.currPath, rootPath)
    }

    override fun destroy() {
        helper.destory()
    }

    /**
     * 消息回调
     */
    override fun msg(code: Int, msg: String) {
    }


}
