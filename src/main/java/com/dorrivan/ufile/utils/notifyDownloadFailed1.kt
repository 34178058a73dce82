/*
 * Forwards oFile to util.oListener.onFail so the listener learns of the failure.
 */
package com.dorrivan.ufile.utils

suspend fun notifyDownloadFailed1(util: OneDriveUtil , oFile: OneDriveFile) {
    util.oListener.onFail(oFile)
}
