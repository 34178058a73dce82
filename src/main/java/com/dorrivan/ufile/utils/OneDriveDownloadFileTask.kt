/*
 * Downloads a OneDrive file's content into a OneDrive folder under external storage and reports
 * each state change through notify helpers launched on the main dispatcher. run first rejects
 * files that are uploading, deleting or downloading, or that have no download URL. It then picks a
 * free local name and checks that the name stays directly in that folder. Bytes stream through
 * OkHttp into a .tmp sibling, with throttled progress updates and a cancel check on each chunk,
 * and the temp file moves to its final name only after the whole body is read. Status, progress,
 * currSize, errMsg and localPath on oFile carry the outcome.
 */
package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.SPUtils
import com.dorrivan.lang.kit.LangKit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

internal class DownloadFileTask(
    private val oFile: OneDriveFile,
    private val util: OneDriveUtil,
) {
    fun run() {

        // These three guards leave status unchanged, so the operation already running on the file
        // keeps its state; only errMsg is overwritten.
        if (oFile.status == OneDriveFileStatus.Uploading) {
            oFile.errMsg = "file is uploading"
            CoroutineScope(Dispatchers.Main).launch {
                notifyDownloadFailed1(util, oFile)
            }
            return
        }
        if (oFile.status == OneDriveFileStatus.Deleting) {
            oFile.errMsg = "file is deleting"
            CoroutineScope(Dispatchers.Main).launch {
                notifyDownloadFailed2(util, oFile)
            }
            return
        }
        if (oFile.status == OneDriveFileStatus.Downloading) {
            oFile.errMsg = "file is already downloading"
            CoroutineScope(Dispatchers.Main).launch {
                notifyDownloadFailed3(util, oFile)
            }
            return
        }
        if (oFile.file.downloadUrl.isEmpty()) {
            // 此时oFile的downloadUrl为空，前往上层处理
            oFile.errMsg = "file download url is null"
            // Unlike the busy guards, a missing URL marks the file DownloadFailed.
            oFile.status = OneDriveFileStatus.DownloadFailed
            CoroutineScope(Dispatchers.Main).launch {
                notifyDownloadFailed4(util, oFile)
            }
            return
        }

        // Setting Downloading here, before any path or network work, makes a repeated run on the
        // same object stop at the Downloading guard above.
        oFile.status = OneDriveFileStatus.Downloading
        oFile.progress = 0
        CoroutineScope(Dispatchers.Main).launch {
            notifyDownloadProgress5(util, oFile)
        }

        var filepath = PathUtils.getExternalStoragePath() + File.separator + "OneDrive" + File.separator
        var fpath = filepath + oFile.file.name
        val extension = oFile.file.extension
        var i = 1
        // 文件已存在时追加 (i) 序号
        while (File(fpath).exists()) {
            // Example: with a.txt present, it tries a(1).txt, then a(2).txt, keeping the
            // extension, and the first free number wins; with no extension the counter goes after
            // the bare name.
            fpath = if (extension.isNullOrEmpty())
                filepath +
                        oFile.file.name.removeSuffix(".$extension") +
                        "(" + i + ")"
            else
                filepath +
                        oFile.file.name.removeSuffix(".$extension") +
                        "(" + i + ").$extension"
            i++
        }

        // Checked on the final name after numbering, so a name that leaves the OneDrive folder or
        // nests below it fails before anything is created.
        if (!isInsideDir(filepath, fpath)) {
            oFile.errMsg = "invalid file name: " + oFile.file.name
            oFile.status = OneDriveFileStatus.DownloadFailed
            CoroutineScope(Dispatchers.Main).launch {
                notifyDownloadFailed7(util, oFile)
            }
            return
        }

        // 创建临时下载文件
        val tmpPath = "$fpath.tmp"
        LogUtils.d("最终下载路径：", fpath)
        LogUtils.d("临时下载路径：", tmpPath)
        FileUtils.createOrExistsFile(tmpPath)

        LogUtils.d(
            "文件${oFile.file.name} 请求下载的URL：",
            oFile.file.downloadUrl
        )
        val downloadUrl = oFile.file.downloadUrl

        val client = OkHttpClient()

        var input: InputStream? = null
        var output: FileOutputStream? = null

        try {
            LogUtils.w("开始下载文件")
            // A malformed URL makes the builder throw IllegalArgumentException; rewrapping it as
            // IOException routes it to the single catch below, which marks the download failed.
            val request: Request = try {
                Request.Builder().url(downloadUrl).build()
            } catch (e: IllegalArgumentException) {
                throw IOException(e)
            }

            val size = oFile.file.size

            // 以下是实现Okhttp3的部分
            client.newCall(request).execute().use { response ->
                LogUtils.w("文件流响应成功", response)
                // A non-success HTTP code throws into the same catch, and use still closes the
                // response on the way out.
                if (!response.isSuccessful)
                    throw IOException("Failed to download file: " + response.message)

                val responseBody = response.body ?: throw IOException("Response body is null")
                LogUtils.w(
                    "oFile文件大小",
                    oFile.file.fileSize,
                    "OKhttp获取文件大小：",
                    responseBody.contentLength()
                )
                input = responseBody.byteStream()
                if (input == null) {
                    oFile.errMsg = "IO Error: Input Stream is null"
                    oFile.status = OneDriveFileStatus.DownloadFailed
                    CoroutineScope(Dispatchers.Main).launch {
                        notifyDownloadFailed61(util, oFile)
                    }
                    return
                }
                output = FileOutputStream(tmpPath)

                val data = ByteArray(8192)
                var count: Int
                var lastProgressUpdateTime = System.currentTimeMillis()
                var total = 0L
                // Reads 8192-byte chunks until read returns -1; total is a Long, so the byte count
                // can exceed the Int range.
                while (input!!.read(data).also { count = it } != -1) {
                    output!!.write(data, 0, count)
                    total += count
                    val currentTime = System.currentTimeMillis()
                    // Progress is a percentage of the expected size from metadata, not of
                    // contentLength: size 1,000,000 and total 250,000 give 25. A notice goes out
                    // only when progress rose by at least one point and more than a second has
                    // passed since the last one.
                    val progress = (100 * total / size).toInt()
                    if (progress - oFile.progress >= 1 &&
                        currentTime - lastProgressUpdateTime > 1000
                    ) {
                        oFile.progress = progress
                        oFile.currSize = total

                        CoroutineScope(Dispatchers.Main).launch {
                            notifyDownloadProgress63(util, oFile)
                        }
                        lastProgressUpdateTime = currentTime
                    }

                    // Cancellation is polled once per chunk, so it takes effect after the current
                    // write; the return passes through finally, which closes the streams and
                    // deletes the partial temp file.
                    if (oFile.status == OneDriveFileStatus.DeleteCompleted) {
                        // 取消下载任务
                        LogUtils.a("主动触发异常取消下载")
                        oFile.errMsg = LangKit.getString("user_cancel_tip")
                        oFile.status = OneDriveFileStatus.DownloadFailed

                        CoroutineScope(Dispatchers.Main).launch {
                            notifyDownloadFailed64(util, oFile)
                        }
                        return
                    }
                }
                // Writing to tmpPath and moving only now means fpath never holds a partial
                // download.
                if (!FileUtils.move(tmpPath, fpath)) {
                    throw IOException("Failed to save downloaded file")
                }
                oFile.status = OneDriveFileStatus.DownloadCompleted
                oFile.progress = 100
                // currSize is set to the expected size, not to the byte count actually read.
                oFile.currSize = size
                oFile.localPath = fpath
                //把文件的元数据和本地缓存绑定
                SPUtils.getInstance().put(oFile.file.id ?: "", fpath)
                CoroutineScope(Dispatchers.Main).launch {
                    notifyDownloadSucceeded65(util, oFile)
                }
            }
        } catch (e: IOException) {
            oFile.errMsg = e.message ?: e.toString()
            oFile.status = OneDriveFileStatus.DownloadFailed
            CoroutineScope(Dispatchers.Main).launch {
                notifyDownloadFailed7(util, oFile)
            }
        } finally {
            // Runs on success, on failure and on every return inside use; output is closed before
            // the temp path is deleted.
            output?.flush()
            output?.close()
            input?.close()
            //最后删除临时下载文件
            FileUtils.delete(tmpPath)
        }
    }

    /**
     * Returns true only when the canonical parent of path equals the canonical dir. A name with
     * separators or .. segments is therefore rejected: name sub/x resolves under OneDrive/sub and
     * fails. An IOException while resolving also counts as outside.
     */
    private fun isInsideDir(dir: String, path: String): Boolean {
        return try {
            val base = File(dir).canonicalFile
            val target = File(path).canonicalFile
            target.parentFile == base
        } catch (e: IOException) {
            false
        }
    }
}
