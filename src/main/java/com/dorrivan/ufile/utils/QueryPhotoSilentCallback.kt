/*
 * On a silent-token success, uses the access token to query the photo for the given id through
 * MSGraphWrapper.queryPhoto and passes the result to the query listener's getThumb. Errors are
 * only logged, so the listener gets no call in that case.
 */
package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.LogUtils
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.SilentAuthenticationCallback
import com.microsoft.identity.client.exception.MsalException

class QueryPhotoSilentCallback(private val id: String, private val util: OneDriveUtil) :
    SilentAuthenticationCallback {
    override fun onSuccess(authenticationResult: IAuthenticationResult) {
        MSGraphWrapper.queryPhoto(
            authenticationResult.accessToken,
            id
        ){
            util.oListener.getThumb(it)
        }
    }

    override fun onError(exception: MsalException?) {
        LogUtils.d("请求头像失败")
    }
}
