/*
 * Forwards a download progress update for the file to the util's listener.
 */
package com.dorrivan.ufile.utils

internal fun notifyDownloadProgress(util: OneDriveUtil, oFile: OneDriveFile) {
    util.oListener.onProgressUpdate(oFile)
}
