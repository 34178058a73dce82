/*
 * Uploads a chosen local file into the folder the helper shows at call time, after logging the
 * path and toasting the file's name.
 */
package com.dorrivan.ufile.tab

import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.toastByLangKit
import com.dorrivan.ufile.utils.GDriveUtil
import java.io.File

class UploadFileCallback(private val gDriveUtil: GDriveUtil, private val helper: GDriveHelper) :
    (String) -> Unit {
    override fun invoke(path: String) {
        LogUtils.d("上传文件$path")
        toastByLangKit("cloud_upload_file", File(path).name)
        gDriveUtil.uploadFile(path, helper.currPath)
    }
}
