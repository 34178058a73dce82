/*
 * Invoked with a local file path, this uploads that file into the folder CloudHelper currently
 * shows, after first adding a placeholder row to the adapter. Success reloads that folder and
 * removes the placeholder, while failure only toasts and logs, so the placeholder stays.
 */
package com.dorrivan.ufile.picker

import com.blankj.utilcode.util.LogUtils
import com.dorrivan.labapposs.DorrivanOSS
import com.dorrivan.ufile.oss.OssCloud
import com.dorrivan.ufile.toastByLangKit
import com.dorrivan.ufile.utils.CloudShareKit
import java.io.File

internal class CloudFileUploader(
    private val helper: CloudHelper
) : Function1<String, Unit> {

    override fun invoke(path: String) {
        LogUtils.d("上传文件" + path)
        toastByLangKit("cloud_upload_file", File(path).name)
        val cloud = OssCloud(
            File(path).name, helper.currPath,
            "-", "-", "-", "-"
        )
        helper.adapter.InsertItem(cloud)
        CloudShareKit.doUpload(path, helper.currPath, object : DorrivanOSS.OnUploadFileCall {
            override fun onSuccess(etag: String, url: String, relativePath: String) {
                LogUtils.a("上传成功")
                toastByLangKit("cloud_upload_success")
                // currPath is read again here, so the reload targets whatever folder is shown when
                // the upload finishes.
                helper.flushList(helper.currPath)
                helper.adapter.removeUpload()
            }

            override fun onFailure(e: Exception) {
                toastByLangKit("share_upload_failed")
                LogUtils.a("上传失败", e)
            }

        })
    }
}
