/*
 * Forwards oFile to util.oListener.onSuccess, telling listeners the file is done.
 */
package com.dorrivan.ufile.utils

suspend fun notifyDownloadSucceeded65(util: OneDriveUtil , oFile: OneDriveFile) {
    util.oListener.onSuccess(oFile)
}
