/*
 * An exception callback that ignores the exception and only dismisses the progress dialog.
 */
package com.dorrivan.ufile.tab

import com.dorrivan.ufile.dialog.RoundProgressDialog

class DismissOnError(
    private val dialog: RoundProgressDialog
) : (Exception) -> Unit {
    override fun invoke(it: Exception) {
        dialog.dismiss()
    }
}
