/*
 * A failure callback that dismisses the given progress dialog and discards the exception passed
 * in.
 */
package com.dorrivan.ufile.picker

import com.dorrivan.ufile.dialog.RoundProgressDialog

/**
 * 上传失败时关闭进度对话框
 */
class PreOptionErrorCallback(private val roundProgressDialog: RoundProgressDialog) : (Exception) -> Unit{
    override fun invoke(exception: Exception) {
        roundProgressDialog.dismiss()
    }
}
