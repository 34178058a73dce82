/*
 * Downloads one Drive file into a GDrive folder on external storage, and refuses files that are
 * uploading, deleting or already downloading. It marks the file as Downloading and picks a free
 * local name by adding (n) to it. It then streams the bytes into a .tmp sibling and renames that
 * to the final path when the copy finishes. Files with a full extension are fetched directly;
 * other files are exported using a MIME type taken from mimeTypeToExtension. The copy runs on the
 * caller's thread, while the progress, success and failure callbacks are posted to the main
 * dispatcher. The saved path is stored in SPUtils under the file id.
 */
package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.SPUtils
import com.google.api.services.drive.Drive
import com.dorrivan.lang.kit.LangKit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * Turns the Drive name into a single path segment: slashes and backslashes become underscores, and
 * a bare "." or ".." becomes "_" or "__". A null name becomes the text "null" through the string
 * template.
 */
private fun localFileName(name: String?): String {
    val base = "$name".replace('/', '_').replace('\\', '_')
    return if (base == "." || base == "..") base.replace('.', '_') else base
}

/**
 * Blocks the calling thread with network and file IO; only the UI callbacks are dispatched to
 * Main.
 */
internal fun GDriveUtil.downloadFileImportUmTask(
    gFile: GDriveFile
){

    // Each busy status fails at once with its own errMsg and callback, and leaves the status
    // unchanged.
    if (gFile.status ==  GDriveFileStatus.Uploading) {
        gFile.errMsg = "file is uploading"
        LogUtils.e("文件未完成上传")
        CoroutineScope(Dispatchers.Main).launch {
            notifyFailedFirst(gFile)
        }
        return
    }
    if (gFile.status ==  GDriveFileStatus.Deleting) {
        gFile.errMsg = "file is deleting"
        LogUtils.e("文件正在删除中")
        CoroutineScope(Dispatchers.Main).launch {
            notifyFailedSecond(gFile)
        }
        return
    }
    if (gFile.status ==  GDriveFileStatus.Downloading) {
        gFile.errMsg = "file is already downloading"
        LogUtils.e("文件正在下载中")
        CoroutineScope(Dispatchers.Main).launch {
            notifyFailedThird(gFile)
        }
        return
    }

    // The status is set before any IO, so a later call for the same file stops at the Downloading
    // guard.
    gFile.status = GDriveFileStatus.Downloading
    gFile.progress = 0

    CoroutineScope(Dispatchers.Main).launch {
        onDownloadProgress(gFile)
    }
    //下载路径
    val directoryPath = PathUtils.getExternalStoragePath() + File.separator + "GDrive" + File.separator
    val localName = localFileName(gFile.file.name)
    // Only a file with no extension gets a suffix: the first entry listed for its MIME type
    // (octet-stream when the type is null), or nothing if the type is unmapped.
    val savePath = directoryPath + localName +
            (if (gFile.file.fullFileExtension == null) (mimeTypeToExtension[gFile.file.mimeType ?: "application/octet-stream"]?.firstOrNull() ?: "") else "")

    //判断文件后缀
    val hasExt = gFile.file.fullFileExtension != null
    var serial = 1

    var filePath = savePath
    // Example: if "a.pdf" exists, the loop tries "a(1).pdf", then "a(2).pdf", and stops at the
    // first name that is free.
    while (File(filePath).exists()){
        filePath = if(hasExt){
            val extName = gFile.file.fullFileExtension
            directoryPath +
                localName
                    .removeSuffix(".${gFile.file.fullFileExtension}") +
                "($serial)" +
                if(extName!!.isNotEmpty()) ".${extName}" else extName
        }else{
            directoryPath +
                localName + "($serial)" + mimeTypeToExtension[gFile.file.mimeType ?: "application/octet-stream"]?.firstOrNull()
        }
        serial++
    }


    //使用临时文件流，下载成功后，再将临时文件改为目标文件
    val tempFilePath = filePath + ".tmp"

    LogUtils.d(
        "临时下载路径：", tempFilePath,
        "最终下载路径：", filePath,

    )

    // The temp file is created up front so that the existence check in the copy loop passes until
    // something deletes it.
    FileUtils.createOrExistsFile(tempFilePath)
    //最终一定要删除临时文件

    CoroutineScope(Dispatchers.Main).launch {
        showDownloadProgress(tempFilePath)
    }

    /**
     * 1.若判定为如：Google 文档、表格等 google 系列文件，则使用 export 请求导出文件
     */
    val request = mDriveService?.files()?.get(gFile.file.id ?: "")

    /**
     * 2.若下载的为 csv、pdf、图片、视频等文件，则使用如上的直接下载的请求进行下载
     */


    LogUtils.d(
        "请求参数：$request",
        "mimeType: ${gFile.file.mimeType}",
        "后缀是否有：${hasExt} 后缀为：${gFile.file.fullFileExtension}",
        "反向拿到后缀：${mimeTypeToExtension[gFile.file.mimeType]}",
        GsonUtils.toJson(gFile.file)
    )


    var inputStream: InputStream? = null
    var outputStream: OutputStream? = null

    try {
        LogUtils.w("开始下载", gFile.file.name)
        val fileSize = gFile.file.getSize() ?: 1L

        // A file with an extension is read as media directly; any other file is exported, with the
        // second entry of its mimeTypeToExtension list as the target MIME type.
        inputStream = if(hasExt) {
            val request: Drive.Files.Get? =
                mDriveService?.files()?.get(gFile.file.id ?: "")
            request?.executeMediaAsInputStream()
        } else {
            val request: Drive.Files.Export? =
                mDriveService?.files()
                    ?.export(gFile.file.id, mimeTypeToExtension[gFile.file.mimeType]?.get(1) ?: "")
            request?.executeMediaAsInputStream()
        }


        //如果获取到流为空
        if (inputStream == null) {
            gFile.errMsg = "IO Error: Input Stream is null"
            gFile.status = GDriveFileStatus.DownloadFailed

            CoroutineScope(Dispatchers.Main).launch {
                onDownloadFailed(gFile)
            }

            return
        }
        outputStream = FileOutputStream(tempFilePath)
        val buffer = ByteArray(8192)
        var bytesRead: Int
        var currSize = 0L
        var updateTime = System.currentTimeMillis()
        while (inputStream.read(buffer).also { bytesRead = it } != -1) {

            outputStream.write(buffer, 0, bytesRead)
            currSize += bytesRead
            val updateTimeTemp = System.currentTimeMillis()
            // Example: with fileSize 1000 and currSize 250, the progress is 25.
            val progress = ((100 * currSize) / fileSize).toInt()
            // Updates are throttled: they need a gain of at least one point and more than a second
            // since the last update.
            if (progress - gFile.progress >= 1 && updateTimeTemp - updateTime > 1000) {
                gFile.progress = progress
                gFile.currSize = currSize
                updateTime = updateTimeTemp

                CoroutineScope(Dispatchers.Main).launch {
                    onDownloadProgressAgain(gFile)
                }
            }
            // Either a DeleteCompleted status or a missing temp file stops the copy; the catch
            // block then marks the download as failed.
            if (gFile.status == GDriveFileStatus.DeleteCompleted){
                throw Exception(LangKit.getString("user_cancel_tip"))
            }
            if (!FileUtils.isFileExists(tempFilePath)){
                LogUtils.w("修复问题","12345")
                throw Exception(LangKit.getString("user_cancel_tip"))
            }

        }
        //临时文件改为最终文件
        if (!FileUtils.move(tempFilePath, filePath)) {
            throw Exception("Failed to save downloaded file")
        }
        gFile.status = GDriveFileStatus.DownloadCompleted
        gFile.progress = 100
        gFile.currSize = fileSize
        gFile.localPath = filePath

        SPUtils.getInstance().put(gFile.file.id ?: "", filePath)

        CoroutineScope(Dispatchers.Main).launch {
            onDownloadSuccess(gFile)
        }
    } catch (e: Exception) {
        // A Drive error about the export size limit gets a readable message; any other error keeps
        // its own message.
        if (e.message?.contains("exportSizeLimitExceeded") == true) {
            gFile.errMsg = "Google Workspace Files up to 10MB to download"
        } else {
            gFile.errMsg = e.message ?: e.toString()
        }
        LogUtils.w("下载失败：", e.message ?: e.toString())
        gFile.status = GDriveFileStatus.DownloadFailed

        CoroutineScope(Dispatchers.Main).launch {
            onDownloadFailedAgain(gFile)
        }

    } finally {
        // The streams are closed and the temp file is removed on success, on failure and on an
        // early return.
        inputStream?.close()
        outputStream?.close()
        //无论成功与否都删除临时文件
        FileUtils.delete(tempFilePath)
    }

}
