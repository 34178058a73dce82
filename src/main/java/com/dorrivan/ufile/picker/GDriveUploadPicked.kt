/*
 * Callback for a picked local path. It toasts the file's name, then uploads that file into the
 * helper's current path.
 */
package com.dorrivan.ufile.picker

import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.toastByLangKit
import com.dorrivan.ufile.utils.GDriveUtil
import java.io.File

class GDriveUploadPicked(
    private val gDriveUtil: GDriveUtil,
    private val helper: GDriveHelper,
    ) : (String) -> Unit {
    override fun invoke(value: String) {
        LogUtils.d("上传文件$value")
        toastByLangKit("cloud_upload_file",File(value).name)
        gDriveUtil.uploadFile(value, helper.currPath)

    }
}
