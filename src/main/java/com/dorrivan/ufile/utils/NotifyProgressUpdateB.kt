/*
 * Does the same forwarding as NotifyProgressUpdate.kt; private top-level scope keeps the identical
 * names from clashing.
 */
package com.dorrivan.ufile.utils

private fun notifyProgressUpdate(gDriveUtil: GDriveUtil, gFile: GDriveFile) {
    gDriveUtil.gListener.onProgressUpdate(gFile)
}
