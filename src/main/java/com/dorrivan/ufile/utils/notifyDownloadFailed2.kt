/*
 * Reports oFile as failed by handing it to util.oListener.onFail.
 */
package com.dorrivan.ufile.utils

suspend fun notifyDownloadFailed2(util: OneDriveUtil , oFile: OneDriveFile) {
    util.oListener.onFail(oFile)
}
