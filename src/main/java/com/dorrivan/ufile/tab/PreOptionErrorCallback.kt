/*
 * Error handler that ignores the exception and only closes the progress dialog.
 */
package com.dorrivan.ufile.tab

import com.dorrivan.ufile.dialog.RoundProgressDialog

class PreOptionErrorCallback(private val roundProgressDialog: RoundProgressDialog) :
    (Exception) -> Unit {
    override fun invoke(it: Exception) {
        roundProgressDialog.dismiss()
    }

}
