/*
 * Notifies util's oListener of a failure by calling onFail with oFile.
 */
package com.dorrivan.ufile.utils

suspend fun notifyDownloadFailed61(util: OneDriveUtil , oFile: OneDriveFile) {
    util.oListener.onFail(oFile)
}
