/*
 * Reports the localized sign-in-first message to the login listener as a login failure.
 */
package com.dorrivan.ufile.utils

import com.dorrivan.lang.kit.LangKit

/**
 * 触发登录提示事件
 */
fun OneDriveUtil.notifyLoginFirst() {
    mListener.msLoginFail(LangKit.getString("cloud_login_first"))
}
