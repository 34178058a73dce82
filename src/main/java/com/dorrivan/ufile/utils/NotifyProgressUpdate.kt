/*
 * A file-private helper that passes gFile to gDriveUtil's gListener.onProgressUpdate.
 */
package com.dorrivan.ufile.utils

private fun notifyProgressUpdate(gDriveUtil: GDriveUtil, gFile: GDriveFile) {
    gDriveUtil.gListener.onProgressUpdate(gFile)
}
