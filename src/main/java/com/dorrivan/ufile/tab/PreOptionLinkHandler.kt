/*
 * A callback for the uploaded file's link. It caches the link under the local path, opens a
 * preview in a web view on the top activity, and then dismisses the progress dialog.
 */
package com.dorrivan.ufile.tab

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.dialog.RoundProgressDialog
import com.dorrivan.ufile.utils.GetPreviewUrl
import com.dorrivan.ufile.utils.OPCacheUtils
import com.dorrivan.ufile.utils.WebViewHelper

import java.io.File

class PreOptionLinkHandler(
    private val file: File,
    private val roundProgressDialog: RoundProgressDialog
) : (String) -> Unit {
    override fun invoke(it: String) {
        LogUtils.w("上传后的文件链接：", it)
        //保存到缓存库
        OPCacheUtils.insertOPCache(file.path, it)
        WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(it).toBase64)
        roundProgressDialog.dismiss()
    }
}
