/*
 * Completes a successful delete: marks the file DeleteCompleted, drops its SPUtils entry and
 * notifies onSuccess on the main dispatcher.
 */
package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DeleteSuccessCallback(
    private val oFile: OneDriveFile,
    private val util: OneDriveUtil
) : (String?) -> Unit {
    override fun invoke(response: String?) {
        // The response may be null; it is only logged.
        LogUtils.d("删除的Response: $response")
        oFile.status = OneDriveFileStatus.DeleteCompleted
        SPUtils.getInstance().remove(oFile.file.id)
        CoroutineScope(Dispatchers.Main).launch { util.oListener.onSuccess(oFile) }
    }
}
