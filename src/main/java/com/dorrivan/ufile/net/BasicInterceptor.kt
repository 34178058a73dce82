/*
 * Appends a sign query parameter to every outgoing request, derived from that request's own query
 * parameters, so each new ts value changes the result.
 */
package com.dorrivan.ufile.net

import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.LogUtils
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class BasicInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(genNewRequest(chain.request()))
    }

    private fun genNewRequest(request: Request): Request {

        val url = request.url
        // Signature: MD5 of the sorted query parameters followed by the signing key
        val sign:String = url.queryParameterNames
                .sorted()
                .joinToString("&", postfix = "&key=YOUR_SIGN_KEY") {paramName->
                    "$paramName=${url.queryParameter(paramName)?:""}"
                }.run {
                    // The hashed text holds each distinct name once, with its first decoded value.
                    // With no parameters it is only the key suffix.
                    val md5Sign= EncryptUtils.encryptMD5ToString(this).toLowerCase(Locale.getDefault())
                    LogUtils.a("sign", md5Sign)
                    return@run md5Sign
                }

        // The sign is added after hashing, so it is never part of the signed text, and a request
        // body is not signed.
        val newUrl = url.newBuilder()
                .addQueryParameter("sign", sign)
                .build()

        return request.newBuilder()
                .url(newUrl).build()
    }
}
