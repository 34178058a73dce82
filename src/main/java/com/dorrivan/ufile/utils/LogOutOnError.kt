package com.dorrivan.ufile.utils

import com.microsoft.identity.client.exception.MsalException

/**
 * 出错退出
 */
fun OneDriveUtil.logOutOnError(exception: MsalException) {
    //触发登出失败
    mListener.msLogoutFail(exception.message?:exception.toString())
}
