/*
 * Stores a download percentage on the OssFile as a string and logs each value.
 */
package com.dorrivan.ufile.picker

import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.utils.OssFile

fun updateDownloadProgress(currProgress: Int, data: OssFile) {
    LogUtils.w("修复问题", currProgress)
    data.process = currProgress.toString()
}
