/*
 * Requests the cloud listing for sourcePath. The result is handled by GetFileListCallback, which
 * uses path for root handling.
 */
package com.dorrivan.ufile.tab

import com.dorrivan.ufile.net.ApiRetrofit

internal fun queryFileList(helper: CloudHelper, path: String,sourcePath:String) {
    ApiRetrofit.appApi.querycloudFile(path = sourcePath)
        .enqueue(GetFileListCallback(helper, path,sourcePath))
}
