/*
 * OkHttp callback that reads a user-profile JSON response and passes the login name to a
 * YandexUtil.YandexLoginListener, along with an avatar URL when the profile has one. A network
 * error, a non-success status, a non-"application" content type, a null body or invalid JSON is
 * only logged, and the listener is not called. Listener methods run on whatever thread invokes
 * this callback, because nothing here switches threads.
 */
package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.LogUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class ProfileInfoCallback(private val  responseListener: YandexUtil.YandexLoginListener):Callback {
    /**
     * The listener is not notified here, so callers get neither a login nor a failure callback for
     * network errors.
     */
    override fun onFailure(call: Call, e: IOException) {
        // Handle the failure
        LogUtils.w("获取用户信息失败",  "Request failed: $e")
    }

    override fun onResponse(call: Call, response: Response) {
        LogUtils.w("获取用户信息成功", response,("是否成功：" + response.isSuccessful),("信息类型："+response.body?.contentType()),)
        if (response.isSuccessful) {
            LogUtils.w("修复问题", response.body?.contentType()?.type, response.body.toString(), response.body?.contentType()?.subtype)
            // Only a top-level type of "application" (for example application/json) is read. Any
            // other or missing content type ends the call silently.
            if( response.body?.contentType()?.type == "application" ){

                // string() consumes the body, so it is read once and the text is parsed below.
                val jsonResponse = response.body?.string()
                if (jsonResponse != null) {

                    // Parse the response data
                    val jsonObject = try {
                        JSONObject(jsonResponse)
                    } catch (e: JSONException) {
                        LogUtils.w("jsonResponse", "Invalid JSON: $e")
                        // Returning here means malformed JSON produces no listener callback at
                        // all.
                        return
                    }
                    LogUtils.w("jsonResponse", jsonObject)
                    // optString yields an empty string when "login" is absent, so onLoginSuccess
                    // may receive "".
                    val userName = jsonObject.optString("login")
                    // Both keys must be present for the avatar branch. Otherwise control falls
                    // through to the login-only report below.
                    if(jsonObject.has("is_avatar_empty") && jsonObject.has("default_avatar_id") ){
                        val isAvatarEmpty = jsonObject.optBoolean("is_avatar_empty")
                        var userImageUrl=""
                        // Only an explicit false gives an avatar URL. Login is reported before the
                        // photo URL, and the return keeps onLoginSuccess from firing a second time
                        // below.
                        if( isAvatarEmpty == false ){
                            userImageUrl = "https://avatars.yandex.net/get-yapic/${jsonObject.optString("default_avatar_id")}/islands-68/"
                            responseListener.onLoginSuccess(userName)
                            responseListener.onGetUserPhotoSuccess(userImageUrl)

                            return
                        }


                    }
                    // Users without an avatar are still reported as logged in
                    responseListener.onLoginSuccess(userName)

                } else {
                    LogUtils.w("Response body is null")
                }
            }

        } else {
            LogUtils.w("Failed to fetch userinfo: ${response.message}", response)
        }
    }
}
