/*
 * Forwards oFile to util.oListener.onProgressUpdate so listeners can refresh its progress.
 */
package com.dorrivan.ufile.utils

suspend fun notifyDownloadProgress5(util: OneDriveUtil , oFile: OneDriveFile) {
    util.oListener.onProgressUpdate(oFile)
}
