/*
 * Wraps each outgoing OkHttp request body so that writing it to the network notifies the upload
 * listener with the given YandexFile. The wrapper keeps the original content type and length and
 * only places a counting sink between the body and OkHttp's sink. Requests without a body pass
 * through untouched.
 */
package com.dorrivan.ufile.utils

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

class UploadProgressInterceptor(
    private val listener: YandexUtil.YandexFileListener,
    private val yFile: YandexFile
) :
    Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        // 如果请求体为空，直接继续请求
        val originalRequestBody = originalRequest.body ?: return chain.proceed(originalRequest)

        // 包装原始请求体，加入上传进度监听
        val progressRequestBody = object : RequestBody() {

            override fun contentType(): MediaType? {
                return originalRequestBody.contentType()
            }

            override fun contentLength(): Long {
                return originalRequestBody.contentLength()
            }

            override fun writeTo(sink: BufferedSink) {
                // 使用 ForwardingSink 来监听上传进度
                val countingSink = object : ForwardingSink(sink) {
                    var bytesWriteen: Long = 0

                    // Runs on the thread that executes the call, once for each chunk the buffered
                    // sink passes down rather than once per byte, so a large file produces a
                    // series of listener calls.
                    override fun write(source: Buffer, byteCount: Long) {
                        super.write(source, byteCount)
                        bytesWriteen += byteCount
                        listener.onUploadProcess(this@UploadProgressInterceptor.yFile)
                    }
                }

                // 包裹原始的 sink 并写入请求体
                val bufferedSink = countingSink.buffer()
                originalRequestBody.writeTo(bufferedSink)
                // The flush is required: without it the last bytes held in bufferedSink would
                // never reach the real sink, or the counting write, before writeTo returns.
                bufferedSink.flush()
            }
        }

        // 使用进度监听的请求体替换原始请求的请求体
        val newRequest = originalRequest.newBuilder()
            .method(originalRequest.method, progressRequestBody) // 使用新的请求体
            .build()

        // 继续请求
        return chain.proceed(newRequest)
    }


}
