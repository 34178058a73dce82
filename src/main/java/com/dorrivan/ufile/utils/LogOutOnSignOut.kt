package com.dorrivan.ufile.utils

/**
 * 正常退出
 */
fun OneDriveUtil.logOutOnSignOut() {
        //触发登出成功事件
        mListener.msLogoutSuccess()
}
