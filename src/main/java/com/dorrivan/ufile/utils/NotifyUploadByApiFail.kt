/*
 * Hands a failed API upload straight to the listener's onFail, with no logging.
 */
package com.dorrivan.ufile.utils

fun notifyUploadByApiFail(oFile: OneDriveFile, oneDriveUtil: OneDriveUtil) {
    oneDriveUtil.oListener.onFail(oFile)
}
