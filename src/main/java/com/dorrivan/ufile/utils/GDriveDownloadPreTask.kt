/*
 * Downloads one Drive file into a GDrive folder under external storage and reports each stage
 * through fail, progress and success callbacks, which are launched on the Main dispatcher while
 * the calling thread does the blocking I/O. It first rejects files that are uploading, deleting or
 * already downloading. It then marks the file Downloading, picks a local name that does not clash
 * with an existing file, and streams the content into a ".tmp" sibling, moving it to the final
 * name only after a full copy. The GDriveFile is shared state: this code writes its status,
 * progress, currSize, errMsg and localPath, and reads status inside the copy loop so that another
 * party setting DeleteCompleted cancels the transfer.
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
import java.io.OutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class GDriveDownloadPreTask(private val gFile: GDriveFile, private val util: GDriveUtil) {
    fun execute() {
        // These guard branches set only errMsg and leave status untouched, so the running upload,
        // delete or download keeps its own state.
        if (gFile.status == GDriveFileStatus.Uploading) {
            gFile.errMsg = "file is uploading"
            LogUtils.e("文件未完成上传")
            CoroutineScope(Dispatchers.Main).launch {
                GDriveDownloadFail(util, gFile).invoke()
            }
            return
        } else if (gFile.status == GDriveFileStatus.Deleting) {
            gFile.errMsg = "file is deleting"
            LogUtils.e("文件正在删除中")
            CoroutineScope(Dispatchers.Main).launch {
                GDriveDownloadFail(util, gFile).invoke()
            }
            return
        } else if (gFile.status == GDriveFileStatus.Downloading) {
            gFile.errMsg = "file is already downloading"
            LogUtils.e("文件正在下载中")
            CoroutineScope(Dispatchers.Main).launch {
                GDriveDownloadFail(util, gFile).invoke()
            }
            return
        }


        // 设置下载状态和进度
        gFile.status = GDriveFileStatus.Downloading
        gFile.progress = 0
        CoroutineScope(Dispatchers.Main).launch {
            GDriveDownloadProgress(util, gFile).invoke()
        }

        // 目标目录为外部存储根目录下的GDrive/
        val localDownloadDir =
            PathUtils.getExternalStoragePath() + File.separator + "GDrive" + File.separator
        // 本地文件的完全路径，完整文件名+扩展名（系统中的真实文件名）
        val fileName = toLocalName(gFile.file.name)
        // With no full extension, the first extension mapped from the MIME type (falling back to
        // application/octet-stream) is appended; with one, the cloud name is used as is.
        var localCompleteName = localDownloadDir + fileName +
                (if (gFile.file.fullFileExtension == null) (util.mimeTypeToExtension[gFile.file.mimeType ?: "application/octet-stream"]?.firstOrNull() ?: "") else "")
        // 0代表没有，1代表有扩展名
        val extensionExists = if (gFile.file.fullFileExtension != null) 1 else 0
        val ext = gFile.file.fullFileExtension?.let { toLocalName(it) }
        var i = 1
        // 本地已有同名文件时，在文件名后追加 "(i)"
        while (File(localCompleteName).exists()) {
            // Example: if "report.pdf" exists, ".pdf" is stripped and the loop tries
            // "report(1).pdf", then "report(2).pdf", until a free name is found. ext is non-null
            // here because extensionExists is 1 only when fullFileExtension is set.
            if (extensionExists == 1) {
                val name = fileName.removeSuffix(".$ext")
                localCompleteName = "${localDownloadDir}${name}($i)" + if (ext!!.isNotEmpty()) {
                    ".$ext"
                } else {
                    ext
                }
            } else {
                // Without an extension the counter goes between the name and the mapped extension,
                // giving a name such as "Notes(1)" followed by that extension.
                val name = fileName
                localCompleteName = localDownloadDir + name + "(" + i + ")" +
                        (util.mimeTypeToExtension[gFile.file.mimeType
                            ?: "application/octet-stream"]?.firstOrNull() ?: "")
            }
            i++
        }

        // 先下载到.tmp临时文件，完成后再移动到最终路径
        val localTmpName = "$localCompleteName.tmp"
        LogUtils.d("临时下载路径：", localTmpName, "最终下载路径：", localCompleteName)
        // Creates the temp file and any missing parent folders before showDownloadProgress is
        // given its path.
        FileUtils.createOrExistsFile(localTmpName)
        CoroutineScope(Dispatchers.Main).launch {
            showDownloadProgress(localTmpName, util)
        }

        val request = util.mDriveService?.files()?.get(gFile.file.id ?: "")
        // 有全后缀，导出路径和同名就一一对应。如果没有全后缀，获取导出格式来下载，正常用自带的名字。
        LogUtils.d(
            "请求参数：$request",
            "mimeType: ${gFile.file.mimeType}",
            "后缀是否有：${gFile.file.fullFileExtension != null} 后缀为：${gFile.file.fullFileExtension}",
            "反向拿到后缀：${util.mimeTypeToExtension[gFile.file.mimeType]}",
            GsonUtils.toJson(gFile.file)
        )


        var `in`: InputStream? = null
        var out: OutputStream? = null
        try {
            LogUtils.w("开始下载", gFile.file.name)

            // 1.2 download to tmp dir
            val fileSize = gFile.file.getSize() ?: 1L // 字节数

            // Files with an extension are fetched as raw media. Others go through export, whose
            // format argument is the second entry of the MIME mapping.
            if (extensionExists == 1) {
                `in` = util.mDriveService?.files()?.get(gFile.file.id ?: "")
                    ?.executeMediaAsInputStream()
            } else {
                `in` = util.mDriveService?.files()?.export(
                    gFile.file.id,
                    util.mimeTypeToExtension[gFile.file.mimeType]?.get(1) ?: ""
                )
                    ?.executeMediaAsInputStream()
            }
            // A null stream, for example when mDriveService is null, is reported as a failure. The
            // early return still runs the finally block, which removes the temp file.
            if (`in` == null) {
                gFile.errMsg = "IO Error: Input Stream is null"
                gFile.status = GDriveFileStatus.DownloadFailed
                CoroutineScope(Dispatchers.Main).launch {
                    GDriveDownloadFail(util, gFile).invoke()
                }
                return
            }
            out = FileOutputStream(localTmpName)
            val buffer = ByteArray(8192)
            var bytesRead: Int
            var totalBytesRead = 0L
            var lastMillis = System.currentTimeMillis()

            while (`in`.read(buffer).also { bytesRead = it } != -1) {
                out.write(buffer, 0, bytesRead)
                totalBytesRead += bytesRead
                val currMillis = System.currentTimeMillis()

                // 进度至少增长1%且距上次回调超过1秒时才回调
                val progress = (100 * totalBytesRead / fileSize).toInt()
                // The progress product is computed in Long before dividing, so large files do not
                // overflow. For a 10,000,000-byte file, 1% is reached after 100,000 bytes, and
                // even then the callback waits until more than a second has passed since the last
                // one.
                if (progress - gFile.progress >= 1 && (currMillis - lastMillis > 1000L)) {
                    gFile.progress = progress
                    gFile.currSize = totalBytesRead
                    lastMillis = currMillis
                    CoroutineScope(Dispatchers.Main).launch {
                        GDriveDownloadProgress(util, gFile).invoke()
                    }
                }
                // 文件已被删除，视为用户取消
                if (gFile.status == GDriveFileStatus.DeleteCompleted){
                    // The catch below turns this into DownloadFailed, with the localized cancel
                    // text as errMsg.
                    throw Exception(LangKit.getString("user_cancel_tip"))
                }
                // 临时文件不存在，视为用户取消
                if (!FileUtils.isFileExists(localTmpName)) {
                    throw Exception(LangKit.getString("user_cancel_tip"))
                }
            }

            // 此时直接将完成的文件移动到目标位置
            if (!FileUtils.move(localTmpName, localCompleteName)) {
                throw Exception("Failed to save downloaded file")
            }
            // 此时更新file的progress和cmp更新，以便于UI进行显示。
            gFile.status = GDriveFileStatus.DownloadCompleted
            gFile.progress = 100
            gFile.currSize = fileSize
            gFile.localPath = localCompleteName
            // The final path is remembered in the default SharedPreferences under the Drive file
            // id.
            SPUtils.getInstance().put(gFile.file.id ?: "", localCompleteName)
            CoroutineScope(Dispatchers.Main).launch {
                notifySuccess(util, gFile)
            }
        } catch (e: Exception) {
            // An export-size limit error is detected from the exception message and given a
            // readable errMsg instead of the raw text.
            if (e.message?.contains("exportSizeLimitExceeded") == true) {
                gFile.errMsg = "Google Workspace Files up to 10MB to download"
            } else {
                gFile.errMsg = e.message ?: e.toString()
            }
            LogUtils.w("下载失败：", e.message ?: e.toString())
            gFile.status = GDriveFileStatus.DownloadFailed
            CoroutineScope(Dispatchers.Main).launch {
                GDriveDownloadFail(util, gFile).invoke()
            }
        } finally {
            // After a successful move the temp path no longer exists, so the delete below does
            // nothing. After a failure or cancel it removes the partial file.
            `in`?.close()
            out?.close()
            // 删除临时文件
            FileUtils.delete(localTmpName)
        }
    }

    // 云端文件名可包含路径分隔符，本地只作为单个文件名使用
    private fun toLocalName(name: String): String =
        name.replace('/', '_').replace('\\', '_')


}
