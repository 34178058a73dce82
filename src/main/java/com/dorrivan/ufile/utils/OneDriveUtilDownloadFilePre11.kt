package com.dorrivan.ufile.utils

/**
 * Always reports failure for oFile and leaves its status unchanged.
 */
fun OneDriveUtil.downloadFilePre11(oFile: OneDriveFile){
    val um = this
    um.oListener.onFail(oFile)
    return
}
