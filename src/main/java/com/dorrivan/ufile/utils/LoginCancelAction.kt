package com.dorrivan.ufile.utils

class LoginCancelAction(private val util: OneDriveUtil) {
    operator fun invoke() {
        // Cancellation goes through the failure callback with a fixed key instead of an exception
        // message.
        util.mListener.msLoginFail("cloud_user_cancel_login")
    }
}
