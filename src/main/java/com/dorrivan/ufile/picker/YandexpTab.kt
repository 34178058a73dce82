/*
 * Shows the Yandex Disk picker tab, setting up Yandex sign-in and passing the browsing work to
 * YandexpHelper. In init, the auth SDK and its result launcher are created and both are handed to
 * a YandexUtil, which the helper then uses together with a lazily built YandexDriveViewModel. On a
 * successful login, the token is stored in YandexUtil and user info is requested. Each time the
 * tab is shown or initialised, it points the shared PickerManager hooks and path at this tab.
 */
package com.dorrivan.ufile.picker

import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.ufile.base.EmptyVM
import com.dorrivan.ufile.databinding.TabYandexBinding
import com.dorrivan.ufile.tab.AbsCardTab
import com.dorrivan.ufile.utils.YandexUtil
import com.dorrivan.ufile.vm.YandexDriveViewModel
import com.yandex.authsdk.YandexAuthLoginOptions
import com.yandex.authsdk.YandexAuthOptions
import com.yandex.authsdk.YandexAuthResult
import com.yandex.authsdk.YandexAuthSdk

class YandexpTab : AbsCardTab<EmptyVM, TabYandexBinding>() {
    companion object {
        /**
         * The name and path are set both as fields and in the arguments bundle.
         */
        fun newInstance(name: String, path: String) = YandexpTab().apply {
            val localBundle = Bundle()
            localBundle.putString("name", name)
            localBundle.putString("path", path)
            this.name = name
            rootPath = path
            arguments = localBundle
        }
    }

    private lateinit var launcher: ActivityResultLauncher<YandexAuthLoginOptions>
    private lateinit var sdk: YandexAuthSdk
    private var yandexUtil: YandexUtil? = null
    private val helper = YandexpHelper()

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        val context = requireContext()
        sdk = YandexAuthSdk.create(YandexAuthOptions(context))
        // AndroidX requires registerForActivityResult to be called before the fragment starts,
        // which is why it is done in init. Cancellation and failure are only logged.
        launcher = registerForActivityResult(sdk.contract) {
            LogUtils.w("result", it)
            when (it) {
                is YandexAuthResult.Success -> {
                    yandexUtil?.setToken(it.token)
                    yandexUtil?.getUserInfo()
                    LogUtils.w("用户登录成功")
                }
                is YandexAuthResult.Cancelled -> {
                    LogUtils.w("用户取消登录")
                }
                is YandexAuthResult.Failure -> {
                    LogUtils.w("用户登陆失败")
                }
            }
        }
        // The helper is passed as both of the last two YandexUtil arguments.
        yandexUtil = YandexUtil(sdk, launcher, helper, helper)
        yandexUtil?.getManagerToken()
        // This is the first access to yandexDriveViewModel, so the view model is created here.
        helper.init(lifecycleScope, bind, name, yandexUtil!!, yandexDriveViewModel)
        bind()
    }

    override fun show() {
        bind()
        helper.flush()
    }

    override fun hide() {

    }

    override fun destroy() {

    }

    override fun msg(code: Int, msg: String) {

    }

    override fun onback(): Boolean {
        // The helper decides whether the back press was consumed, and its result is returned
        // unchanged.
        return helper.back()
    }

    override fun selectAll() {
    }

    /**
     * PickerManager is shared. This clears its flushTabs hook, routes cleanFocus to hide this
     * tab's cursor, and binds the helper's current path against rootPath.
     */
    private fun bind() {
        PickerManager.flushTabs = null
        PickerManager.cleanFocus = { helper.hideCursor() }
        val currPath = helper.getCurrPath()
        PickerManager.bind(currPath, rootPath)
    }

    fun getDiskToken(code: String) {

    }

    fun setDiskToken(token: String) {

    }

    /**
     * The view model is built with the application context rather than the fragment's context.
     */
    private val yandexDriveViewModel: YandexDriveViewModel by lazy { YandexDriveViewModel(Utils.getApp()) }
}
