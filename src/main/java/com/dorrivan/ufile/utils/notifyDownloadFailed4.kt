/*
 * Hands oFile to util.oListener.onFail, signalling a failed transfer to listeners.
 */
package com.dorrivan.ufile.utils

suspend fun notifyDownloadFailed4(util: OneDriveUtil , oFile: OneDriveFile) {
    util.oListener.onFail(oFile)
}
