/*
 * upgrade() reads the saved download version from shared preferences, defaulting to
 * OssDownLoadManager.VERSION.
 */
@file:JvmName("OssDownLoadManagerKt")

package com.dorrivan.ufile.oss

import com.blankj.utilcode.util.SPUtils

private val  downVersionKey = "oss_download_version"

fun upgrade() {
    val current_v = SPUtils.getInstance().getInt(downVersionKey,OssDownLoadManager.VERSION)
}
