/*
 * Receives a link string and caches it against the file's local path. It then opens the preview
 * URL built from that link in a WebView on the top activity and closes the progress dialog.
 */
package com.dorrivan.ufile.picker

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.dialog.RoundProgressDialog
import com.dorrivan.ufile.oss.OssCloud
import com.dorrivan.ufile.utils.GetPreviewUrl
import com.dorrivan.ufile.utils.OPCacheUtils
import com.dorrivan.ufile.utils.WebViewHelper

class DownloadPreviewAction(private val file: OssCloud,private val dialog: RoundProgressDialog) : (String)->Unit {
    override fun invoke(it: String) {
        LogUtils.w("上传后的文件链接：",it)

        OPCacheUtils.insertOPCache(file.localpath,it)
        WebViewHelper(ActivityUtils.getTopActivity()).openUrl(
            GetPreviewUrl(it).toBase64)
        dialog.dismiss()
    }
}
