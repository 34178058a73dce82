/*
 * Decides whether a file needs special preview handling and, if so, opens it in a web view and
 * closes the progress dialog. For hwp/hwpx files, the local path is looked up in OPCacheUtils. A
 * cache hit opens the cached link at once. A miss uploads the file, caches the returned link and
 * then opens it. PDF files open in the bundled pdf.js viewer page. The function returns true for
 * handled files, even while an upload is still running, and false for any other extension.
 */
package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.dialog.RoundProgressDialog
import java.io.File
import java.net.URLEncoder

fun previewProcessFun(file: File,progress: RoundProgressDialog): Boolean {
    //特殊文件转换处理
    //hwp/hwpx
    if (file.extension == "hwp" || file.extension == "hwpx") {
        val cachedOssUrl = OPCacheUtils.isInOPCache(file.path)
        if (cachedOssUrl != null) {
            // 如果缓存中存在该路径，则直接打开缓存中的链接
            progress.dismiss() // 关闭进度条对话框
            WebViewHelper(ActivityUtils.getTopActivity())
                .openUrl(GetHWPPreviewUrl(cachedOssUrl).fullUrl)
            return true
        }

        // 缓存中没有，进行上传处理
        HwpFileUploader().uploadFile(file, object : HwpUploadCallback {
            override fun onSuccess(uploadPath: String) {
                LogUtils.w("上传后的文件链接：", uploadPath)
                // 保存到缓存
                OPCacheUtils.insertOPCache(file.path, uploadPath)
                WebViewHelper(ActivityUtils.getTopActivity()).openUrl(
                    GetHWPPreviewUrl(uploadPath).fullUrl
                )
                progress.dismiss() // 关闭进度条对话框
            }

            override fun onError(code: String, message: String) {
                progress.dismiss() // 关闭进度条对话框
            }

            override fun onFailure(e: Exception) {
                progress.dismiss() // 关闭进度条对话框
            }
        })
        return true
    }
    //PDF
    else if (file.extension == "pdf") {
        // The absolute path is URL-encoded so it survives as the viewer's file query parameter.
        WebViewHelper(ActivityUtils.getTopActivity())
            .openUrl("file:///android_asset/PdfJS/web/viewer.html?file=file://${
                URLEncoder.encode(file.absolutePath)
            }")
        progress.dismiss() // 关闭进度条对话框
        return true
    }

    return false
}
