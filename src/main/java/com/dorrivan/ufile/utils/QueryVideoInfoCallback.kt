/*
 * A silent-authentication callback that ignores a successful result and only writes a debug log on
 * error, so no listener is notified either way.
 */
package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.LogUtils
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.SilentAuthenticationCallback
import com.microsoft.identity.client.exception.MsalException

class QueryVideoInfoCallback : SilentAuthenticationCallback {
    override fun onSuccess(authenticationResult: IAuthenticationResult) {
    }

    override fun onError(exception: MsalException?) {

        LogUtils.d("请求头像失败")
    }
}
