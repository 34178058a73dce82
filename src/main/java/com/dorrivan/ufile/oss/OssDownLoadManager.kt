/*
 * A singleton that fronts the Aria download engine: the first access of the object runs upgrade()
 * and then registers it for callbacks. startNew() derives a local file path from a share and
 * creates a task, while resume, stop, cancel and reStart act on an existing task by its id. The
 * annotated callbacks, reached through the listener proxy, only log.
 */
package com.dorrivan.ufile.oss

import com.arialyy.annotations.Download
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.task.DownloadTask
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.dorrivan.ufile.toastByLangKit
import java.io.File

object OssDownLoadManager {
    const val VERSION=1
    init {
        upgrade()
        Aria.download(this).register()//记得注册， 不然收不到回调
    }

    /**
     * Saves to "<external storage>/Quick Share/<share_id>_<name>", so share 42 with "a.pdf" gives
     * ".../Quick Share/42_a.pdf". A request is refused, without calling start, only when that file
     * exists and the URL is still an incomplete task key. The share JSON rides along as the task's
     * extend field.
     */
    fun startNew(share: OssShare, start: () -> Unit) {
        val fileUrl = share.file_down_url
        val fileName = FileUtils.getFileName(share.file_name)
        val fileFolder = (PathUtils.getExternalStoragePath() + File.separator+"Quick Share")
        FileUtils.createOrExistsDir(fileFolder)
        val filePath = fileFolder + File.separator + share.share_id+"_"+fileName
        if (FileUtils.isFileExists(filePath)) {
            // A null task list makes the check false, so the download proceeds.
            val tasks =
                Aria.download(this).allNotCompleteTask?.map { it.key }
            if (tasks?.contains(fileUrl) == true) {
                LogUtils.a("拒绝有下载中的重复任务", fileUrl, filePath)
                return
            }
        }
        // start() and the toast run only after create() returns; any exception is printed and the
        // callback is skipped.
        try {
            Aria.download(this)
                .load(share.file_down_url)
                .ignoreCheckPermissions()
                .setFilePath(filePath)
                .setExtendField(GsonUtils.toJson(share))
                .create()
            start()
            LogUtils.a("新建下载", fileUrl, filePath)
            toastByLangKit("cloud_file_status_downloading", FileUtils.getFileName(filePath))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun resume(id: Long) {
        Aria.download(this).load(id).resume()
    }

    fun stop(id: Long) {
        Aria.download(this).load(id).stop()
    }

    fun cancel(id: Long) {
        Aria.download(this).load(id).cancel()
    }

    fun reStart(id: Long) {
        Aria.download(this).load(id).reStart()
    }


    fun start(url: String) {
    }

    @Download.onWait
    fun onWait(task: DownloadTask) {
        LogUtils.d("wait ==> " + task.downloadEntity.fileName)
    }

    @Download.onPre
    fun onPre(task: DownloadTask) {
        LogUtils.d("onPre")
    }

    @Download.onTaskStart
    fun taskStart(task: DownloadTask) {
        LogUtils.d("onStart")
    }

    /**
     * Logs the task key, which startNew compares against the download URL, and the progress
     * percent.
     */
    @Download.onTaskRunning
    fun running(task: DownloadTask) {
        LogUtils.d("running", task.key, task.percent)
    }

    @Download.onTaskResume
    fun taskResume(task: DownloadTask) {
        LogUtils.d("resume")
    }

    @Download.onTaskStop
    fun taskStop(task: DownloadTask) {
        LogUtils.d("stop")
    }

    @Download.onTaskCancel
    fun taskCancel(task: DownloadTask) {
        LogUtils.d("cancel")
    }

    @Download.onTaskFail
    fun taskFail(task: DownloadTask) {
        LogUtils.d("fail")
    }

    @Download.onTaskComplete
    fun taskComplete(task: DownloadTask) {
        LogUtils.d("taskComplete", "path ==> " + task.downloadEntity.filePath)
    }
}
