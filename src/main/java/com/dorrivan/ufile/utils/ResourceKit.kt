/*
 * String constants naming a login action, its result action and the result key.
 */
package com.dorrivan.ufile.utils

object ResourceKit {
    const val LOGIN_ACTION = "com.dorrivan.nfc.login"
    const val LOGIN_RESULT_ACTION = "com.dorrivan.nfc.login_result"
    const val LOGIN_RESULT_KEY = "login_result"
}
