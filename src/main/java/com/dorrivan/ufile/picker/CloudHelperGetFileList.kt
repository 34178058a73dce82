/*
 * Requests the cloud listing for sourcepath and hands the reply, with both paths, to
 * FileListCallback.
 */
package com.dorrivan.ufile.picker

import com.dorrivan.ufile.net.ApiRetrofit

internal fun CloudHelper.queryFileList(path: String, sourcepath: String) {
    ApiRetrofit.appApi.querycloudFile(path = sourcepath).enqueue(FileListCallback(this, path, sourcepath))
}
