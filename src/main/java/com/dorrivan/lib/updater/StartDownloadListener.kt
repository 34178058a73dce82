package com.dorrivan.lib.updater

import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.lib.updater.net.model.AppInfo

/**
 * Built as the download starts: the url stays in UpdaterKit.task until it ends; a finished file is
 * handed on only once its MD5 matches.
 */
class StartDownloadListener(private val info: AppInfo, private val call: DownloadCall?) : DownloadListener {
    init {
        UpdaterKit.task.add(info.url)
    }

    override fun onDownloadComplete() {
        UpdaterKit.task.remove(info.url)
        // A file whose MD5 differs is deleted by checkMd5 and goes no further.
        info.checkMd5 { if (it) call?.onDownloadComplete(info.path()) }
    }

    override fun onError(anError: ANError?) {
        UpdaterKit.task.remove(info.url)
        LogUtils.a("app-download-fail", info.url, anError?.localizedMessage)
        FileUtils.delete(info.path())
    }
}
