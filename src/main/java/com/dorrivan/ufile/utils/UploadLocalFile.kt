/*
 * Checks a local path before an OneDrive upload and, if it passes, builds the remote file record
 * and starts the upload. The first failing check writes its message into errMsg and calls
 * uploadFileNotify, and no upload starts. A passing file is marked Uploading, shown to the
 * listener, then handed to uploadFileByAPI.
 */
package com.dorrivan.ufile.utils

import android.webkit.MimeTypeMap
import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.time.Instant
import kotlin.jvm.internal.Ref

internal fun uploadLocalFile(
    filePath: String,
    errMsg: Ref.ObjectRef<String>,
    currPath: OneDriveFile?,
    oneDriveUtil: OneDriveUtil
) {
    val localFile = java.io.File(filePath)
    // Directories are rejected before the exists check, since a directory also exists and would
    // otherwise pass it.
    if (localFile.isDirectory) run {
        errMsg.element = "fold can't to upload"
        LogUtils.e("文件夹不能上传")
        OneDriveUtil.uploadFileNotify(errMsg, oneDriveUtil)
    } else if (!localFile.exists()) run {
        errMsg.element = "file doesn't exist"
        LogUtils.e("文件不存在")
        OneDriveUtil.uploadFileNotify(errMsg, oneDriveUtil)
    } else if (currPath?.file?.id == null) run {
        errMsg.element = "current path is null"
        LogUtils.e("当前目录为空")
        OneDriveUtil.uploadFileNotify(errMsg, oneDriveUtil)
    } else if (localFile.length() > 100 * 1024 * 1024) run {
        // 检查文件大小
        errMsg.element = "File is too large"
        // The limit is 100 × 1024 × 1024 = 104,857,600 bytes; a file of exactly that length
        // passes.
        LogUtils.e("文件过大")
        OneDriveUtil.uploadFileNotify(errMsg, oneDriveUtil)
    } else {
        // 初始化参数
        LogUtils.w(
            "上传文件：",
            localFile,
            "路径：",
            filePath,
            "后缀名：",
            localFile.extension
        )
        // An extension MimeTypeMap does not know, or none at all, falls back to
        // application/octet-stream.
        val mimeType =
            (MimeTypeMap.getSingleton().getMimeTypeFromExtension(localFile.extension)
                ?: "application/octet-stream")
        val remoteFile = File().also {
            it.name = localFile.name
            it.parents = currPath!!.file!!.id!!
            // Instant.now().toString() gives ISO-8601 text in UTC.
            it.createdTime = Instant.now().toString()
        }
        LogUtils.w(
            "OneDrive上传文件的UTC时间",
            remoteFile.createdTime
        )
        remoteFile.mimeType = mimeType
        val oneDriveFile = OneDriveFile(remoteFile)
        oneDriveFile.status = OneDriveFileStatus.Uploading
        // The progress notice is launched on the main dispatcher and not awaited, so
        // uploadFileByAPI starts without waiting for it.
        CoroutineScope(Dispatchers.Main).launch {
            oneDriveUtil.oListener.onProgressUpdate(oneDriveFile)
        }
        oneDriveUtil.uploadFileByAPI(currPath, localFile, oneDriveFile)
    }
}
