/*
 * Dismisses any open progress dialog first, then reports failure to the listener.
 */
package com.dorrivan.ufile.utils

import com.dorrivan.ufile.Manager

internal fun dismissProgressAndFail(util: OneDriveUtil, oFile: OneDriveFile) {
    Manager.progressDialog?.dismiss()
    util.oListener.onFail(oFile)
}
