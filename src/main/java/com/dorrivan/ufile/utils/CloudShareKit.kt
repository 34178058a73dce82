/*
 * Uploads a local file to cloud storage with a new DorrivanOSS instance on each call, tagging it
 * with the device MAC address and target directory and reporting the result through the caller's
 * callback.
 */
package com.dorrivan.ufile.utils

import android.app.Application
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.labapposs.DorrivanOSS
import com.dorrivan.ufile.net.api.NetUtil
import com.dorrivan.ufile.oss.OssShareKit
import java.io.File

object CloudShareKit {
    val ctx: Application = Utils.getApp()
    fun doUpload(path: String, dir: String, call: DorrivanOSS.OnUploadFileCall){
        val oss = DorrivanOSS(OssShareKit.ctx)
        val macAddress = NetUtil.getMacAddress()
        LogUtils.a("上传开始", macAddress, oss, dir)
        oss.simpleUploadCloudFile(File(path), macAddress, dir, call)
    }
}
