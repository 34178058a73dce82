/*
 * OkHttp callback that decodes an image response, scales it to 60×60, crops it to a circle through
 * YandexWrapper and sends it to the listener as a Base64 string. Failures and non-success statuses
 * are only logged. Nothing is reported when the body cannot be decoded.
 */
package com.dorrivan.ufile.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.blankj.utilcode.util.LogUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class ProfilePhotoCallback(private val  responseListener: YandexUtil.YandexLoginListener):Callback {
    override fun onFailure(call: Call, e: IOException) {
        // Handle the failure
        LogUtils.a("获取头像信息失败：",  "Request failed: $e")
    }

    override fun onResponse(call: Call, response: Response) {
        LogUtils.w("获取头像信息成功：", response, ("是否成功：" + response.isSuccessful),("信息类型："+response.body?.contentType()))

        if (response.isSuccessful) {
            val inputStream = response.body?.byteStream()
            LogUtils.d("inputStream: "+inputStream, "type"+response.body?.contentType(),"length"+response.body?.contentLength())
            // This returns early only when the stream is null and the reported length is exactly
            // 0. Non-image or empty data is caught instead by the null check on decodeStream.
            if(inputStream == null && response.body?.contentLength() == 0L){
                return
            }
            // decodeStream returns null for undecodable data, which ends the call without a
            // listener callback.
            val originalBitmap = BitmapFactory.decodeStream(inputStream) ?: return
            val newHeight =  60
            val newWidth = 60
            // Any aspect ratio is stretched to exactly 60×60. Passing true enables filtering for
            // smoother scaling.
            val scaleUpBitmap = Bitmap.createScaledBitmap(
                originalBitmap,
                newWidth,
                newHeight,
                true
            )
            // The height doubles as the circle size, which matches because the bitmap is square.
            val scaleUpBitmapPro = YandexWrapper.getCircularBitmap(scaleUpBitmap,newHeight)
            val base64String = YandexWrapper.convertBitmapToBase64(scaleUpBitmapPro)

            responseListener.onUserPhotoUpdate(base64String)
        } else {
            LogUtils.e("Failed to fetch profile photo: ${response.message}", response)
        }
    }
}
