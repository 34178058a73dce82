/*
 * Reports a not-logged-in failure to the listener with a localized prompt.
 */
package com.dorrivan.ufile.utils

import com.dorrivan.lang.kit.LangKit

internal class OnAccountChangedFail(private val util: OneDriveUtil) {
    operator fun invoke() {
        util.mListener.msLoginFail(LangKit.getString("cloud_login_first"))
    }
}
