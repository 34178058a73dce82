/*
 * Downloads a OneDrive file over HTTP into an "OneDrive" folder on external storage and reports
 * each outcome to oListener on the main thread. Files that are uploading, deleting or already
 * downloading, or that have an empty URL, are rejected first. Otherwise it picks a free file name
 * and streams the body into a ".tmp" sibling, which is moved into place on success. The loop
 * shares oFile with other threads: it writes progress and currSize and reads status, so setting
 * DeleteCompleted or deleting the temp file stops it. execute() blocks the calling thread.
 */
package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.SPUtils
import com.dorrivan.lang.kit.LangKit
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Compares canonical forms, so ".." segments and symlinks are resolved before the parent check;
 * any IOException counts as not a child.
 */
private fun isDirectChildOf(path: String, dir: String): Boolean {
    return try {
        File(path).canonicalFile.parentFile == File(dir).canonicalFile
    } catch (e: IOException) {
        false
    }
}

fun OneDriveUtil.downloadFileImportUmTask(oFile: OneDriveFile) {
    val um = this
    // These early rejections leave status unchanged, so the operation already in progress keeps
    // its own state.
    if (oFile.status == OneDriveFileStatus.Uploading) {
        oFile.errMsg = "file is uploading"
        CoroutineScope(Dispatchers.Main).launch {
            um.oListener.onFail(oFile)
        }
        return
    }
    if (oFile.status == OneDriveFileStatus.Deleting) {
        oFile.errMsg = "file is deleting"
        CoroutineScope(Dispatchers.Main).launch {
            um.oListener.onFail(oFile)
        }
        return
    }
    if (oFile.status == OneDriveFileStatus.Downloading) {
        oFile.errMsg = "file is already downloading"
        CoroutineScope(Dispatchers.Main).launch {
            um.oListener.onFail(oFile)
        }
        return
    }
    if (oFile.file.downloadUrl.length == 0) {
        oFile.errMsg = "file download url is null"
        oFile.status = OneDriveFileStatus.DownloadFailed
        CoroutineScope(Dispatchers.Main).launch {
            um.oListener.onFail(oFile)
        }
        return
    }
    // Marking Downloading here makes a second call for the same oFile fail at the check above.
    oFile.status = OneDriveFileStatus.Downloading
    oFile.progress = 0
    CoroutineScope(Dispatchers.Main).launch {
        notifyProgressUpdate(um, oFile)
    }

    // 生成不与已有文件重名的下载路径
    val downloadDir = PathUtils.getExternalStoragePath() + File.separator + "OneDrive" + File.separator
    var downloadPath = downloadDir + oFile.file.name
    val ext = oFile.file.extension
    var positionNum = 1
    while (File(downloadPath).exists()){
        // Example: "a.txt" becomes "a(1).txt", then "a(2).txt"; with no extension "a" becomes
        // "a(1)".
        downloadPath = downloadDir + oFile.file.name.removeSuffix(".$ext") + "(" + positionNum + ")" + if (ext.isNotEmpty()) ".$ext" else ext
        positionNum ++
    }
    // A name containing separators that resolves outside downloadDir fails here, before anything
    // is written.
    if (!isDirectChildOf(downloadPath, downloadDir)) {
        oFile.errMsg = "file download path is invalid"
        oFile.status = OneDriveFileStatus.DownloadFailed
        CoroutineScope(Dispatchers.Main).launch {
            um.oListener.onFail(oFile)
        }
        return
    }
    // 构造一个临时下载文件
    val tempLoadPath = "$downloadPath.tmp"
    val pathMsg = arrayOf("临时下载路径：", tempLoadPath)
    LogUtils.d("最终下载路径：", downloadPath)
    LogUtils.d(*pathMsg)

    // 初始化临时下载文件
    FileUtils.createOrExistsFile(tempLoadPath)

    CoroutineScope(Dispatchers.Main).launch {
        showDownloadProgressDialog(um, tempLoadPath)
    }

    val msg1 = "文件${oFile.file.name} 请求下载的URL："
    val msg2 = oFile.file.downloadUrl
    LogUtils.d(msg1, msg2)
    val client = OkHttpClient()
    var output: OutputStream? = null
    var input: InputStream? = null
    try {
        LogUtils.w("开始下载文件")
        val request = Request.Builder().url(oFile.file.downloadUrl).build()
        val fileSize = oFile.file.size
        // use closes the response even when the loop returns or throws.
        client.newCall(request).execute().use { response ->
            LogUtils.w("文件流响应成功", response)
            if (!response.isSuccessful) throw IOException("Failed to download file: ${response.message}")
            val body = response.body ?: throw IOException("Response body is null")
            LogUtils.w("oFile文件大小", oFile.file.fileSize, "OKhttp获取文件大小：", body.contentLength())
            input = body.byteStream()
            if (input == null) {
                oFile.errMsg = "IO Error: Input Stream is null"
                oFile.status = OneDriveFileStatus.DownloadFailed
                CoroutineScope(Dispatchers.Main).launch {
                    um.oListener.onFail(oFile)
                }
                return
            }

            output = FileOutputStream(tempLoadPath)
            val buffer = ByteArray(8192)
            var bytesRead: Int
            var totalBytesRead: Long = 0
            var lastUpdateTime: Long = System.currentTimeMillis() // 记录上次更新事件的事件戳
            while (input!!.read(buffer).also { bytesRead = it } != -1) {
                output!!.write(buffer, 0, bytesRead)
                totalBytesRead += bytesRead
                val currentTime = System.currentTimeMillis()

                // fileSize comes from metadata, not the response. A fileSize of 0 throws
                // ArithmeticException, which the catch reports as DownloadFailed.
                val progress = ((totalBytesRead * 100) / fileSize).toInt()
                // 当下载进度（％）和时间（ms）都达到阈值时更新数据
                if (progress - oFile.progress >= 1 && currentTime - lastUpdateTime > 1000) {
                    oFile.progress = progress
                    oFile.currSize = totalBytesRead
                    CoroutineScope(Dispatchers.Main).launch {
                        notifyDownloadProgress(um, oFile)
                    }
                    lastUpdateTime = currentTime // 更新上次更新时间
                }
                // Another thread requests cancellation by setting this status. The return leaves
                // the whole function, and finally still closes the streams and removes the temp
                // file.
                if (oFile.status == OneDriveFileStatus.DeleteCompleted) {
                    LogUtils.a("主动触发异常取消下载")
                    oFile.errMsg = LangKit.getString("user_cancel_tip")
                    oFile.status = OneDriveFileStatus.DownloadFailed
                    CoroutineScope(Dispatchers.Main).launch {
                        um.oListener.onFail(oFile)
                    }
                    return
                }
                // Deleting the temp file from outside also cancels, through the catch below.
                if (!FileUtils.isFileExists(tempLoadPath)) throw Exception(LangKit.getString("user_cancel_tip"))
            }
            // After a successful move the temp path no longer exists, so the delete in finally
            // only removes leftovers from failed runs.
            if (!FileUtils.move(tempLoadPath, downloadPath)) {
                throw Exception("Failed to save downloaded file")
            }
            oFile.status = OneDriveFileStatus.DownloadCompleted
            oFile.progress = 100
            oFile.currSize = fileSize
            oFile.localPath = downloadPath
            SPUtils.getInstance().put(oFile.file.id?:"", downloadPath) // 将云端文件id和本地文件路径持久化保存
            CoroutineScope(Dispatchers.Main).launch {
                notifySuccess(um, oFile)
            }
        }
    } catch (e: Exception) {
        val msg = e.message ?: e.toString()
        oFile.errMsg = msg
        oFile.status = OneDriveFileStatus.DownloadFailed
        CoroutineScope(Dispatchers.Main).launch {
            um.oListener.onFail(oFile)
        }
    } finally {
        output?.flush() // 强制把缓冲区数据写入文件
        output?.close() // 关闭output流
        input?.close() // 关闭input流
        FileUtils.delete(tempLoadPath) // 删除临时下载文件
    }
}
