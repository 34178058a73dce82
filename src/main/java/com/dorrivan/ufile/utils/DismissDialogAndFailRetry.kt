/*
 * Closes any shared progress dialog, then reports the failure to the listener.
 */
package com.dorrivan.ufile.utils

import com.dorrivan.ufile.Manager

internal fun dismissDialogAndFailRetry(util: OneDriveUtil, oFile: OneDriveFile) {
    Manager.progressDialog?.dismiss()
    util.oListener.onFail(oFile)
}
