/*
 * Reports a finished upload of gFile through gListener.onSuccess.
 */
package com.dorrivan.ufile.utils

internal class UploadSuccessNotice(
    private val util: GDriveUtil,
    private val gFile: GDriveFile,
) {
    fun execute() {
        util.gListener.onSuccess(gFile)
    }
}
