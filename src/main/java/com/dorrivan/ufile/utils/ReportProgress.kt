/*
 * Forwards a progress update for the file to the listener.
 */
package com.dorrivan.ufile.utils

//下载进度
internal fun reportProgress(
    util: OneDriveUtil,
    oFile: OneDriveFile,
) {
    util.oListener.onProgressUpdate(oFile)
}
