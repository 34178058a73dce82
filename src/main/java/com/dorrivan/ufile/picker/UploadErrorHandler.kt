/*
 * When an upload fails, closes the progress dialog and ignores the exception.
 */
package com.dorrivan.ufile.picker

import com.dorrivan.ufile.dialog.RoundProgressDialog

class UploadErrorHandler(private val roundProgressDialog: RoundProgressDialog) : (Exception) -> Unit {
    override fun invoke(it: Exception) {
        roundProgressDialog.dismiss()
    }
}
