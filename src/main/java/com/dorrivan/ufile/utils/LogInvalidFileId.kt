/*
 * Logs a warning when a refresh finds currPath.file.id empty; it changes no state.
 */
package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.LogUtils

/**
 * 无效的路径文件id为空
 */
fun OneDriveUtil.logInvalidFileId() {
    LogUtils.w("刷新路径不正确，currPath.file.id为空")
}
