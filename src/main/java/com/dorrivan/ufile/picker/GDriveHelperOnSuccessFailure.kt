/*
 * Dismisses the progress dialog when the upload-for-link step fails, without using the exception.
 */
package com.dorrivan.ufile.picker

import com.dorrivan.ufile.dialog.RoundProgressDialog

class GDriveHelperOnSuccessFailure(
    private val roundProgressDialog: RoundProgressDialog,
) : (Exception) -> Unit {
    override fun invoke(it: Exception) {
        roundProgressDialog.dismiss()
    }
}
