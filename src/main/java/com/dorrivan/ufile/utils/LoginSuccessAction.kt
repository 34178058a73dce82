/*
 * Reports login success with mAccount's username, empty when unavailable.
 */
package com.dorrivan.ufile.utils

class LoginSuccessAction(private val util: OneDriveUtil) {
    operator fun invoke() {
        util.mListener.msLoginSuccess(util.mAccount?.username ?: "")
    }
}
