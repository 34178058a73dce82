/*
 * Wraps a progress dialog as an exception callback that only dismisses it, ignoring the exception.
 */
package com.dorrivan.ufile.picker

import com.dorrivan.ufile.dialog.RoundProgressDialog

/**
 * 失败时关闭进度框
 */
class DownloadFileErrorHandler(private val roundProgressDialog: RoundProgressDialog) : (Exception) -> Unit {
    override fun invoke(it: Exception) {
        roundProgressDialog.dismiss()
    }
}
