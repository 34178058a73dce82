/*
 * Hosts a card tab whose browsing is handed to a CloudHelper. init starts the helper with the
 * tab's lifecycle scope, binding and name. Each init or show then points PickerManager at the
 * helper's current path and this tab's root path. Back presses go to the helper, and both show and
 * hide call its flush.
 */
package com.dorrivan.ufile.picker

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.base.EmptyVM
import com.dorrivan.ufile.databinding.TabCloudBinding
import com.dorrivan.ufile.tab.AbsCardTab

class CloudTab:AbsCardTab<EmptyVM,TabCloudBinding>() {

    private val helper=CloudHelper()

    override fun onback(): Boolean = helper.back()

    override fun show() {
        bind()
        helper.flush()
    }

    override fun hide() {
        helper.flush()
    }

    override fun destroy() {

    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        //初始化
        helper.init(lifecycleScope,bind,name)
        //绑定
        bind()
    }

    private fun bind() {
        // Clears any tab-refresh callback and installs this helper's cursor hiding as the
        // focus-clear action before binding the paths.
        PickerManager.flushTabs=null
        PickerManager.cleanFocus=helper::hideCursor
        PickerManager.bind(helper.currPath,rootPath)
    }

    override fun selectAll() {

    }

    override fun msg(code: Int, msg: String) {

    }

    companion object{

        /**
         * Name and path are set on the fields and also stored in the arguments bundle under the
         * keys name and path.
         */
        fun newInstance(name:String,path:String):CloudTab{
            val args= Bundle()
            args.putString("name",name)
            args.putString("path",path)
            val tab = CloudTab().apply {
                this.name=name
                this.rootPath=path
                this.arguments = args
            }
            LogUtils.d("创建卡片实例",name,path)
            return tab
        }

    }

}
