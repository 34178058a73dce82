/*
 * Downloads a Drive file into a GDrive folder under external storage and reports progress and the
 * result to util.gListener, posting each callback on the main dispatcher. It rejects files that
 * are uploading, deleting or already downloading, then marks the file Downloading. Next it picks a
 * local name that does not clash with an existing file and streams the data into a ".tmp" sibling
 * of that name. Files with no full extension are exported; all others are fetched as raw media. On
 * success the temp file is moved to its final name and the file id is mapped to that path in
 * SPUtils. The streaming itself blocks the calling thread.
 */
package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.SPUtils
import com.dorrivan.lang.kit.LangKit
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Compares canonical paths, so ".." segments or symlinks in a name are resolved before the check.
 * The trailing separator keeps a sibling such as "GDriveX" from matching. Any exception during
 * resolution yields false.
 */
private fun isInsideFolder(base: String, target: String): Boolean = runCatching {
    val baseDir = File(base).canonicalFile
    File(target).canonicalFile.path.startsWith(baseDir.path + File.separator)
}.getOrDefault(false)

internal fun downloadFileTask(util: GDriveUtil, gFile: GDriveFile) {
    if (gFile.status == GDriveFileStatus.Uploading) {
        gFile.errMsg = "file is uploading"
        LogUtils.e("文件未完成上传")
        CoroutineScope(Dispatchers.Main).launch {
            util.gListener.onFail(gFile)
        }
        return
    }

    if (gFile.status == GDriveFileStatus.Deleting) {
        gFile.errMsg = "file is deleting"
        LogUtils.e("文件正在删除中")
        CoroutineScope(Dispatchers.Main).launch {
            util.gListener.onFail(gFile)
        }
        return
    }

    if (gFile.status == GDriveFileStatus.Downloading) {
        gFile.errMsg = "file is already downloading"
        LogUtils.e("文件正在下载中")
        CoroutineScope(Dispatchers.Main).launch {
            util.gListener.onFail(gFile)
        }
        return
    }

    // The status is set before any I/O so that a second call for the same object hits the
    // Downloading check above.
    gFile.status = GDriveFileStatus.Downloading
    gFile.progress = 0
    CoroutineScope(Dispatchers.Main).launch {
        util.gListener.onProgressUpdate(gFile)
    }

    val path = PathUtils.getExternalStoragePath() + File.separator + "GDrive" + File.separator
    val suffix = gFile.file.fullFileExtension
    // Only a name with no full extension gets one appended: the first extension mapped from its
    // mime type, or an empty string.
    var localPath: String = path + gFile.file.name +
            (if (suffix == null) (util.mimeTypeToExtension[gFile.file.mimeType ?: "application/octet-stream"]?.firstOrNull() ?: "") else "")

    // For example, if "a.txt" exists, the name becomes "a(1).txt", then "a(2).txt", until no file
    // exists; the counter goes before the extension.
    var temp = 1
    while (File(localPath).exists()) {
        localPath = if (suffix != null) {
            path + gFile.file.name.removeSuffix(".$suffix") +
                    "(${temp})" + (if (suffix.isNotEmpty()) ".$suffix" else suffix)
        } else {
            path + gFile.file.name +
                    "(${temp})" + (util.mimeTypeToExtension[gFile.file.mimeType ?: "application/octet-stream"]?.firstOrNull() ?: "")
        }
        temp++
    }

    val tempFilePath = "$localPath.tmp"
    // The temp path is checked because it is the first file written.
    if (!isInsideFolder(path, tempFilePath)) {
        gFile.errMsg = "Invalid file name"
        LogUtils.e("文件名无效", gFile.file.name)
        gFile.status = GDriveFileStatus.DownloadFailed
        CoroutineScope(Dispatchers.Main).launch {
            util.gListener.onFail(gFile)
        }
        return
    }
    LogUtils.d("临时下载路径：", tempFilePath,"最终下载路径：",localPath)
    FileUtils.createOrExistsFile(tempFilePath)

    val service = util.mDriveService?.files()?.get(gFile.file.id ?: "")
    LogUtils.d(
        "请求参数：$service",
        "mimeType: ${gFile.file.mimeType}",
        "后缀是否有：${suffix != null} 后缀为：$suffix",
        "反向拿到后缀：" + util.mimeTypeToExtension[gFile.file.mimeType],
        GsonUtils.toJson(gFile.file)
    )

    var ios: InputStream? = null
    var fos: FileOutputStream? = null
    try {
        LogUtils.w("开始下载", gFile.file.name)
        // A missing size becomes 1, so the progress division below never divides by zero.
        val totalSize: Long = gFile.file.getSize() ?: 1

        // A null suffix means an export, with the second mapped entry passed as the format;
        // otherwise the file content is read as media.
        ios = when (suffix) {
            null ->
                util.mDriveService?.files()?.export(gFile.file.id, util.mimeTypeToExtension[gFile.file.mimeType]?.get(1) ?: "")?.executeMediaAsInputStream()

            else ->
                util.mDriveService?.files()?.get(gFile.file.id ?: "")?.executeMediaAsInputStream()
        }

        if (ios == null) {
            gFile.errMsg = "IO Error: Input Stream is null"
            gFile.status = GDriveFileStatus.DownloadFailed
            CoroutineScope(Dispatchers.Main).launch {
                util.gListener.onFail(gFile)
            }
            return
        }

        fos = FileOutputStream(tempFilePath)
        val buf = ByteArray(1024 * 8)
        var writedSize: Long = 0
        var len: Int
        var lastNotifyTime = System.currentTimeMillis()
        // The loop also ends if the temp file disappears while copying.
        while (ios.read(buf).also { len = it } != -1 && FileUtils.isFileExists(tempFilePath)) {
            fos.write(buf, 0, len)
            writedSize += len
            val now = System.currentTimeMillis()
            // For example, 4,000,000 of 8,000,000 bytes gives 50; listeners only hear of a change
            // of at least 1 point, at most once per second.
            val currProgress = (writedSize * 100 / totalSize).toInt()
            val diffTime = now - lastNotifyTime
            // 通知进度，通知条件：每下载1%并且大于1秒
            if (currProgress - gFile.progress >= 1 && diffTime > 1000) {
                gFile.progress = currProgress
                gFile.currSize = writedSize
                CoroutineScope(Dispatchers.Main).launch {
                    util.gListener.onProgressUpdate(gFile)
                }
                lastNotifyTime = now
            }

            // Setting DeleteCompleted from elsewhere aborts the loop; the catch then reports
            // onFail with the localized cancel text.
            if (gFile.status == GDriveFileStatus.DeleteCompleted) {
                // 文件已被删除时，抛出异常中止下载
                throw Exception(LangKit.getString("user_cancel_tip"))
            }
        }

        // The file is renamed only after the copy, so localPath never holds a partial download.
        if (!FileUtils.move(tempFilePath, localPath)) {
            throw Exception("Failed to save downloaded file")
        }
        gFile.status = GDriveFileStatus.DownloadCompleted
        gFile.progress = 100
        gFile.currSize = totalSize
        gFile.localPath = localPath
        SPUtils.getInstance().put(gFile.file.id ?: "", localPath)

        CoroutineScope(Dispatchers.Main).launch {
            util.gListener.onSuccess(gFile)
        }

    } catch (e: Exception) {
        // The export size error gets a fixed message; any other error keeps the exception text.
        if (e.message?.contains("exportSizeLimitExceeded") == true) {
            gFile.errMsg = "Google Workspace Files up to 10MB to download"
        } else {
            gFile.errMsg = e.message ?: e.toString()
        }
        LogUtils.w("下载失败：", e.message ?: e.toString())

        gFile.status = GDriveFileStatus.DownloadFailed
        CoroutineScope(Dispatchers.Main).launch {
            util.gListener.onFail(gFile)
        }
    } finally {
        // Runs on every exit from the try; after a successful move the temp path is already gone.
        ios?.close()
        fos?.close()
        FileUtils.delete(tempFilePath)
    }
}
