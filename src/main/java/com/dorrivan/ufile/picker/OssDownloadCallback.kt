/*
 * Copies an OkHttp download response into the local file at path, posting throttled percentage
 * text to a list item holder on the main thread. I/O failures delete the partial file. A completed
 * file of 6144 bytes or less is also deleted. A larger file marks the OssFile as downloaded, saves
 * a mapping from its path in SPUtils, and shows a toast.
 */
package com.dorrivan.ufile.picker

import android.annotation.SuppressLint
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

@SuppressLint("SetTextI18n")
class OssDownloadCallback(private val path: String, private val request: Request, private val data: OssFile,
                          private val holder: ResourceHelper.ItemAdapter<*>.ItemHolder) : Callback {
    /**
     * OkHttp calls this on network failure, and onResponse calls it when copying throws, so the
     * partial file is removed either way.
     */
    override fun onFailure(call: Call, e: IOException) {
        FileUtils.delete(path)
        LogUtils.e("下载失败：${e.message}")
    }

    override fun onResponse(call: Call, response: Response) {
        // A non-2xx response is only logged; no file is written and the holder is left unchanged.
        if (!response.isSuccessful) {
            LogUtils.e("下载失败:${response.code}", request.url)
        } else {
            val inputStream = checkNotNull(response.body).byteStream()
            val file = File(path)
            val outputStream = FileOutputStream(file)
            val buffer = ByteArray(8192)
            var last: Int
            var totalBytesRead: Long = 0
            var lastUpdateTime = System.currentTimeMillis() // 记录上一次更新进度条的时间
            var prog = 0
            val totalSize = checkNotNull(response.body).contentLength()
            try {
            inputStream.use {
                outputStream.use {
                    while (inputStream.read(buffer).also { last = it } != -1) {
                        outputStream.write(buffer, 0, last)
                        totalBytesRead += last
                        // 更新下载进度
                        val currentTime = System.currentTimeMillis()
                        // Integer percentage read so far; for example, 204800 of 409600 bytes
                        // gives 50.
                        val progress = ((totalBytesRead * 100) / totalSize).toInt()
                        // Posts an update only when the value has risen by at least one point and
                        // more than 1000 ms have passed since the last post.
                        if (progress - prog >= 1 && currentTime - lastUpdateTime > 1000) {
                            prog = progress
                            // The copy loop runs off the main thread, so the view text is set from
                            // a main-thread coroutine.
                            CoroutineScope(Dispatchers.Main).launch {
                                LogUtils.w("下载进度", progress)
                                holder.bind.itemStatus.text = "$progress%"
                            }
                            lastUpdateTime = currentTime
                        }
                    }
                    outputStream.flush()
                }
            }
            } catch (e: IOException) {
                // Goes through the failure path to delete the partial file, then returns before
                // the size check.
                onFailure(call, e)
                return
            }
            // Files of 6 * 1024 = 6144 bytes or less are deleted without updating the holder or
            // the OssFile.
            if (file.length() <= 6 * 1024L) {
                LogUtils.e("文件大小异常: ${file.length()} 字节", data)
                FileUtils.delete(path)
            } else {
                CoroutineScope(Dispatchers.Main).launch {
                    holder.bind.itemStatus.text = LangKit.getString("cloud_file_status_downloaded")
                }
                LogUtils.e("下载成功")
                data.file_status = OssCloud.FileStatus.Downloaded
                data.localpath = path
                LogUtils.w("修复问题", System.identityHashCode(data), data)
                // Saves a mapping from the OssFile's path to the local file path in the default
                // SPUtils store.
                SPUtils.getInstance().put(data.path, path)    //路径-本地url
                toastByLangKit("cloud_download_success", file.name)
            }
        }
    }
}
