package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.LogUtils
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

class YandexQueryFilesCallback(private val responseListener: YandexUtil.YandexFileListener): Callback {

    override fun onFailure(call: Call, e: IOException) {
        LogUtils.w("查询文件夹信息失败", "Request failed: $e")
        // A failure without a message reaches no listener.
        e.message?.let {
            responseListener.onQueryFail(it)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        if (!response.isSuccessful) {
            // A non-2xx reply is logged and reported through onQueryFail.
            LogUtils.e("Failed to query files: ${response.message}", response)
            responseListener.onQueryFail("Failed to query files: ${response.code} ${response.message}")
        } else {
            val jsonResponse = response.body?.string()
            if(jsonResponse != null) {
                // Unparseable JSON is reported through onQueryFail instead of escaping from the
                // OkHttp callback.
                try {
                    val folderInfo = JSONObject(jsonResponse)
                    responseListener.onQuerySuccess(folderInfo)
                } catch (e: Exception) {
                    LogUtils.d("queryByGraphAPI", "Failed to parse JSON: $e")
                    responseListener.onQueryFail("Failed to parse JSON: $e")
                }
            } else {
                responseListener.onQueryFail("Response body is null")
            }
        }
    }
}
