/*
 * Logs the file's error message as a warning, then reports failure through onFail.
 */
package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.LogUtils

internal fun notifyUploadFail(oFile: OneDriveFile, oneDriveUtil: OneDriveUtil) {
    LogUtils.w("通知主线程上传失败", oFile.errMsg)
    oneDriveUtil.oListener.onFail(oFile)
}
