/*
 * Relays progress for the given file to gListener without touching the dialog.
 */
package com.dorrivan.ufile.utils

internal fun GDriveUtil.onDownloadProgressAgain(gFile: GDriveFile) = run {
    gListener.onProgressUpdate(gFile)
}
