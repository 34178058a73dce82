/*
 * Reports one upload's result to the listener in the same way as UploadFileCallback, but without
 * logging on success. Errors go into yFile.errMsg before onUploadFailed. A 2xx response calls
 * onUploadSuccess.
 */
package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.LogUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class UploadFileTestCallback(private val yFile: YandexFile, private val responseListener: YandexUtil.YandexFileListener):Callback {
    override fun onFailure(call: Call, e: IOException) {
        // Handle the failure
        LogUtils.w("上传文件失败",  "Request failed: $e")
        // A null exception message becomes the text "null" through toString().
        yFile.errMsg = e.message.toString()
        responseListener.onUploadFailed(yFile)
    }

    override fun onResponse(call: Call, response: Response) {
        if (response.isSuccessful) {
            // Any success code, such as 201 or 202, calls onUploadSuccess.
            if (response.code in 200..299) {
                responseListener.onUploadSuccess(yFile)
            }
        } else {
            LogUtils.e("Failed to upload file: ${response.message}", response)

            yFile.errMsg = response.message.toString()

            responseListener.onUploadFailed(yFile)
        }
    }
}
