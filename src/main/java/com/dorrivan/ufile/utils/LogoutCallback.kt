/*
 * Turns the response to a logout request into YandexLoginListener calls and clears
 * CloudManager.yandexToken when logout is treated as done. A 2xx counts only when its JSON has
 * status "ok". Any non-2xx response also clears the token and reports success. A transport failure
 * only passes on the error message.
 */
package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.LogUtils
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class LogoutCallback(private val responseListener: YandexUtil.YandexLoginListener): Callback {

    override fun onFailure(call: Call, e: IOException) {
        LogUtils.w("注销用户失败", "Request failed: $e")
        // When the exception has no message, the listener is not called at all.
        e.message?.let {
            responseListener.onLogoutFail(it)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // The body can only be read once, so the text is kept for parsing below
        val bodyString = response.body?.string()
        LogUtils.w("修复问题", response, response.body, response.body!!.contentType(), bodyString, response.body?.toString())
        if (response.isSuccessful) {
            val jsonResponse = bodyString
            jsonResponse?.let {
                try {
                    LogUtils.w("jsonResponse", JSONObject(it))
                    // A 2xx body with any other status, or with invalid JSON, clears nothing and
                    // calls no listener method.
                    if(JSONObject(it).has("status") && JSONObject(it).optString("status") == "ok") {
                        CloudManager.yandexToken = ""
                        responseListener.onLogoutSuccess()
                    }
                } catch (e: JSONException) {
                    LogUtils.w("jsonResponse", "Invalid JSON: $e")
                }
            }
        } else {
            CloudManager.yandexToken = ""
            responseListener.onLogoutSuccess()
        }
    }
}
