/*
 * Request body that streams a file in 8 KB chunks and reports upload progress on the main thread
 * through the listener. Each chunk checks yFile.status, so setting it to DeleteCompleted elsewhere
 * aborts the stream. Reports are throttled, and a final 100% report follows a complete read.
 */
package com.dorrivan.ufile.utils

import com.dorrivan.lang.kit.LangKit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File
import java.io.FileInputStream

class UploadRequestBody(
    private val mimeType: String,
    private val file: File,
    private val yFile: YandexFile,
    private val responseListener: YandexUtil.YandexFileListener
) : RequestBody() {

    override fun contentType(): MediaType? {
        return mimeType.toMediaTypeOrNull()
    }

    override fun contentLength(): Long {
        return file.length()
    }

    override fun writeTo(sink: BufferedSink) {
        // Each writeTo call reopens the file and starts again from byte 0.
        val inputStream = FileInputStream(file)
        val buffer = ByteArray(8192)
        var bytesRead: Int
        var totalBytesRead: Long = 0
        var progressPercentage: Int
        var startTime = System.currentTimeMillis()
        var preTime = startTime
        var progress = 0

        inputStream.use { input ->
            while (input.read(buffer).also { bytesRead = it } != -1) {
                // Cancelled by the user: stop without reporting completion
                if (yFile.status == YandexFileStatus.DeleteCompleted){
                    yFile.errMsg = LangKit.getString("user_cancel_tip")
                    yFile.status = YandexFileStatus.UploadFailed
                    inputStream.close()
                    return
                }
                sink.write(buffer, 0, bytesRead)
                totalBytesRead += bytesRead
                preTime = System.currentTimeMillis()
                // Multiplying before dividing keeps precision in Long. For example, 491,520 bytes
                // of a 4,000,000-byte file gives 49,152,000 / 4,000,000 = 12. An empty file never
                // enters the loop, so no division by zero occurs.
                progressPercentage = (totalBytesRead * 100 / file.length()).toInt()
                // A report needs both a gain of at least one point and more than one second since
                // the last report.
                if ( progressPercentage - progress >= 1 &&  preTime - startTime > 1000   ) {
                    progress = progressPercentage
                    yFile.progress = progressPercentage

                    // Each coroutine reads the shared yFile when it runs, not when it is launched.
                    CoroutineScope(Dispatchers.Main).launch {
                        responseListener.onUploadProcess(yFile)
                    }
                    startTime = preTime
                }
            }

            CoroutineScope(Dispatchers.Main).launch {
                yFile.progress = 100
                responseListener.onUploadProcess(yFile)
            }

        }
    }
}
