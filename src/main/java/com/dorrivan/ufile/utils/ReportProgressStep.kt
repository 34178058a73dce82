/*
 * Passes the file to the listener's progress callback, nothing else.
 */
package com.dorrivan.ufile.utils

internal fun reportProgressStep(
    util: OneDriveUtil,
    oFile: OneDriveFile,

    ) {
    util.oListener.onProgressUpdate(oFile)
}
