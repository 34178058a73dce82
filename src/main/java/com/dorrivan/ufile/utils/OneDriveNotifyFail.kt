/*
 * Reports failure to the listener without touching the progress dialog.
 */
package com.dorrivan.ufile.utils

internal fun notifyFail(util: OneDriveUtil, oFile: OneDriveFile) {
    util.oListener.onFail(oFile)
}
