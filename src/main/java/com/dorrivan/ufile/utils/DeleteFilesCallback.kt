/*
 * Reports the outcome of an asynchronous delete request for one YandexFile to a
 * YandexFileListener. A transport error, a non-2xx status or a 2xx other than 204 copies a message
 * into yFile.errMsg and calls onDeleteFailed. Only a 204 calls onDeleteSuccess.
 */
package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.LogUtils
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class DeleteFilesCallback(private val yFile: YandexFile, private val responseListener: YandexUtil.YandexFileListener): Callback {

    override fun onFailure(call: Call, e: IOException) {
        LogUtils.w("删除文件失败", "Request failed: $e")
        // When the exception has no message, toString() stores the text "null" as the error.
        yFile.errMsg = e.message.toString()
        responseListener.onDeleteFailed(yFile)
    }

    override fun onResponse(call: Call, response: Response) {
        if (!response.isSuccessful) {
            LogUtils.e("Failed to delete file: ${response.message}", response)
            yFile.errMsg= response.message
            responseListener.onDeleteFailed(yFile)
        } else {
            // A successful delete answers with 204 No Content
            if(response.code == 204){
                responseListener.onDeleteSuccess(yFile)
            } else {
                LogUtils.d("queryByGraphAPI", "Failed to parse JSON: $response.message")
                yFile.errMsg = response.message
                responseListener.onDeleteFailed(yFile)
            }

        }
    }
}
