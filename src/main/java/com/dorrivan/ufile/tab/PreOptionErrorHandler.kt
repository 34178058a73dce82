/*
 * An error callback that ignores the exception and only dismisses the progress dialog.
 */
package com.dorrivan.ufile.tab

import com.dorrivan.ufile.dialog.RoundProgressDialog

class PreOptionErrorHandler(
    private val roundProgressDialog: RoundProgressDialog
) : (Exception) -> Unit {
    override fun invoke(it: Exception) {
        roundProgressDialog.dismiss()
    }
}
