/*
 * A coroutine body that passes an MSAL account-loading error to the login listener as a failure.
 * It uses the exception message, or the exception's string form when the message is null.
 */
package com.dorrivan.ufile.utils

import com.microsoft.identity.client.exception.MsalException
import kotlinx.coroutines.CoroutineScope

/**
 * 读取账号失败
 */
class LoadAccountErrorAction(private val util: OneDriveUtil,private val exception: MsalException) :
    suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        //触发登录失败
        util.mListener.msLoginFail(exception.message?:exception.toString())
    }
}
