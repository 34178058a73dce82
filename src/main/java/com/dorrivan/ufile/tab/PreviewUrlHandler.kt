/*
 * Callback for an uploaded file's link. It caches the link under the local path, opens
 * GetPreviewUrl(link).toBase64 through a WebViewHelper on the top activity, and dismisses the
 * dialog.
 */
package com.dorrivan.ufile.tab

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.dialog.RoundProgressDialog
import com.dorrivan.ufile.utils.GetPreviewUrl
import com.dorrivan.ufile.utils.OPCacheUtils
import com.dorrivan.ufile.utils.WebViewHelper
import java.io.File

class PreviewUrlHandler(
    private val file: File,
    private val dialog: RoundProgressDialog
) : (String) -> Unit {
    override fun invoke(it: String) {
        LogUtils.w("上传后的文件链接：", it)
        OPCacheUtils.insertOPCache(file.path, it)
        WebViewHelper(ActivityUtils.getTopActivity()).apply {
            this.openUrl(GetPreviewUrl(it).toBase64)
        }
        dialog.dismiss()

    }
}
