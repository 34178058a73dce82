/*
 * Sends oFile to util.oListener.onFail; the listener decides how to react.
 */
package com.dorrivan.ufile.utils

suspend fun notifyDownloadFailed64(util: OneDriveUtil , oFile: OneDriveFile) {
    util.oListener.onFail(oFile)
}
