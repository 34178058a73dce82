/*
 * Builds the single Retrofit client behind appApi. OkHttp signs each request through
 * BasicInterceptor, then logs headers and bodies with password query values masked. Properties
 * initialize from top to bottom, so retrofit must stay above appApi, which reads it.
 */
package com.dorrivan.ufile.net

import com.dorrivan.ufile.net.api.AppApi
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiRetrofit {

    private const val timeOut = 30L
    private val basesUrl = "https://hulk.example/"
    private val retrofit: Retrofit = buildRetrofit(basesUrl)
    /**
     * Every AppApi endpoint gives an absolute URL, and Retrofit uses that URL in place of the base
     * URL.
     */
    var appApi: AppApi = buildApi(AppApi::class.java)

    /**
     * 创建Retrofit
     */
    private fun buildRetrofit(url: String): Retrofit {
        val builder = OkHttpClient.Builder()
                .connectTimeout(timeOut, TimeUnit.SECONDS)
                .readTimeout(timeOut, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)

        //添加签名
        builder.addInterceptor(BasicInterceptor())

        //打印网络请求log日志
        val logInterceptor = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) {
                HttpLoggingInterceptor.Logger.DEFAULT.log(maskPassword(message))
            }
        })
        logInterceptor.level = HttpLoggingInterceptor.Level.BODY
        // This is added after the signer, so logged URLs already carry the sign parameter.
        builder.addInterceptor(logInterceptor)

        return Retrofit.Builder()
                .client(builder.build())
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    /**
     * For example, ...&password=abc&ts=1 is logged as ...&password=***&ts=1, and only a value
     * preceded by ? or & is matched.
     */
    private val passwordParam = Regex("(?<=[?&]password=)[^&\\s]*")

    private fun maskPassword(message: String): String {
        return passwordParam.replace(message, "***")
    }

    private fun <T> buildApi(clz: Class<T>): T {
        return retrofit.create(clz)
    }
}
