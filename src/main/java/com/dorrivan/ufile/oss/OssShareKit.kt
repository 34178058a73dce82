/*
 * Uploads a local file through the upload client under the value from NetUtil.getMacAddress(). The
 * two methods differ only in the folder string: one is for shares and one is for online preview.
 * Both report through the given callback.
 */
package com.dorrivan.ufile.oss

import android.app.Application
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.labapposs.DorrivanOSS
import com.dorrivan.ufile.net.api.NetUtil
import java.io.File

object OssShareKit {
    val ctx: Application = Utils.getApp()
    fun doUpload(path: String, call: DorrivanOSS.OnUploadFileCall) {
        DorrivanOSS(ctx).apply {
            val mac = NetUtil.getMacAddress()
            LogUtils.a("上传开始", mac, this)
            simpleUploadFile(File(path), mac, "Ufile", call)
        }
    }
    fun doUploadTemp(path: String, call: DorrivanOSS.OnUploadFileCall) {
        DorrivanOSS(ctx).apply {
            val mac = NetUtil.getMacAddress()
            LogUtils.a("上传开始", mac, this)
            simpleUploadFile(File(path), mac, "Ufile-Online-Preview", call)
        }
    }
}
