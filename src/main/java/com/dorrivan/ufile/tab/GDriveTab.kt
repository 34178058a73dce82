/*
 * Drive tab of the card tab set. It connects a sign-in result launcher, a login utility and a
 * drive utility to one shared GDriveHelper, which holds the list, path and adapter state. init
 * must run first: it registers the launcher, builds both utilities from the host activity, and
 * passes them to the helper with the binding and view model. show then points the shared Manager
 * hooks at this tab and reloads the list. Back presses are left to the helper.
 */
package com.dorrivan.ufile.tab

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.ufile.Manager
import com.dorrivan.ufile.base.EmptyVM
import com.dorrivan.ufile.databinding.TabGdriveBinding
import com.dorrivan.ufile.toastByLangKit
import com.dorrivan.ufile.utils.GDriveUtil
import com.dorrivan.ufile.utils.GoogleLoginUtil
import com.dorrivan.ufile.vm.GDriveViewModel

class GDriveTab : AbsCardTab<EmptyVM, TabGdriveBinding>() {
    private var gDriveUtil: GDriveUtil? = null
    private var googleLoginUtil: GoogleLoginUtil? = null
    /**
     * A single helper instance is shared with both utilities, so list and path state live in one
     * place.
     */
    private val helper = GDriveHelper()
    /**
     * Both lateinit fields are assigned in init; reading them before init throws.
     */
    private lateinit var gDriveViewModel: GDriveViewModel
    private lateinit var signInLauncher: ActivityResultLauncher<Intent>
    
    companion object {
        // Name and path are set on the tab directly and are also kept in the argument bundle.
        fun newInstance(name: String, path: String): GDriveTab {
            val bundle = Bundle()
            bundle.putString("name", name)
            bundle.putString("path", path)
            val tab = GDriveTab()
            tab.name = name
            tab.rootPath = path
            tab.arguments = bundle
            return tab
        }
    }

    /**
     * Rebinding before flush points the shared Manager hooks at this tab before the list reloads.
     */
    override fun show() {
        bind()
        helper.flush()
    }

    override fun hide() {
    }

    override fun onback(): Boolean {
        return helper.back()
    }

    /**
     * Uploads a file another app asked to put on the drive, as the upload button does.
     */
    fun upload(path: String) = helper.upload(path)

    override fun selectAll() {
    }

    override fun destroy() {
    }

    override fun msg(code: Int, msg: String) {
    }

    /**
     * registerForActivityResult has to be called before the fragment is started. That is why the
     * launcher is created here, and before the login utility that receives it.
     */
    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)

        // 注册活动结果处理器
        signInLauncher =
            registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
            ) {
                // Logs the result and each extra of the returned intent; this block changes no
                // state.
                LogUtils.w("result", it)
                val data = it.data
                if (data != null) {
                    val extras = data.extras
                    if (extras != null) {
                        for (key in extras.keySet()) {
                            val value = extras.get(key)
                            LogUtils.d("Extra key: $key, value: $value")
                        }
                    } else {
                        LogUtils.w("Intent does not contain any extras.")
                    }
                }


                // Only RESULT_OK passes the intent on to the login utility. Cancel and any other
                // code just show a localized toast.
                when (it.resultCode) {
                    Activity.RESULT_CANCELED -> {
                        toastByLangKit("cloud_user_cancel_login")
                        LogUtils.w("用户取消登录", it.data)
                    }

                    Activity.RESULT_OK -> {
                        googleLoginUtil?.handleSignInResult(it.data)
                        return@registerForActivityResult
                    }

                    else -> {
                        LogUtils.w("GDriveTab", "登录失败！！其他情况")
                        toastByLangKit("cloud_login_failed")
                    }
                }
            }
        
        // 1. 获取ViewModel
        gDriveViewModel = GDriveViewModel(Utils.getApp())
        
        // 2. 创建工具类实例
        googleLoginUtil = activity?.let { GoogleLoginUtil(it, helper, signInLauncher) }
        // init needs the fragment attached to an activity; otherwise both utilities stay null and
        // the non-null assertions below throw.
        gDriveUtil = activity?.let { GDriveUtil(it, helper, gDriveViewModel) }
        
        // 3. 初始化Helper
        helper.init(
            lifecycleScope,
            bind,
            name,
            googleLoginUtil!!,
            gDriveUtil!!,
            gDriveViewModel
        )
        
        // 4. 设置UI绑定
        bind()
    }

    /**
     * Clears the filter and tab-flush hooks, routes focus clearing to the helper and marks the tab
     * as not local. It then binds the helper's current path against rootPath.
     */
    private fun bind() {
        Manager.flushTabs = null
        Manager.doFilter = null
        Manager.cleanFocus = helper::hideCursor
        Manager.notLocalTab = true
        val path = helper.getCurrPath()
        Manager.bind(path, rootPath)
    }
}
