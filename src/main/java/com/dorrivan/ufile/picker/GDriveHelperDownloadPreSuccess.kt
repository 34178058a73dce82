/*
 * Handles the link returned once a Drive file has been uploaded for preview. It logs the link and
 * caches it under the file's local path. It then opens the link's preview URL in a web view over
 * the top activity, and only after that dismisses the progress dialog.
 */
package com.dorrivan.ufile.picker

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.dialog.RoundProgressDialog
import com.dorrivan.ufile.utils.GDriveFile
import com.dorrivan.ufile.utils.GetPreviewUrl
import com.dorrivan.ufile.utils.OPCacheUtils
import com.dorrivan.ufile.utils.WebViewHelper

class GDriveHelperDownloadPreSuccess(
    private val file: GDriveFile,
    private val roundProgressDialog: RoundProgressDialog,
) : (String) -> Unit {
    override fun invoke(it: String) {
        LogUtils.w("上传后的文件链接：", it)
        // 把上传后的链接存入缓存
        OPCacheUtils.insertOPCache(file.localPath, it)

        WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(it).toBase64)
        roundProgressDialog.dismiss()

    }

}
