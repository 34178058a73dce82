/*
 * Dismisses the progress dialog when preview preparation fails; the exception is ignored.
 */
package com.dorrivan.ufile.tab

import com.dorrivan.ufile.dialog.RoundProgressDialog

internal class DownloadPreFailureCallback(private val roundProgressDialog: RoundProgressDialog) :
    (Exception) -> Unit {
    override fun invoke(it: Exception) {
        roundProgressDialog.dismiss()
    }
}
