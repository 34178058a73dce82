package com.dorrivan.lib.updater

import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.lib.updater.net.model.AppInfo

/**
 * Built as the download starts: the url stays in UpdaterKit.task until it ends.
 */
class StartDownloadListener(private val info: AppInfo, private val call: DownloadCall?) : DownloadListener {
    init {
        UpdaterKit.task.add(info.url)
    }

    override fun onDownloadComplete() {
        UpdaterKit.task.remove(info.url)
        call?.onDownloadComplete(info.path())
    }

    override fun onError(anError: ANError?) {
        UpdaterKit.task.remove(info.url)
        LogUtils.a("app-download-fail", info.url, anError?.localizedMessage)
        FileUtils.delete(info.path())
    }
}
