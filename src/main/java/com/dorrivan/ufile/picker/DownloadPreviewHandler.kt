/*
 * Handles a received file link: stores it under the file's local path, shows its preview in a web
 * view over the top activity, then closes the dialog.
 */
package com.dorrivan.ufile.picker

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.dialog.RoundProgressDialog
import com.dorrivan.ufile.utils.GetPreviewUrl
import com.dorrivan.ufile.utils.OPCacheUtils
import com.dorrivan.ufile.utils.OssFile
import com.dorrivan.ufile.utils.WebViewHelper

/**
 * 文件上传后，获取文件的链接后，dismissProgress
 * 同时预览文件
 */
class DownloadPreviewHandler(private val file: OssFile, private val dialog: RoundProgressDialog) :
    (String) -> Unit {
    override fun invoke(it: String) {
        LogUtils.w("上传后的文件链接：", it)
        OPCacheUtils.insertOPCache(file.localpath, it)
        // The previewed address is GetPreviewUrl's toBase64 value for the link.
        WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(it).toBase64)
        dialog.dismiss()
    }
}
