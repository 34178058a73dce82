/*
 * A file-private helper that hands a failed gFile to gDriveUtil's gListener.onFail.
 */
package com.dorrivan.ufile.utils

private fun notifyFail(gDriveUtil: GDriveUtil, gFile: GDriveFile) {
    gDriveUtil.gListener.onFail(gFile)
}
