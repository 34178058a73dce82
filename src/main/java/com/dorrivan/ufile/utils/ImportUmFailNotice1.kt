/*
 * Passes oFile to util.oListener.onFail when run is called, reporting a failure.
 */
package com.dorrivan.ufile.utils

internal class ImportUmFailNotice1(
    private val util: OneDriveUtil,
    private val oFile: OneDriveFile,
) {
    fun run() {
        util.oListener.onFail(oFile)
    }
}
