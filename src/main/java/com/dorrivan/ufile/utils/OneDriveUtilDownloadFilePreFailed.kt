/*
 * Forwards oFile to oListener.onFail on the caller's thread.
 */
package com.dorrivan.ufile.utils

fun OneDriveUtil.downloadFilePreFailed(oFile: OneDriveFile){
    oListener.onFail(oFile)
}
