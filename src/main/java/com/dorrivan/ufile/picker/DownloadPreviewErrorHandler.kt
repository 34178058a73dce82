/*
 * Exception callback that only dismisses the given progress dialog; the exception is ignored.
 */
package com.dorrivan.ufile.picker

import com.dorrivan.ufile.dialog.RoundProgressDialog

/**
 * 失败时关闭进度框
 */
class DownloadPreviewErrorHandler(private val dialog: RoundProgressDialog) : (Exception) -> Unit {
    override fun invoke(it: Exception) {
        dialog.dismiss()
    }
}
