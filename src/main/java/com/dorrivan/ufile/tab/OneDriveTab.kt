/*
 * A card tab fragment for a OneDrive location that hands navigation, refresh and upload to a
 * OneDriveHelper. The helper is passed to OneDriveUtil twice, together with the view model, and
 * init gives the helper that same util and view model. bind clears Manager's refresh and filter
 * callbacks and sets notLocalTab to true. Only the cursor-clearing callback goes to this helper.
 * selectAll, hide, destroy and msg do nothing.
 */
package com.dorrivan.ufile.tab

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.Utils
import com.dorrivan.ufile.Manager
import com.dorrivan.ufile.base.EmptyVM
import com.dorrivan.ufile.databinding.TabOnedriveBinding
import com.dorrivan.ufile.utils.OneDriveUtil
import com.dorrivan.ufile.vm.OneDriveViewModel

class OneDriveTab : AbsCardTab<EmptyVM, TabOnedriveBinding>() {
    private val helper = OneDriveHelper()
    private val oneDriveViewModel: OneDriveViewModel by lazy { OneDriveViewModel(Utils.getApp()) }
    /**
     * Passing oneDriveViewModel here reads the lazy property while the tab is built, so the view
     * model is created then.
     */
    private val oneDriveUtil = OneDriveUtil(helper, helper, oneDriveViewModel)

    companion object {
        fun newInstance(name: String, path: String): OneDriveTab {
            val args = Bundle()
            args.putString("name", name)
            args.putString("path", path)
            val fragment = OneDriveTab()
            fragment.name = name
            fragment.rootPath = path
            fragment.arguments = args
            return fragment
        }
    }

    override fun selectAll() {
    }

    override fun hide() {
    }

    override fun show() {
        bind()
        helper.flush()
    }

    override fun onback(): Boolean {
        return helper.back()
    }

    /**
     * Uploads a file another app asked to put on the drive, as the upload button does.
     */
    fun upload(path: String) = helper.upload(path)

    override fun destroy() {
    }


    override fun msg(code: Int, msg: String) {
    }


    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        helper.init(lifecycleScope, bind, name, oneDriveUtil, oneDriveViewModel)
        bind()
    }

    private fun bind() {
        // Setting these to null stops Manager from calling a helper that an earlier local tab
        // installed while this tab is shown.
        Manager.flushTabs = null
        Manager.doFilter = null
        Manager.cleanFocus = helper::hideCursor
        Manager.notLocalTab = true
        Manager.bind(helper.getCurrPath(), rootPath)
    }


}
