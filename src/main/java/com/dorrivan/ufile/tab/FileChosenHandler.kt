/*
 * Handles a chosen local file path by showing a placeholder row in the cloud list, then uploading
 * the file into the helper's current folder. On success the folder is listed again and the
 * placeholder removed; on failure only a toast and a log entry follow.
 */
package com.dorrivan.ufile.tab

import com.blankj.utilcode.util.LogUtils
import com.dorrivan.labapposs.DorrivanOSS
import com.dorrivan.ufile.oss.OssCloud
import com.dorrivan.ufile.toastByLangKit
import com.dorrivan.ufile.utils.CloudShareKit
import java.io.File

class FileChosenHandler(private val helper: CloudHelper) : (String) -> Unit {
    override fun invoke(uri: String) {
        LogUtils.d("上传文件" + uri)
        toastByLangKit("cloud_upload_file", File(uri).name)
        val name = File(uri).name
        // The dash-filled entry stands in for the file until the success callback removes it.
        helper.adapter.InsertItem(OssCloud(name, helper.currPath, "-", "-", "-", "-"))

        CloudShareKit.doUpload(
            uri,
            helper.currPath,
            object : DorrivanOSS.OnUploadFileCall {
                override fun onSuccess(etag: String, url: String, relativePath: String) {
                    LogUtils.a("上传成功")
                    toastByLangKit("cloud_upload_success")
                    helper.flushList(helper.currPath)
                    helper.adapter.removeUpload()
                }

                override fun onFailure(e: Exception) {
                    toastByLangKit("share_upload_failed")
                    LogUtils.a("上传失败", e)
                }
            }
        )
    }
}
