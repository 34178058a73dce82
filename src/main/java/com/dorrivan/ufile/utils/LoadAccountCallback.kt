/*
 * Handles the MSAL result of loading the current single account and stores it on the shared
 * OneDriveUtil. Each of the three outcomes completes util.initAccountComplete with true, so
 * anything waiting on it resumes even after an error. The changed and error paths also launch a
 * login-failure action on the main dispatcher.
 */
package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.LogUtils
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoadAccountCallback(private val tag: String,private val util: OneDriveUtil) : ISingleAccountPublicClientApplication.CurrentAccountCallback {

    /**
     * Load the currently signed-in account, if there's any.
     */
    override fun onAccountLoaded(activeAccount: IAccount?) {
        LogUtils.w(tag,"是否获取到账号信息",activeAccount!=null)
        // Null is stored too, and it marks the not-signed-in state.
        util.mAccount = activeAccount
        if(util.mAccount!=null){
            LogUtils.w(tag,"Login as: ${util.mAccount?.username}","id: ${util.mAccount?.id}",
                "authority: ${util.mAccount?.authority}",
                "claims: ${util.mAccount?.claims.toString()}",
                "tenantId: ${util.mAccount?.tenantId}")
        }else{
            LogUtils.w(tag,"静默请求不通知，但账号未登录","获取到的账户为NULL")
        }
        // This runs after mAccount is set, so a waiter sees the loaded account.
        util.initAccountComplete.complete(true)
    }

    /**
     * Called after the signed-in account is changed.
     */
    override fun onAccountChanged(priorAccount: IAccount?, currentAccount: IAccount?) {
        LogUtils.w(tag,"账号已改变，请重新登录，前一个登录的账号为：",priorAccount?.username)
        // launch returns at once, so the completion below can happen before the listener runs.
        CoroutineScope(Dispatchers.Main).launch(block = LoadAccountChangedAction(util))
        util.initAccountComplete.complete(true)
    }

    override fun onError(exception: MsalException) {
        LogUtils.w(tag,"读取账号信息失败",exception.message?:exception.toString())
        //触发登录失败
        CoroutineScope(Dispatchers.Main).launch(block = LoadAccountErrorAction(util,exception))
        util.initAccountComplete.complete(true)
    }

}
