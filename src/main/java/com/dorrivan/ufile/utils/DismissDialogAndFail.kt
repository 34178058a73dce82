/*
 * Closes any shared progress dialog, then reports the file's failure.
 */
package com.dorrivan.ufile.utils

import com.dorrivan.ufile.Manager

//取消对话框
internal fun dismissDialogAndFail(util: OneDriveUtil, oFile: OneDriveFile) {
    Manager.progressDialog?.dismiss()
    util.oListener.onFail(oFile)
}
