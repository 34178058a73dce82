/*
 * Dismisses the shared progress dialog, then reports the file's failure.
 */
package com.dorrivan.ufile.utils

import com.dorrivan.ufile.Manager

internal fun importUmFailNotice(util: GDriveUtil, gFile: GDriveFile) {
    Manager.progressDialog?.dismiss()
    util.gListener.onFail(gFile)
}
