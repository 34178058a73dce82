/*
 * Streams an OkHttp download of one cloud file into a local path and shows its progress on the
 * list item. On success it marks the OssCloud entry Downloaded, stores its local path and saves
 * cloud path to local path in SPUtils. GetFileListCallback reads that mapping on the next listing
 * to restore the status. On a failure or a non-success response the entry's status goes back to
 * None.
 */
package com.dorrivan.ufile.tab

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.oss.OssCloud
import com.dorrivan.ufile.toastByLangKit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

internal class DownloadCallback(
    private val path: String,
    private val request: Request,
    private val data: OssCloud,
    private val holder: CloudHelper.ItemAdapter.ItemHolder
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        // Removes any partly written file, so a later listing cannot find it and mark the entry
        // Downloaded.
        FileUtils.delete(path)
        LogUtils.e("下载失败：" + e.message)
        data.file_status = OssCloud.FileStatus.None
    }

    override fun onResponse(call: Call, response: Response) {
        // On a non-success HTTP response nothing is written, and the entry is reset so it can be
        // downloaded again.
        if (!response.isSuccessful) {
            LogUtils.e("下载失败:" + response.code, request.url)
            data.file_status = OssCloud.FileStatus.None
            return
        }
        //下载文件
        val inputStream = response.body!!.byteStream()
        val file = File(path)
        val outputStream = FileOutputStream(file)
        var lasttime = System.currentTimeMillis()
        val contentLength = response.body!!.contentLength()
        try {
        inputStream.use { input ->

            outputStream.use { output ->
                val buffer = ByteArray(8192)
                var sum = 0L
                var lastPercent = 0
                while (true) {
                    val byteCount = input.read(buffer)
                    if (byteCount == -1)
                        break
                    output.write(buffer, 0, byteCount)
                    sum += byteCount
                    val currTime = System.currentTimeMillis()
                    // The percent is computed from the bytes written so far and the declared
                    // length. For example, 4096 of 10000 bytes gives 40.
                    val percent = (sum * 100 / contentLength).toInt()
                    // Progress updates are throttled. One is posted only when the percent has
                    // grown by at least one and more than a second has passed since the last
                    // update.
                    if (percent - lastPercent >= 1 && currTime - lasttime > 1000) {
                        // OkHttp runs this callback off the main thread, so view changes are
                        // posted to Dispatchers.Main.
                        CoroutineScope(Dispatchers.Main).launch {
                            LogUtils.w("修复问题", percent)
                            holder.binding.itemStatus.text = "${percent}%"
                        }
                        lastPercent = percent
                        lasttime = currTime
                    }

                }
                output.flush()
            }
        }
        } catch (e: IOException) {
            // A read or write error partway through is routed to onFailure, which deletes the
            // partial file and resets the status.
            onFailure(call, e)
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            val downloaded = LangKit.getString("cloud_file_status_downloaded")
            holder.binding.itemStatus.text = downloaded
        }
        LogUtils.e("下载成功")
        data.file_status = OssCloud.FileStatus.Downloaded
        data.localpath = path
        LogUtils.w("修复问题", System.identityHashCode(data), data)
        val spUtils = SPUtils.getInstance()
        // The key is the cloud path. This is the same key GetFileListCallback looks up.
        spUtils.put(data.path, path)
        toastByLangKit("cloud_download_success", file.name)


    }
}
