/*
 * Downloads an update package to the path given by AppInfo, skipping the network when that file
 * already exists, and forwards progress and completion to an optional callback.
 */
package com.dorrivan.lib.updater

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.blankj.utilcode.util.FileUtils
import com.dorrivan.lib.updater.net.model.AppInfo

/**
 * 安装包下载工具
 */
object AppDownloader {

    /**
     * 开始下载安装包，已存在则直接回调完成
     */
    fun start(info: AppInfo, call: DownloadCall? = null) {
        // A URL already in UpdaterKit.task is ignored entirely, with no callback at all, so a
        // repeated start for that package does nothing.
        if (!UpdaterKit.task.contains(info.url)) {
            val file = info.path()
            val existed = FileUtils.isFileExists(file)
            if (existed) {
                call?.onDownloadComplete(file)
                return
            }
            AndroidNetworking.download(info.url, info.dir(), info.fileName())
                .setTag(info.url)
                .setPriority(Priority.MEDIUM)
                .build()
                .setDownloadProgressListener { bytesDownloaded, totalBytes ->
                    call?.onDownloadProgress(bytesDownloaded.toFloat() / totalBytes)
                }.startDownload(StartDownloadListener(info, call))

        }
    }
}
