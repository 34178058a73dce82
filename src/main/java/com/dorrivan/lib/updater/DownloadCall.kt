/*
 * Receives an install package download's progress and the finished file's path.
 */
package com.dorrivan.lib.updater

/**
 * 安装包下载回调
 */
interface DownloadCall {
    fun onDownloadComplete(path: String)

    fun onDownloadProgress(p: Float)
}
