/*
 * Signs every outgoing request by rebuilding its URL with an extra sign query parameter before
 * passing it down the chain. The signature is the lowercase MD5 hex of the query parameters sorted
 * by name, joined as name=value with &, and followed by a fixed key pair.
 */
package com.dorrivan.lang.kit.net

import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.LogUtils
import java.io.IOException
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class BasicInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = genNewRequest(chain.request())
        return chain.proceed(request)
    }

    private fun genNewRequest(request: Request): Request {
        val httpUrl = request.url.newBuilder()
        // 按参数名排序后拼接为 name=value 形式
        val params = request.url.run {
            // Query ?b=2&a=1 becomes a=1&b=2; the names form a set and queryParameter returns the
            // first value, so a repeated name adds only its first value.
            queryParameterNames
                .sorted()
                .joinToString(
                    separator = "&",
                    transform = { "$it=${queryParameter(it)}" },
                )
        }
        // The key pair is only hashed and never sent; only the resulting sign is added to the URL.
        val sortParam = params.plus("&key=SIGN_KEY_PLACEHOLDER")
        val sign = EncryptUtils.encryptMD5ToString(sortParam).lowercase(Locale.getDefault())
            .also { httpUrl.addQueryParameter("sign", it) }
        LogUtils.a("sign", params, sign)
        return request.newBuilder()
            .url(httpUrl.build())
            .build()
    }
}
