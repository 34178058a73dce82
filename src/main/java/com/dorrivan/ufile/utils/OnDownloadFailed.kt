/*
 * Closes any shared progress dialog, then reports the failed file to gListener.
 */
package com.dorrivan.ufile.utils

import com.dorrivan.ufile.Manager

internal fun GDriveUtil.onDownloadFailed(gFile: GDriveFile) = run {
    Manager.progressDialog?.dismiss()
    gListener.onFail(gFile)
}
