/*
 * Dismisses the progress dialog when the download-preview step fails; the exception is ignored.
 */
package com.dorrivan.ufile.picker

import com.dorrivan.ufile.dialog.RoundProgressDialog

class GDriveHelperDownloadPreFailure(
    private val roundProgressDialog: RoundProgressDialog,
) : (Exception) -> Unit {
    override fun invoke(it: Exception) {
        roundProgressDialog.dismiss()
    }
}
