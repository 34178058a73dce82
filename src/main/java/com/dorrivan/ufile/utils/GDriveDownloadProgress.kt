/*
 * Reports one file's download progress through the listener's onProgressUpdate.
 */
package com.dorrivan.ufile.utils

class GDriveDownloadProgress(private val util: GDriveUtil, private val gFile: GDriveFile) {
    fun invoke() {
        util.gListener.onProgressUpdate(gFile)

    }
}
