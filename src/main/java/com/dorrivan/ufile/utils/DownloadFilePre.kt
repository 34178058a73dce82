/*
 * Downloads a OneDrive file into the OneDrive folder under external storage, blocking the calling
 * thread for the whole transfer. The code first rejects five cases: a file that is uploading,
 * deleting or already downloading, an empty URL, or a name that resolves outside that folder. Each
 * rejection reports through util.downloadFilePreFailed on the main thread. Bytes are streamed into
 * a ".tmp" sibling of a unique final name, then moved into place, and the file id is mapped to the
 * local path in SPUtils. Status, progress, currSize and errMsg on the shared oFile are written
 * here and handed to main-thread callbacks. During the transfer, oFile becoming DeleteCompleted or
 * the temp file disappearing counts as a user cancel.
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
import java.io.OutputStream

internal class DownloadFilePre(private val oFile: OneDriveFile, private val util: OneDriveUtil) {
    operator fun invoke() {
        // These three busy states fail without touching status, so the operation already running
        // keeps its state; only the later checks set DownloadFailed.
        if (oFile.status == OneDriveFileStatus.Uploading) {
            oFile.errMsg = "file is uploading"
            CoroutineScope(Dispatchers.Main).launch {
                util.downloadFilePreFailed(oFile)
            }
            return
        }
        if (oFile.status == OneDriveFileStatus.Deleting) {
            oFile.errMsg = "file is deleting"
            CoroutineScope(Dispatchers.Main).launch {
                util.downloadFilePreFailed(oFile)
            }
            return
        }
        if (oFile.status == OneDriveFileStatus.Downloading) {
            oFile.errMsg = "file is already downloading"
            CoroutineScope(Dispatchers.Main).launch {
                util.downloadFilePreFailed(oFile)
            }
            return
        }
        val downloadUrl = oFile.file.downloadUrl
        if (downloadUrl.isEmpty()) {
            oFile.errMsg = "file download url is null"
            oFile.status = OneDriveFileStatus.DownloadFailed
            CoroutineScope(Dispatchers.Main).launch {
                util.downloadFilePreFailed(oFile)
            }
            return
        }
        // A name that would resolve outside the OneDrive folder fails before any local file is created.
        val baseDir = File(PathUtils.getExternalStoragePath() + File.separator + "OneDrive")
        // The canonical parent must be exactly the OneDrive folder, so "../x" (parent is storage
        // root) and "sub/x" (parent is OneDrive/sub) are both rejected.
        if (File(baseDir, oFile.file.name).canonicalFile.parentFile != baseDir.canonicalFile) {
            oFile.errMsg = "file name is invalid"
            oFile.status = OneDriveFileStatus.DownloadFailed
            CoroutineScope(Dispatchers.Main).launch {
                util.downloadFilePreFailed(oFile)
            }
            return
        }
        //设置状态并在UI线程通知
        oFile.status = OneDriveFileStatus.Downloading
        // Progress is reset before notifying so the callback never shows a value left over from an
        // earlier attempt.
        oFile.progress = 0
        CoroutineScope(Dispatchers.Main).launch {
            reportProgress(util, oFile)
        }

        val localPath =
            PathUtils.getExternalStoragePath() + File.separator + "OneDrive" + File.separator
        var localName = localPath + oFile.file.name

        //文件已存在：更名保存
        var x = 1
        val extension = oFile.file.extension
        val originName = oFile.file.name
        // Appends an increasing counter before the extension until the name is free: "a.txt"
        // becomes "a(1).txt", then "a(2).txt"; with no extension, "a" becomes "a(1)".
        while (File(localName).exists()){
            localName = localPath + originName.removeSuffix(".$extension") + "(${x++})" + "${if(extension.isNotEmpty()) ".$extension" else extension}"
        }

        LogUtils.d("最终下载路径：",localName)
        LogUtils.d("临时下载路径：",localName + ".tmp")
        FileUtils.createOrExistsFile(localName + ".tmp")
        // The dialog gets the temp path; deleting that file is what the check at the end of the
        // read loop treats as a cancel.
        CoroutineScope(Dispatchers.Main).launch { showDownloadProgressDialog(localName + ".tmp", util) }

        //OKhttp下载
        LogUtils.d("文件" + oFile.file.name + " 请求下载的URL：", downloadUrl)
        var input: InputStream? = null
        var output: OutputStream? = null
        try {
            LogUtils.w("开始下载文件")
            OkHttpClient()
                .newCall(Request.Builder().url(downloadUrl).build())
                .execute()
                .use { response ->
                    LogUtils.w("文件流响应成功", response)
                    if (!response.isSuccessful)
                        throw IOException("Failed to download file: ${response.message}")

                    val body = response.body
                    if (body == null) throw IOException("Response body is null")
                    LogUtils.w("oFile文件大小", oFile.file.fileSize, "OKhttp获取文件大小：", body.contentLength())

                    input = body.byteStream()
                    if (input == null) {
                        oFile.errMsg = "IO Error: Input Stream is null"
                        oFile.status = OneDriveFileStatus.DownloadFailed
                        CoroutineScope(Dispatchers.Main).launch { dismissDialogAndFail(util, oFile) }
                        return
                    }

                    output = FileOutputStream(localName + ".tmp")
                    val buf = ByteArray(8192)
                    var len = 0
                    var curr = 0L
                    var lastTime = System.currentTimeMillis()
                    // run assigns len and yields it, so the loop ends when read returns -1 at end
                    // of stream.
                    while (run {
                            len = input!!.read(buf);len
                        } != -1) {
                        output!!.write(buf, 0, len)

                        //计算进度
                        curr += len
                        val now = System.currentTimeMillis()
                        // Percent of the size from the file metadata, not the HTTP content length:
                        // 250 of 1000 bytes gives 25.
                        val prg = (100 * curr / oFile.file.size).toInt()
                        // Throttles reports to at least one new percent and more than a second
                        // since the last report, so the main thread is not flooded.
                        if (prg - oFile.progress >= 1 && (now - lastTime > 1000) ) {
                            oFile.progress = prg
                            oFile.currSize = curr
                            CoroutineScope(Dispatchers.Main).launch {
                                reportProgressStep(util, oFile)
                            }
                            lastTime = now
                        }

                        // A return here leaves invoke, but the finally block still closes the
                        // streams and deletes the partial temp file.
                        if (oFile.status == OneDriveFileStatus.DeleteCompleted) {
                            LogUtils.a("主动触发异常取消下载")
                            oFile.errMsg = LangKit.getString("user_cancel_tip")
                            oFile.status = OneDriveFileStatus.DownloadFailed
                            CoroutineScope(Dispatchers.Main).launch {
                                dismissDialogAndFailRetry(util,
                                    oFile)
                            }
                            return
                        }

                        // The exception goes to the catch below, so the cancel is reported as an
                        // ordinary failure with the localized cancel text.
                        if (!FileUtils.isFileExists(localName + ".tmp"))
                            throw Exception(LangKit.getString("user_cancel_tip"))
                    }

                    // The move happens before the finally block deletes the temp path, so after a
                    // successful move that delete finds nothing to remove.
                    if (!FileUtils.move(localName + ".tmp", localName)) {
                        throw Exception("Failed to save downloaded file")
                    }
                    oFile.status = OneDriveFileStatus.DownloadCompleted
                    oFile.progress = 100
                    oFile.currSize = oFile.file.size
                    oFile.localPath = localName

                    val key = oFile.file.id ?: ""
                    // Records the final local path under the file id in default SharedPreferences.
                    SPUtils.getInstance().put(key, localName)
                    CoroutineScope(Dispatchers.Main).launch { dismissDialogAndSucceed(util, oFile) }
                }
        } catch (e: Exception) {
            // Every failure in the transfer ends up here, including non-2xx responses, a null
            // body, a failed move and the missing-temp cancel.
            oFile.errMsg = e.message ?: e.toString()
            oFile.status = OneDriveFileStatus.DownloadFailed
            CoroutineScope(Dispatchers.Main).launch { dismissProgressAndFail(util, oFile) }
        } finally {
            output?.flush()
            output?.close()
            input?.close()
            // Runs on every exit path, including the early returns inside use, so no ".tmp" file
            // is left behind.
            FileUtils.delete(localName + ".tmp")
        }
    }
}
