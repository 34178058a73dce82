/*
 * Closes the shared progress dialog if one is showing, then reports the file's failure to the
 * listener.
 */
package com.dorrivan.ufile.utils

import com.dorrivan.ufile.Manager

internal fun GDriveUtil.dismissProgressAndNotifyFailed(
    gFile: GDriveFile
) {
    Manager.progressDialog?.dismiss()
    gListener.onFail(gFile)
}
