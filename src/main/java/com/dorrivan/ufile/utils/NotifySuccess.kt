/*
 * Reports success to gListener first, then dismisses Manager.progressDialog, doing nothing if it
 * is null.
 */
package com.dorrivan.ufile.utils

import com.dorrivan.ufile.Manager

internal fun notifySuccess(gDriveUtil: GDriveUtil, gFile: GDriveFile) {
    gDriveUtil.gListener.onSuccess(gFile)
    Manager.progressDialog?.dismiss()
}
