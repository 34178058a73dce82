/*
 * Streams an HTTP response body into the file at path, shows download percentage on the holder's
 * status text, and on completion either marks data as downloaded or deletes the file. Progress and
 * final status are posted to the main dispatcher. A finished file of at most 6144 bytes is deleted
 * instead of recorded.
 */
package com.dorrivan.ufile.tab

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.oss.OssCloud
import com.dorrivan.ufile.toastByLangKit
import com.dorrivan.ufile.utils.OssFile
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

internal class BindOssFileCallback(
    private val path: String,
    private val request: Request,
    private val data: OssFile,
    private val holder: ResourceHelper.ItemAdapter<*>.ItemHolder,
) : Callback {

    /**
     * The partial file at path is removed on any transport error; data's status is not changed.
     */
    override fun onFailure(call: Call, e: IOException) {
        // 下载失败，删除已写入的文件
        FileUtils.delete(path)
        LogUtils.e("下载失败：" + e.message)
    }

    override fun onResponse(call: Call, response: Response) {
        // Only codes 200–299 continue. Other codes log the code and URL, then return before any
        // file is opened.
        if (!response.isSuccessful) {
            LogUtils.e("下载失败:" + response.code, request.url)
            return
        }

        // 获取响应体的输入流
        response.body!!.byteStream().use { inputStream ->
            // 创建目标文件
            val outputFile = File(path)

            // 将输入流写入到文件中
            FileOutputStream(outputFile).use { outputStream ->
                val buffer = ByteArray(8192)
                var bytesRead: Int
                // lastTime and lastProgress record the last value shown. They throttle UI posts to
                // at most about one per second.
                var lastTime = System.currentTimeMillis();
                var totalBytesRead = 0L
                var lastProgress = 0
                val totalLength = response.body!!.contentLength()
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    outputStream.write(buffer, 0, bytesRead)
                    totalBytesRead += bytesRead
                    val now = System.currentTimeMillis();
                    // The percentage is floored by integer division; for example, 3,000,000 of
                    // 10,000,000 bytes gives 30.
                    val rate: Int = (totalBytesRead * 100 / totalLength).toInt();

                    // 进度至少增加1且距上次更新超过1秒时才执行
                    if (((rate - lastProgress) >= 1 && (now - lastTime) > 1000)) {
                        // Each shown update starts a new coroutine on the main dispatcher, because
                        // the view is touched there while the loop keeps reading on this thread.
                        CoroutineScope(Dispatchers.Main).launch {
                            LogUtils.w("下载进度", rate)
                            holder.bind.itemStatus.text = rate.toString() + "%";
                        }
                        lastProgress = rate
                        lastTime = now
                    }
                }
                // 文件下载完成
                outputStream.flush() // 确保所有数据都写入文件
            }
        }
        // The file is checked only after both streams are closed, so its length includes
        // everything flushed.
        val downloadedFile = File(path)

        // 检查文件大小
        if (downloadedFile.length() > 6 * 1024) { // 转换为字节
            CoroutineScope(Dispatchers.Main).launch {
                holder.bind.itemStatus.text = LangKit.getString("cloud_file_status_downloaded")
            }
            LogUtils.e("下载成功")
            // The status, local path and preference entry are set only for files larger than 6144
            // bytes; smaller ones are deleted at 89.
            data.file_status = OssCloud.FileStatus.Downloaded
            data.localpath = path
            LogUtils.w("修复问题", System.identityHashCode(data), data)
            // Stores the local path under data.path as the key in the default SPUtils preferences.
            SPUtils.getInstance().put(data.path, path)
            toastByLangKit("cloud_download_success", downloadedFile.name)
        } else {
            LogUtils.e("文件大小异常: ${downloadedFile.length()} 字节", data)
            FileUtils.delete(path)
        }
    }
}
