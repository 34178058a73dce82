/*
 * A coroutine body that reports an account change to the login listener as a failure, using the
 * localized sign-in-first message.
 */
package com.dorrivan.ufile.utils

import com.dorrivan.lang.kit.LangKit
import kotlinx.coroutines.CoroutineScope

/**
 * 账号已改变
 */
class LoadAccountChangedAction(private val util: OneDriveUtil) :
    suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        util.mListener.msLoginFail(LangKit.getString("cloud_login_first"))
    }
}
