/*
 * Forwards one failed download to the listener's onFail callback.
 */
package com.dorrivan.ufile.utils

class GDriveDownloadFail(private val util: GDriveUtil, private val gFile: GDriveFile) {
    fun invoke() {
        util.gListener.onFail(gFile)
    }
}
