/*
 * Dismisses any shared progress dialog, then passes the file to gListener.onFail.
 */
package com.dorrivan.ufile.utils

import com.dorrivan.ufile.Manager

internal fun GDriveUtil.onDownloadFailedAgain(gFile: GDriveFile) = run {
    Manager.progressDialog?.dismiss()
    gListener.onFail(gFile)
}
