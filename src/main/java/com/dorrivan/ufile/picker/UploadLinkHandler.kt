/*
 * After an upload returns its link, stores the link in OPCacheUtils under the file's path, opens
 * the link's preview URL in a web view on the top activity, and closes the progress dialog.
 */
package com.dorrivan.ufile.picker

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.dialog.RoundProgressDialog
import com.dorrivan.ufile.utils.GetPreviewUrl
import com.dorrivan.ufile.utils.OPCacheUtils
import com.dorrivan.ufile.utils.WebViewHelper
import java.io.File

class UploadLinkHandler(private val file: File, private val roundProgressDialog: RoundProgressDialog) :
    (String) -> Unit {
        override fun invoke(it: String) {
            LogUtils.w("上传后的文件链接：",it)
            OPCacheUtils.insertOPCache(file.path, it)
            WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(it).toBase64)
            roundProgressDialog.dismiss()
        }

    }
