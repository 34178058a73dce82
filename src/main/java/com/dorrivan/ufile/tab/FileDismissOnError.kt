/*
 * Error handler that dismisses the given progress dialog on any exception and otherwise ignores
 * the exception.
 */
package com.dorrivan.ufile.tab

import com.dorrivan.ufile.dialog.RoundProgressDialog

class FileDismissOnError(private val roundProgressDialog: RoundProgressDialog) : (Exception) -> Unit {
    override fun invoke(it: Exception) {
        roundProgressDialog.dismiss()
    }
}
