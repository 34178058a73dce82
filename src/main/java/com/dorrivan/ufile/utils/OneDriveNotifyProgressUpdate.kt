/*
 * Passes a progress update to the listener, exactly as notifyDownloadProgress does.
 */
package com.dorrivan.ufile.utils

internal fun notifyProgressUpdate(util: OneDriveUtil, oFile: OneDriveFile) {
    util.oListener.onProgressUpdate(oFile)
}
