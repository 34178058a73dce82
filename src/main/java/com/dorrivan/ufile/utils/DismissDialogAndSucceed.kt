/*
 * Reports success to the listener before closing any shared progress dialog.
 */
package com.dorrivan.ufile.utils

import com.dorrivan.ufile.Manager

internal fun dismissDialogAndSucceed(util: OneDriveUtil, oFile: OneDriveFile) {
    util.oListener.onSuccess(oFile)
    Manager.progressDialog?.dismiss()
}
