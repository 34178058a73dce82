package com.dorrivan.ufile.utils

/**
 * Reports failure but leaves Manager.progressDialog showing, if any.
 */
internal fun notifyFail(util: OneDriveUtil, oFile: OneDriveFile) {
    util.oListener.onFail(oFile)
}
