/*
 * Serves as the upload failure callback: it only dismisses the progress dialog and ignores the
 * exception.
 */
package com.dorrivan.ufile.picker

import com.dorrivan.ufile.dialog.RoundProgressDialog

/**
 * @Desc:上传失败
 */
internal class CloudUploadFailed(private val roundProgressDialog: RoundProgressDialog):(Exception)->Unit{
    override fun invoke(it: Exception) {
        //关闭进度条
        roundProgressDialog.dismiss()
    }
}
