/*
 * Success handler for a local file. It caches the returned link under the file's path and opens a
 * preview page for it in a web view on the top activity. It then closes the progress dialog.
 */
package com.dorrivan.ufile.tab

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.dialog.RoundProgressDialog
import com.dorrivan.ufile.utils.GetPreviewUrl
import com.dorrivan.ufile.utils.OPCacheUtils
import com.dorrivan.ufile.utils.WebViewHelper
import java.io.File

class PreOptionUrlCallback(private val file: File, private val roundProgressDialog: RoundProgressDialog) :
    (String) -> Unit {
    override fun invoke(url: String) {
        LogUtils.w("上传后的文件链接：", url)
        OPCacheUtils.insertOPCache(file.path, url)
        WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(url).toBase64)
        roundProgressDialog.dismiss()
    }
}
