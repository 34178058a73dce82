/*
 * Upload-success callback: it caches the returned link under the local file path, opens the link's
 * preview address in a WebView on the top activity, and then closes the progress dialog.
 */
package com.dorrivan.ufile.tab

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.dialog.RoundProgressDialog
import com.dorrivan.ufile.utils.GetPreviewUrl
import com.dorrivan.ufile.utils.OPCacheUtils
import com.dorrivan.ufile.utils.WebViewHelper

import java.io.File

class UploadLinkHandler(private val file: File, private val roundProgressDialog: RoundProgressDialog) :
    Function1<String, Unit> {

    override fun invoke(link: String) {
        // 4. 上传完毕
        LogUtils.w("上传后的文件链接：", link)
        // 5. 记录缓存并打开WebView
        val key = file.path
        OPCacheUtils.insertOPCache(key, link)

        // 转成预览链接后跳转
        WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(link).toBase64)

        // The dialog is dismissed only after the WebView has been asked to open the link.
        roundProgressDialog.dismiss()
    }


}
