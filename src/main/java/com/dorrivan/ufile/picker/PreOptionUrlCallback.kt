/*
 * A success callback for an upload that caches the local file path against the returned link,
 * opens a preview of that link in a web view on the current top activity, then closes the progress
 * dialog.
 */
package com.dorrivan.ufile.picker

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.dialog.RoundProgressDialog
import com.dorrivan.ufile.utils.GetPreviewUrl
import com.dorrivan.ufile.utils.OPCacheUtils
import com.dorrivan.ufile.utils.WebViewHelper
import java.io.File

class PreOptionUrlCallback(
    private val file: File,
    private val roundProgressDialog: RoundProgressDialog
) : (String) -> Unit{
    override fun invoke(fileUrl: String) {
        LogUtils.w("上传后的文件链接：", fileUrl)
        OPCacheUtils.insertOPCache(file.path,fileUrl)
        WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(fileUrl).toBase64)
        // The dialog is dismissed only after the preview has been opened, so it stays visible
        // during that call.
        roundProgressDialog.dismiss()
    }
}
