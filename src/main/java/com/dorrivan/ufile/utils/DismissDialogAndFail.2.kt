package com.dorrivan.ufile.utils

import com.dorrivan.ufile.Manager

/**
 * Dialog is dismissed before onFail, unlike dismissDialogAndSucceed.
 */
internal fun dismissDialogAndFail(util: OneDriveUtil, oFile: OneDriveFile) {
    Manager.progressDialog?.dismiss()
    util.oListener.onFail(oFile)
}
