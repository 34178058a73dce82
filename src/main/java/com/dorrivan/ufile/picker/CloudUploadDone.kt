/*
 * Serves as the success callback for an upload. Given the resulting link, it caches the link
 * against the local file's path, opens a preview of it in a WebView on the top activity, and then
 * dismisses the progress dialog.
 */
package com.dorrivan.ufile.picker

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.dialog.RoundProgressDialog
import com.dorrivan.ufile.utils.GetPreviewUrl
import com.dorrivan.ufile.utils.OPCacheUtils
import com.dorrivan.ufile.utils.WebViewHelper
import java.io.File

internal class CloudUploadDone(private val file:File,private val roundProgressDialog: RoundProgressDialog):(String)->Unit{
    override fun invoke(it: String) {
        //打开链接
        LogUtils.w("上传后的文件链接：",it)
        //插入OP链接
        OPCacheUtils.insertOPCache(file.path,it)
        WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(it).getToBase64())
        roundProgressDialog.dismiss()
    }
}
