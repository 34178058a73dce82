/*
 * Only closes the progress dialog; the exception is not inspected.
 */
package com.dorrivan.ufile.picker

import com.dorrivan.ufile.dialog.RoundProgressDialog

class DownloadPreviewErrorAction(private val dialog: RoundProgressDialog) : (Exception)->Unit {
    override fun invoke(it: Exception) {
        dialog.dismiss()
    }
}
