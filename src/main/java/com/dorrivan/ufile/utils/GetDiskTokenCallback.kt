/*
 * Stores the access_token field of a successful JSON response in CloudManager.yandexDiskToken;
 * transport failures and non-2xx responses leave the stored token untouched.
 */
package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.LogUtils
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

class GetDiskTokenCallback: Callback {

    override fun onFailure(call: Call, e: IOException) {
        LogUtils.w("注销用户失败", "Request failed: $e")
    }

    override fun onResponse(call: Call, response: Response) {
        if (response.isSuccessful) {
            val jsonResponse = response.body?.string()
            jsonResponse?.let {
                LogUtils.w("修复问题", jsonResponse)
                val json = JSONObject(jsonResponse)
                LogUtils.w("修复问题", json)
                // optString yields an empty string when access_token is absent, and that empty
                // string then overwrites any earlier token.
                val token = json.optString("access_token")
                CloudManager.yandexDiskToken = token
            }
        }
    }
}
