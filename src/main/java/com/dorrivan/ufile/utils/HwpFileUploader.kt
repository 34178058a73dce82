/*
 * Uploads a file as multipart form data to a fixed HTTP endpoint with OkHttp and parses the JSON
 * reply into HwpBaseData. The request runs asynchronously. Each outcome is posted to the top
 * activity's UI thread and reaches the HwpUploadCallback through exactly one of three methods: a
 * transport error gives onFailure, a reply whose code is not "0000" gives onError, and a success
 * gives onSuccess with the returned path.
 */
package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson

import java.io.File
import java.io.IOException
import java.util.UUID

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response

class HwpFileUploader {
    companion object {
        private const val BASE_URL = "https://docsconverter-example.cloud.hancom.com/rest/upload_file"
    }
    /**
     * One client per uploader instance, shared by every upload made through it.
     */
    private val client = OkHttpClient()
    fun uploadFile(file: File, callback: HwpUploadCallback) {
        LogUtils.w("uploadFile: ${file}")
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, file.asRequestBody("form-data".toMediaTypeOrNull()))
            .build()
        val request = Request.Builder()
            .header("Authorization", "ClientID" + UUID.randomUUID())
            .url(BASE_URL)
            .post(requestBody)
            .build()

        // OkHttp runs these callbacks on its own threads, which is why each result is handed to
        // runOnUiThread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtils.e("Hwp Server e", e)
                ActivityUtils.getTopActivity().runOnUiThread {
                    callback.onFailure(e)
                }
            }
            override fun onResponse(call: Call, response: Response) {
                // The HTTP status is not checked, so any reply body, including from an error
                // status, is parsed the same way.
                val responseBody = response.body?.string()
                try {
                    // A null or unparsable body throws here and goes to the catch, which reports
                    // it through onFailure.
                    val b:HwpBaseData = Gson().fromJson(responseBody, HwpBaseData::class.java)
                    if (b.isOK()) {
                        LogUtils.a("upload success", "data.uploadFilePath: ${b.uploadFilePath}")
                        ActivityUtils.getTopActivity().runOnUiThread {
                            callback.onSuccess(b.uploadFilePath)
                        }
                    } else {
                        ActivityUtils.getTopActivity().runOnUiThread {
                            callback.onError(b.code, b.message)
                        }
                    }
                } catch (e: Exception) {
                    LogUtils.e("Hwp parse error", e)
                    ActivityUtils.getTopActivity().runOnUiThread {
                        callback.onFailure(e)
                    }
                }
            }
        })
    }
}
