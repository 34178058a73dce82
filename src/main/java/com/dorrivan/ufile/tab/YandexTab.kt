/*
 * Hosts a Yandex Disk tab card. init creates the Yandex auth SDK, registers the SDK's login
 * contract and wraps both in a YandexUtil, then passes that util to YandexHelper together with the
 * scope, the binding and a YandexDriveViewModel. After a successful login, the token goes to
 * YandexUtil and the user info is requested; a cancelled or failed login is only logged. show
 * publishes the tab to Manager again and refreshes the helper, and back presses are passed to the
 * helper. Because AndroidX requires registerForActivityResult before the fragment is started, init
 * has to run that early.
 */
package com.dorrivan.ufile.tab

import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.ufile.Manager
import com.dorrivan.ufile.base.EmptyVM
import com.dorrivan.ufile.databinding.TabYandexBinding
import com.dorrivan.ufile.utils.YandexUtil
import com.dorrivan.ufile.vm.YandexDriveViewModel
import com.yandex.authsdk.YandexAuthLoginOptions
import com.yandex.authsdk.YandexAuthOptions
import com.yandex.authsdk.YandexAuthResult
import com.yandex.authsdk.YandexAuthSdk

class YandexTab : AbsCardTab<EmptyVM, TabYandexBinding>() {


    private lateinit var launcher: ActivityResultLauncher<YandexAuthLoginOptions>

    private lateinit var sdk: YandexAuthSdk

    /**
     * Built directly with the application rather than through a ViewModelProvider, and only on
     * first access, which happens in init.
     */
    private val yandexDriveViewModel: YandexDriveViewModel by lazy {
        YandexDriveViewModel(Utils.getApp())
    }

    /**
     * Nullable because it can only be built after the launcher exists; the result callback reaches
     * it through safe calls.
     */
    private var yandexUtil: YandexUtil? = null

    private val helper = YandexHelper()

    companion object{
        fun newInstance(name: String, path: String): YandexTab{
            return YandexTab().apply {
                arguments = Bundle().apply {
                    putString("name", name)
                    putString("path", path)
                }
                this.name = name
                this.rootPath = path
            }
        }
    }


    override fun msg(code: Int, msg: String) {
    }

    override fun selectAll() {
    }

    override fun show() {
        bind()
        helper.flush()
    }

    override fun hide() {
    }

    /**
     * The helper's answer is returned unchanged, so the helper decides whether a back press is
     * consumed inside the tab.
     */
    override fun onback(): Boolean {
        return helper.back()
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)

        sdk = YandexAuthSdk.create(YandexAuthOptions(requireContext()))

        // The launcher is registered before yandexUtil exists, but the callback only runs after a
        // login is launched, and by then yandexUtil has been assigned.
        launcher = registerForActivityResult(sdk.contract) { result: YandexAuthResult ->
            // The result may carry the OAuth token, so only its type is logged
            LogUtils.w("result", result::class.java.simpleName)
            when (result) {
                is YandexAuthResult.Success -> {
                    yandexUtil?.setToken(result.token)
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

        // The helper fills two constructor parameters, and a stored token is fetched before
        // helper.init runs; since yandexUtil was just assigned, the !! below does not throw.
        yandexUtil = YandexUtil(sdk, launcher, helper, helper)
        yandexUtil?.getManagerToken()
        helper.init(lifecycleScope, bind, name, yandexUtil!!, yandexDriveViewModel)

        bind()
    }

    private fun bind(){
        Manager.flushTabs = null
        Manager.doFilter = null
        Manager.cleanFocus = helper::hideCursor
        Manager.notLocalTab = true
        Manager.bind(helper.getCurrPath(), rootPath)
    }

    override fun destroy() {
    }

    fun setDiskToken(token: String){
    }

    fun getDiskToken(code: String){
    }
}
