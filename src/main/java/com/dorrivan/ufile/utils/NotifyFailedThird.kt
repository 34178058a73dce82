/*
 * Failure callback used when a download is refused because the file is already downloading.
 */
package com.dorrivan.ufile.utils

internal fun GDriveUtil.notifyFailedThird(
    gFile: GDriveFile
) {
    gListener.onFail(gFile)
}
