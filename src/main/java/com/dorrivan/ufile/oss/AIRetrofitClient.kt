/*
 * Builds one shared OkHttp client and Retrofit instance, then lazily exposes an ApiService proxy
 * for the chat and file endpoints. Every request passes through an interceptor that adds a bearer
 * Authorization header, then through a body-level logger that redacts that header.
 */
package com.dorrivan.ufile.oss

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object AIRetrofitClient {

    const val BASE_URL = "https://dashscope.aliyuncs.com"

    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(40, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(
            object : Interceptor {
                // Copies the outgoing request with the header added, because OkHttp requests are
                // immutable and must be rebuilt through newBuilder.
                override fun intercept(chain: Interceptor.Chain): Response {
                    return chain.proceed(
                        chain.request().newBuilder()
                            .addHeader("Authorization", "Bearer <API_KEY>")
                            .build()
                    )
                }
            })
        .addInterceptor(HttpLoggingInterceptor().apply {
            // The logger is added after the header interceptor, so it sees the Authorization
            // header, which is why redaction is needed.
            setLevel(HttpLoggingInterceptor.Level.BODY)
            // Keep the API key out of the logged headers
            redactHeader("Authorization")
        })
        .build()

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /**
     * Created on first access, after retrofit is initialised.
     */
    val service: ApiService by lazy {
        retrofit.create(ApiService::class.java)
    }
}
