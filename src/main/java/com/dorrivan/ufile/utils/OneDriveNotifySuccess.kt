/*
 * Reports success first, then dismisses the shared progress dialog if present.
 */
package com.dorrivan.ufile.utils

import com.dorrivan.ufile.Manager

internal fun notifySuccess(util: OneDriveUtil, oFile: OneDriveFile) {
    util.oListener.onSuccess(oFile)
    Manager.progressDialog?.dismiss()

}
