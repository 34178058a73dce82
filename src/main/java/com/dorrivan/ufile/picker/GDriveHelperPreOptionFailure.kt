/*
 * Dismisses the progress dialog on failure, discarding the exception it receives.
 */
package com.dorrivan.ufile.picker

import com.dorrivan.ufile.dialog.RoundProgressDialog

class GDriveHelperPreOptionFailure(
    private val roundProgressDialog: RoundProgressDialog,
) : (Exception) -> Unit {
    override fun invoke(it: Exception) {
        roundProgressDialog.dismiss()
    }
}
