/*
 * Error handler for a preview download; whatever the exception, it only closes the progress
 * dialog.
 */
package com.dorrivan.ufile.tab

import com.dorrivan.ufile.dialog.RoundProgressDialog

class DownloadPreErrorCallback(private val roundProgressDialog: RoundProgressDialog) :
    (Exception) -> Unit {
    override fun invoke(e: Exception) {
        roundProgressDialog.dismiss()
    }

}
