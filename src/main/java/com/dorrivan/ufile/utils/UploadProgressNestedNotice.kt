/*
 * Reports gFile's upload progress through gListener.onProgressUpdate.
 */
package com.dorrivan.ufile.utils

internal class UploadProgressNestedNotice(
    private val util: GDriveUtil,
    private val gFile: GDriveFile
){
    fun execute() {
        util.gListener.onProgressUpdate(gFile)
    }
}
