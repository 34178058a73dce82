/*
 * Reports a login failure to msLoginFail, using the exception message or, if null, its toString().
 */
package com.dorrivan.ufile.utils

import com.microsoft.identity.client.exception.MsalException

class LoginErrorAction(
    private val util: OneDriveUtil, private val exception: MsalException
) {
    operator fun invoke() {
        util.mListener.msLoginFail(exception.message ?: exception.toString())
    }
}
