/*
 * Handles the response to a request for one YandexFile's upload link. On a 2xx JSON body
 * containing href, the link, the file and the local file's path go to onGetUploadUrlSuccess, which
 * leaves the actual upload to the listener. Transport errors, non-2xx statuses, unparsable JSON
 * and a missing href set yFile.errMsg and call onUploadFailed. A null body triggers no listener
 * call.
 */
package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.LogUtils
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class GetUploadUrlCallback(private val yFile: YandexFile, private val responseListener: YandexUtil.YandexFileListener,
                           private val localFile: File): Callback {

    override fun onFailure(call: Call, e: IOException) {
        LogUtils.w("获取上传url失败", "Request failed: $e")
        yFile.errMsg = e.message.toString()
        responseListener.onUploadFailed(yFile)
    }

    override fun onResponse(call: Call, response: Response) {
        if (!response.isSuccessful) {
            LogUtils.e("Failed to get upload url: ${response.message}", response)
            yFile.errMsg = response.message
            responseListener.onUploadFailed(yFile)
        } else {
            val jsonResponse = response.body?.string()
            LogUtils.w("Get UploadUrl", jsonResponse)
            jsonResponse?.let {
                val json = try {
                    JSONObject(jsonResponse)
                } catch (e: JSONException) {
                    LogUtils.e("Failed to parse upload url response", e)
                    yFile.errMsg = e.message.toString()
                    responseListener.onUploadFailed(yFile)
                    // Because let is inline, this return exits onResponse, so the href check below
                    // never runs after a parse failure.
                    return
                }
                if(json.has("href")){
                    val uploadUrl = json.optString("href")
                    // The upload link is not stored on yFile; it reaches the listener only through
                    // this call.
                    responseListener.onGetUploadUrlSuccess(uploadUrl, yFile, localFile.path)
                }else{
                    LogUtils.e("Failed to upload file: ${response.message}", response)
                    yFile.errMsg = response.message
                    responseListener.onUploadFailed(yFile)
                }
            }
        }
    }
}
