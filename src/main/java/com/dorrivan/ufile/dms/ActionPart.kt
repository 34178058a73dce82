package com.dorrivan.ufile.dms

import android.graphics.Bitmap
import android.media.Image
import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Parses and runs f off the main thread. Bad JSON or any exception from f reports status "0" for
 * reqId.
 */
fun check(param: String, reqId: String, f: (param: JSONObject) -> Unit) {
    GlobalScope.launch {
        try {
            LogUtils.w("修复问题",param)
            val param = JSONObject(param)
            f(param)
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.a("命令执行错误", param, reqId)
            callback(reqId, false)
        }
    }

}

fun callback(reqId: String, ok: Boolean, param: JSONObject? = null) {
    ActionPanel.callBack(reqId, ok, param)
}

/**
 * Copies plane 0 only, so its buffer must hold width*height*4 bytes. Closes the Image.
 */
fun Image.toBitmap(): Bitmap {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    bitmap.copyPixelsFromBuffer(planes[0].buffer)
    close()
    return bitmap
}
