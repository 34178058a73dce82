/*
 * Passes an MSAL error to the listener as a login failure, using its message or else its string
 * form.
 */
package com.dorrivan.ufile.utils

import com.microsoft.identity.client.exception.MsalException

internal class OnErrorLoginFail(private val util: OneDriveUtil, private val exception: MsalException) {
    operator fun invoke() {
        util.mListener.msLoginFail(exception.message ?: exception.toString())
    }
}
