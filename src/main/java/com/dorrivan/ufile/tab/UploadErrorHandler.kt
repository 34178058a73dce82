/*
 * Upload-failure callback that only dismisses the progress dialog and does not read the exception.
 */
package com.dorrivan.ufile.tab

import com.dorrivan.ufile.dialog.RoundProgressDialog

class UploadErrorHandler(private val roundProgressDialog: RoundProgressDialog) : Function1<Exception, Unit> {
    override fun invoke(error: Exception) {
        roundProgressDialog.dismiss()
    }
}
