/*
 * Receives the link produced after a Drive file is uploaded. It logs the link and caches it keyed
 * by the file's local path. It then opens the preview URL in a web view on the top activity and
 * dismisses the progress dialog.
 */
package com.dorrivan.ufile.picker

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.dialog.RoundProgressDialog
import com.dorrivan.ufile.utils.GDriveFile
import com.dorrivan.ufile.utils.GetPreviewUrl
import com.dorrivan.ufile.utils.OPCacheUtils
import com.dorrivan.ufile.utils.WebViewHelper

class GDriveHelperOnSuccessLink(
    private val gFile: GDriveFile,
    private val roundProgressDialog: RoundProgressDialog,
) : (String) -> Unit {
    override fun invoke(it: String) {
        LogUtils.w("上传后的文件链接：", it)
        // 把上传后的链接存入缓存
        OPCacheUtils.insertOPCache(gFile.localPath, it)

        WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(it).toBase64)
        roundProgressDialog.dismiss()

    }

}
