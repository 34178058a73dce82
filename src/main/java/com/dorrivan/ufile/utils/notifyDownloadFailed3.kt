/*
 * Passes oFile to the onFail callback of util's shared oListener.
 */
package com.dorrivan.ufile.utils

suspend fun notifyDownloadFailed3(util: OneDriveUtil , oFile: OneDriveFile) {
    util.oListener.onFail(oFile)
}
