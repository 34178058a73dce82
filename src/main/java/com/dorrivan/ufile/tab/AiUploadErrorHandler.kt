/*
 * Reports a failed AI upload by logging the throwable, toasting its message (a null message prints
 * as "null") and dismissing the progress dialog.
 */
package com.dorrivan.ufile.tab

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dorrivan.ufile.dialog.RoundProgressDialog

internal fun handleAiUploadError(e: Throwable, dialog: RoundProgressDialog) {
    LogUtils.w("测试", "e: $e")
    ToastUtils.showShort(e.message + ": Please check whether the document content is empty  ")
    dialog.dismiss()
}
