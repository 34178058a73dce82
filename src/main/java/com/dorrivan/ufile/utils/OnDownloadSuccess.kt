/*
 * Notifies gListener of success first, then dismisses the shared progress dialog, if any.
 */
package com.dorrivan.ufile.utils

import com.dorrivan.ufile.Manager

internal fun GDriveUtil.onDownloadSuccess(gFile: GDriveFile) = run {
    gListener.onSuccess(gFile)
    Manager.progressDialog?.dismiss()
}
