/*
 * Handles the result of an update-check request, reporting false through the callback unless the
 * server offers a newer build, in which case the package's MD5 check decides the outcome.
 */
package com.dorrivan.lib.updater

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.net.AbsCall
import com.dorrivan.lib.updater.net.model.AppInfo

/**
 * 检查更新请求的回调
 */
class CheckUpdateCall(
    private val callback: (Boolean) -> Unit
) : AbsCall<AppInfo>() {
    override fun onSuccess(data: AppInfo) {
        // Either test alone rejects: remote code 12 against installed 12 fails the first, and a
        // higher code with an unchanged version name fails the second.
        if (data.versionCode.toLong() <= AppUtils.getAppVersionCode() ||
            data.versionName == AppUtils.getAppVersionName()
        ) {
            callback(false)
            return
        }
        data.checkMd5(CheckUpdateOnSuccess(callback))
    }

    override fun onFail(code: Int, msg: String) {
        LogUtils.a("autoCheckUpdate-fail", code, msg)
        callback(false)
    }
}
