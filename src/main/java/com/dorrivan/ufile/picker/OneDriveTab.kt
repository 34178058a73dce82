/*
 * Shows a OneDrive tab inside the picker and delegates browsing, refresh and back handling to a
 * OneDriveHelper. init hands the helper the lifecycle scope, binding, tab name, util and view
 * model. show rebinds PickerManager to this tab and refreshes the helper.
 */
package com.dorrivan.ufile.picker

import android.os.Bundle

import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.Utils
import com.dorrivan.ufile.base.EmptyVM
import com.dorrivan.ufile.databinding.TabOnedriveBinding
import com.dorrivan.ufile.tab.AbsCardTab
import com.dorrivan.ufile.utils.OneDriveUtil
import com.dorrivan.ufile.vm.OneDriveViewModel

class OneDriveTab : AbsCardTab<EmptyVM, TabOnedriveBinding>() {

    private val helper = OneDriveHelper()

    // onedrive
    private val oneDriveViewModel by lazy {
        val app = Utils.getApp()
        OneDriveViewModel(app)
    }

    /**
     * The same helper fills both of the first two parameters.
     */
    private val oneDriveUtil = OneDriveUtil(helper, helper, oneDriveViewModel)

    override fun show() {
        bind()
        helper.flush()
    }

    override fun selectAll() {

    }

    /**
     * Returns whatever helper.back reports.
     */
    override fun onback() : Boolean {
        return helper.back()
    }

    override fun init(savedInstanceState : Bundle?) {
        super.init(savedInstanceState)
        helper.init(lifecycleScope, bind , name, oneDriveUtil, oneDriveViewModel)
        bind()
    }

    private fun bind() {
        // Clears flushTabs and points cleanFocus at this tab's helper, then binds the helper's
        // current path and the tab's root.
        PickerManager.flushTabs = null
        PickerManager.cleanFocus = helper::hideCursor
        PickerManager.bind(helper.getCurrPath(), rootPath)
    }

    override fun destroy() {
    }

    override fun hide() {
    }

    override fun msg(code: Int, msg: String){
    }

    companion object {
        /**
         * Stores name and path both as fields and in the arguments bundle under "name" and "path".
         */
        fun newInstance(name : String, path : String) : OneDriveTab {
            val bundle = Bundle()
            bundle.putString("name", name)
            bundle.putString("path", path)
            val oneDriveTab = OneDriveTab()
            oneDriveTab.name = name
            oneDriveTab.rootPath = path
            oneDriveTab.arguments = bundle
            return oneDriveTab
        }
    }
}
