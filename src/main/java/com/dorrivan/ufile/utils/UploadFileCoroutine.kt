/*
 * Uploads a local file into a Drive folder from GDriveUtil and reports progress, success and
 * failure through notices launched on the main thread. Directories, missing files and a folder
 * without an id are rejected through uploadFileNotify before any request is built. The GDriveFile
 * entry is shared with the progress listener, which throttles UI updates and aborts the upload
 * once the entry's status becomes DeleteCompleted. The final execute call decides whether success
 * or failure is reported.
 */
package com.dorrivan.ufile.utils

import android.webkit.MimeTypeMap
import com.blankj.utilcode.util.LogUtils
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener
import com.google.api.client.http.FileContent
import com.google.api.client.util.DateTime
import com.dorrivan.lang.kit.LangKit
import java.io.File
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * errMsg is set before each early return, so the caller's reference also holds the rejection
 * reason.
 */
internal suspend fun GDriveUtil.uploadFileCoroutine(
    mFile: String,
    errMsg: Ref.ObjectRef<String>,
    currentPath: GDriveFile?
) {
    val localFile = File(mFile)
    if (localFile.isDirectory) {
        errMsg.element = "fold can't to upload"
        LogUtils.e("文件夹不能上传")
        uploadFileNotify(errMsg)
        return
    }
    if (!localFile.exists()) {
        errMsg.element = "file doesn't exist"
        LogUtils.e("文件不存在")
        uploadFileNotify(errMsg)
        return
    }
    // The folder id becomes the new file's only parent, so a missing id stops the upload here.
    if (currentPath==null || currentPath.file.id==null) {
        errMsg.element = "current path is null"
        LogUtils.e("当前目录为空")
        uploadFileNotify(errMsg)
        return
    }
    // This is null for an unknown extension, and that null is passed on unchanged to both the
    // metadata and the FileContent.
    val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(localFile.extension)
    val googleDriveFile = com.google.api.services.drive.model.File().apply {
        name = localFile.name
        parents = arrayListOf(currentPath.file.id?:"")
        // 设置创建时间、
        createdTime = DateTime(System.currentTimeMillis())
        LogUtils.w("GDrive 上传文件时间：",createdTime)
        this.mimeType = mimeType
    }


    var gFile = GDriveFile(googleDriveFile)
    // 开始回调
    gFile.status = GDriveFileStatus.Uploading
    // The starting notice is launched without waiting, so the upload below goes on in the caller's
    // context.
    CoroutineScope(Dispatchers.Main).launch {
        UploadProgressNotice(this@uploadFileCoroutine, gFile).execute()
    }
    val mediaContent = FileContent(mimeType, localFile)
    val create = mDriveService?.files()?.create(googleDriveFile, mediaContent)
    try {

        val uploader = create?.mediaHttpUploader
        if (uploader != null) {
            // Disabling direct upload makes the file go up in chunks, so the listener fires once
            // per chunk.
            uploader.isDirectUploadEnabled = false
            // 块设置大一些，进度回调频次少，更新ui的频次就低 1024 * 256
            uploader.setChunkSize(1024*256)
            // 进度更新频率，大于上次进度+1且时间间隔超过300ms才进行ui刷新
            var latestProgress = System.currentTimeMillis()
            uploader.progressListener = MediaHttpUploaderProgressListener {

                val _currentUploadingMs = System.currentTimeMillis()
                // For example, a progress of 0.4237 becomes 42.
                val _currentProgress = (it.progress * 100).toInt()
                val progressOffset = _currentProgress - gFile.progress

                // For example, with 40 stored, 42 passes once more than 300 ms have elapsed, but
                // 41 is skipped; progress is stored only on a pass, so small steps add up.
                if (progressOffset>1 && _currentUploadingMs - latestProgress>300){
                    latestProgress = _currentUploadingMs
                    gFile.currSize = it.numBytesUploaded
                    gFile.progress = _currentProgress
                    CoroutineScope(Dispatchers.Main).launch {
                        UploadProgressNestedNotice(this@uploadFileCoroutine, gFile).execute()
                    }
                }
                // Throwing from the listener aborts the running upload when the entry has been
                // deleted elsewhere.
                if (gFile.status == GDriveFileStatus.DeleteCompleted) {
                    throw IOException(LangKit.getString("user_cancel_tip"))
                }

            }
        }
    } catch (e: Exception) {
        // A cancellation is recognised only by its message matching the localized cancel tip.
        if (e.message == LangKit.getString("user_cancel_tip")) {
            LogUtils.a("主动触发异常取消下载")
            gFile.errMsg = LangKit.getString("user_cancel_tip")
            // 状态
            gFile.status = GDriveFileStatus.UploadFailed
            CoroutineScope(Dispatchers.Main).launch {
                UploadFailNotice(this@uploadFileCoroutine, gFile).execute()
            }
        }
    }
    try {
        // execute performs the upload and runs the listener, so a cancel IOException, or a missing
        // drive service, ends up in the catch below.
        val newFile = (create ?: throw IOException("drive service is null")).execute()
        gFile.status = GDriveFileStatus.UploadCompleted
        gFile.errMsg = ""
        CoroutineScope(Dispatchers.Main).launch {
            UploadSuccessNotice(this@uploadFileCoroutine, gFile).execute()
        }
    } catch (e: IOException) {
        gFile.status = GDriveFileStatus.UploadFailed
        gFile.errMsg = e.message?:e.toString()
        CoroutineScope(Dispatchers.Main).launch {
            gListener.onFail(gFile)
        }
    }

}
