/*
 * A silent-token callback that does nothing on success and only logs a debug message on error. It
 * fetches no photo and notifies no listener.
 */
package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.LogUtils
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.SilentAuthenticationCallback
import com.microsoft.identity.client.exception.MsalException

class QueryPhotoInfoSilentCallback : SilentAuthenticationCallback {

    override fun onSuccess(authenticationResult: IAuthenticationResult) {

    }

    override fun onError(exception: MsalException?) {
        LogUtils.d("请求头像失败")
    }
}
