/*
 * Forwards an upload failure for gFile to gListener.onFail.
 */
package com.dorrivan.ufile.utils

internal class UploadFailNotice(private val util: GDriveUtil, private val gFile: GDriveFile) {
    fun execute() {
        util.gListener.onFail(gFile)
    }
}
