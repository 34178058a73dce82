/*
 * Passes one finished download to the listener's onSuccess callback.
 */
package com.dorrivan.ufile.utils

class GDriveDownloadSuccess(private val util: GDriveUtil, private val gFile: GDriveFile) {
    fun invoke() {
        util.gListener.onSuccess(gFile)
    }
}
