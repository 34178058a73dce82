package com.dorrivan.ufile.utils

import com.dorrivan.ufile.oss.OssShareManager

/**
 * Gives the online-preview link of a local file: the cached one, else the link of a fresh upload,
 * which is then cached.
 */
fun previewProcess(path: String, successProcessFun: (String) -> Unit, failProcessFun: () -> Unit) {
    val cached = OPCacheUtils.isInOPCache(path)
    if (cached != null) {
        successProcessFun(cached)
        return
    }
    OssShareManager.createUpload(path, {
        OPCacheUtils.insertOPCache(path, it)
        successProcessFun(it)
    }, { failProcessFun() })
}
