/*
 * Records an IOException from a delete as the file's error text and DeleteFailed status, then
 * notifies onFail.
 */
package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.IOException

class DeleteFailureCallback(
    private val oFile: OneDriveFile,
    private val util: OneDriveUtil
) : (IOException) -> Unit {
    override fun invoke(error: IOException) {
        LogUtils.d("删除的Error: $error")
        oFile.errMsg = error.toString()
        oFile.status = OneDriveFileStatus.DeleteFailed
        // The notification is posted to the main dispatcher only after both fields are set.
        CoroutineScope(Dispatchers.Main).launch { util.oListener.onFail(oFile) }
    }
}
