/*
 * After silent authentication succeeds, sends the access token and item id to
 * MSGraphWrapper.queryVideo and forwards the returned base64 thumbnail to getVedioThumb. Errors
 * are only logged, so the listener hears nothing on failure.
 */
package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.LogUtils
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.SilentAuthenticationCallback
import com.microsoft.identity.client.exception.MsalException

class QueryVideoCallback(val id: String, private val oneDriveUtil: OneDriveUtil) :
    SilentAuthenticationCallback {
    override fun onSuccess(authenticationResult: IAuthenticationResult) {
        val accessToken = authenticationResult.accessToken
        MSGraphWrapper.queryVideo(accessToken, id) { base64Thumbnail ->
            oneDriveUtil.oListener.getVedioThumb(base64Thumbnail)
        }
    }

    override fun onError(exception: MsalException?) {
        LogUtils.d("请求头像失败")
    }
}
