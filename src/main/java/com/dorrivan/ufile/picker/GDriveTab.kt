/*
 * Hosts the Google Drive picker tab. In init it registers the sign-in launcher and builds the view
 * model, login utility and Drive utility around one shared GDriveHelper, then hands them all to
 * helper.init. Each show re-binds PickerManager and flushes the helper, and back presses are
 * answered by the helper.
 */
package com.dorrivan.ufile.picker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.ufile.base.EmptyVM
import com.dorrivan.ufile.databinding.TabGdriveBinding
import com.dorrivan.ufile.tab.AbsCardTab
import com.dorrivan.ufile.toastByLangKit
import com.dorrivan.ufile.utils.GDriveUtil
import com.dorrivan.ufile.utils.GoogleLoginUtil
import com.dorrivan.ufile.vm.GDriveViewModel

class GDriveTab : AbsCardTab<EmptyVM, TabGdriveBinding>() {
    /**
     * This one instance is passed to GoogleLoginUtil and GDriveUtil as well as helper.init.
     */
    private val helper = GDriveHelper()

    override fun show() {
        bind()
        helper.flush()
    }

    override fun onback(): Boolean {
        return helper.back()
    }

    override fun hide() {

    }

    override fun destroy() {

    }

    override fun msg(code: Int, msg: String) {

    }

    override fun selectAll() {

    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // The launcher must be assigned before GoogleLoginUtil is built below, because that
        // lateinit field is passed to its constructor and reading it unset would throw.
        signInLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            // 这里处理 Google 登录的结果
            LogUtils.w("result", result)

            result.data?.let { data ->
                data.extras?.let {
                    val bundle = it
                    for (key in bundle.keySet()) {
                        LogUtils.d("Extra key: $key, value: ${bundle.get(key)}")
                    }
                } ?: run {
                    LogUtils.w("Intent does not contain any extras.")
                }
            }

            // Only RESULT_OK hands the intent to the login utility. A cancel shows the cancel
            // toast, and any other code shows the login-failed toast.
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    googleLoginUtil?.handleSignInResult(result.data)
                }

                Activity.RESULT_CANCELED -> {
                    toastByLangKit("cloud_user_cancel_login")
                    LogUtils.w("用户取消登录", result.data)
                }


                else -> {
                    LogUtils.w("GDriveTab", "登录失败！！其他情况")
                    toastByLangKit("cloud_login_failed")
                }
            }
        }
        gDriveViewModel = GDriveViewModel(Utils.getApp())
        // Both utilities need the host activity. If the tab is detached they stay null, and the !!
        // below throws.
        googleLoginUtil = activity?.let { GoogleLoginUtil(it, helper, signInLauncher) }
        gDriveUtil = activity?.let { GDriveUtil(it, helper, gDriveViewModel) }
        helper.init(lifecycleScope, bind, name, googleLoginUtil!!, gDriveUtil!!, gDriveViewModel)
        bind()

    }


    // 登录的入口
    private var googleLoginUtil: GoogleLoginUtil? = null
    private var gDriveUtil: GDriveUtil? = null

    private lateinit var gDriveViewModel: GDriveViewModel
    private lateinit var signInLauncher: ActivityResultLauncher<Intent>

    private fun bind() {
        // Clears the tab-refresh hook and points focus clearing at this helper before binding the
        // current path and root path.
        PickerManager.flushTabs = null
        PickerManager.cleanFocus = helper::hideCursor
        PickerManager.bind(helper.getCurrPath(), rootPath)
    }

    companion object {
        /**
         * Name and path go both into the arguments bundle and straight onto the fields.
         */
        fun newInstance(name: String, path: String): GDriveTab {
            return Bundle().let {
                it.putString("name", name)
                it.putString("path", path)
                GDriveTab().apply {
                    this.name = name
                    this.rootPath = path
                    this.arguments = it
                }
            }
        }

    }


}
