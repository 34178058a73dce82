/*
 * Reports progress by passing oFile to util.oListener.onProgressUpdate for listeners.
 */
package com.dorrivan.ufile.utils

suspend fun notifyDownloadProgress63(util: OneDriveUtil , oFile: OneDriveFile) {
    util.oListener.onProgressUpdate(oFile)
}
