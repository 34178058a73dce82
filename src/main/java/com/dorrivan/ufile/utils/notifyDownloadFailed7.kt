/*
 * Calls util.oListener.onFail with oFile to surface the failure to listeners.
 */
package com.dorrivan.ufile.utils

suspend fun notifyDownloadFailed7(util: OneDriveUtil , oFile: OneDriveFile) {
    util.oListener.onFail(oFile)
}
