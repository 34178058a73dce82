/*
 * Same flow as FilePreviewOpener, but for a prepared file. It records the uploaded link against
 * the file's local path in OPCacheUtils, then opens its GetPreviewUrl form in a WebViewHelper on
 * the top activity. Finally, it dismisses the progress dialog.
 */
package com.dorrivan.ufile.tab

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.dialog.RoundProgressDialog
import com.dorrivan.ufile.utils.GetPreviewUrl
import com.dorrivan.ufile.utils.OPCacheUtils
import com.dorrivan.ufile.utils.OssFile
import com.dorrivan.ufile.utils.WebViewHelper

class PreparePreviewOpener(private val file: OssFile,private val roundProgressDialog: RoundProgressDialog) : (String) -> Unit {
    override fun invoke(it: String) {
        LogUtils.w("上传后的文件链接：", it)

        OPCacheUtils.insertOPCache(file.localpath, it)
        val topActivity = ActivityUtils.getTopActivity()
        WebViewHelper(topActivity).openUrl(
            GetPreviewUrl(it).toBase64
        )
        roundProgressDialog.dismiss()
    }
}
