/*
 * Receives the link of an uploaded file and caches it against the entry's local path via
 * OPCacheUtils. It then opens a preview of that link in a web view from the top activity. Finally
 * it dismisses the progress dialog.
 */
package com.dorrivan.ufile.tab

import android.content.Context
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.dialog.RoundProgressDialog
import com.dorrivan.ufile.oss.OssCloud
import com.dorrivan.ufile.utils.GetPreviewUrl
import com.dorrivan.ufile.utils.OPCacheUtils
import com.dorrivan.ufile.utils.WebViewHelper

internal class DownloadPreSuccessCallback(
    private val file: OssCloud,
    private val roundProgressDialog: RoundProgressDialog
) :
    (String) -> Unit {
    override fun invoke(it: String) {
        LogUtils.w("上传后的文件链接：", it)
        OPCacheUtils.insertOPCache(file.localpath, it)
        val context: Context = ActivityUtils.getTopActivity()
        // The web view loads whatever GetPreviewUrl builds from the link, not the raw link.
        WebViewHelper(context).openUrl(GetPreviewUrl(it).toBase64)
        roundProgressDialog.dismiss()
    }
}
