/*
 * Success handler for a preview download. It takes the file's link, caches it under the file's
 * local path and opens a preview page for it in a web view on the top activity. It then closes the
 * progress dialog.
 */
package com.dorrivan.ufile.tab

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.dialog.RoundProgressDialog
import com.dorrivan.ufile.utils.GDriveFile
import com.dorrivan.ufile.utils.GetPreviewUrl
import com.dorrivan.ufile.utils.OPCacheUtils
import com.dorrivan.ufile.utils.WebViewHelper

class DownloadPreUrlCallback(private val file: GDriveFile, private val roundProgressDialog: RoundProgressDialog) :
    (String) -> Unit {
    override fun invoke(url: String) {
        LogUtils.w("上传后的文件链接：", url)
        OPCacheUtils.insertOPCache(file.localPath, url)
        WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(url).toBase64)
        roundProgressDialog.dismiss()
    }
}
