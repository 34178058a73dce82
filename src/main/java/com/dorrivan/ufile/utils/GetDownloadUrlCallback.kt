/*
 * Handles the response to a request for one YandexFile's download link. A 2xx JSON body with an
 * href has that link saved into yFile.info.downloadUrl, then calls onGetDownloadUrlSuccess. Every
 * other outcome sets yFile.errMsg and calls onDownloadFailed, except a null body, which ends the
 * callback with no listener call.
 */
package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.LogUtils
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class GetDownloadUrlCallback(private val yFile: YandexFile, private val responseListener: YandexUtil.YandexFileListener): Callback {

    override fun onFailure(call: Call, e: IOException) {
        LogUtils.w("获取下载url失败", "Request failed: $e")
        yFile.errMsg = e.message.toString()
        responseListener.onDownloadFailed(yFile)
    }

    override fun onResponse(call: Call, response: Response) {
        if (!response.isSuccessful) {
            LogUtils.e("Failed to get download url: ${response.message}", response)
            yFile.errMsg = response.message
            responseListener.onDownloadFailed(yFile)
        } else {
            val jsonResponse = response.body?.string()
            LogUtils.w("Get DownloadUrl", jsonResponse)
            jsonResponse?.let {
                val json = try {
                    JSONObject(jsonResponse)
                } catch (e: JSONException) {
                    LogUtils.e("Failed to parse download url response", e)
                    yFile.errMsg = e.message.toString()
                    responseListener.onDownloadFailed(yFile)
                    // let is inline, so this return leaves onResponse itself rather than only the
                    // lambda, and the href check below never runs.
                    return
                }
                if(json.has("href")){
                    val downloadUrl = json.optString("href")
                    // The link is stored on the file before the listener runs, so the listener can
                    // read it from yFile.
                    yFile.info.downloadUrl = downloadUrl!!
                    responseListener.onGetDownloadUrlSuccess(yFile)
                }else{
                    LogUtils.e("Failed to upload file: ${response.message}", response)
                    yFile.errMsg = response.message
                    responseListener.onDownloadFailed(yFile)
                }
            }
        }
    }
}
