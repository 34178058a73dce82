/*
 * Forwards a download progress update for the file straight to gListener.
 */
package com.dorrivan.ufile.utils

internal fun GDriveUtil.onDownloadProgress(gFile: GDriveFile) = run {
    gListener.onProgressUpdate(gFile)
}
