/*
 * Reports a cancelled login through msLoginFail with a LangKit string.
 */
package com.dorrivan.ufile.utils

import com.dorrivan.lang.kit.LangKit

class LoginCancelAction(private val util: OneDriveUtil) {
    operator fun invoke() {
        util.mListener.msLoginFail(LangKit.getString("cloud_user_cancel_login"))
    }
}
