/*
 * Starts a delete for one file; a file still uploading or downloading is just marked
 * DeleteCompleted, with no API call and no listener notice.
 */
package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DeleteFileAction(
    private val oFile: OneDriveFile,
    private val util: OneDriveUtil
) {
    operator fun invoke() {
        if (oFile.status == OneDriveFileStatus.Uploading) {
            oFile.status = OneDriveFileStatus.DeleteCompleted
            LogUtils.w("取消正在上传的文件", oFile)
            return
        }
        if (oFile.status == OneDriveFileStatus.Downloading) {
            oFile.status = OneDriveFileStatus.DeleteCompleted
            LogUtils.w("取消正在下载的文件", oFile)
            return
        }
        // Deleting is set first so the main-thread progress update reports it; the API delete then
        // starts on the caller's thread.
        oFile.status = OneDriveFileStatus.Deleting
        CoroutineScope(Dispatchers.Main).launch { util.oListener.onProgressUpdate(oFile) }
        util.deleteFileByAPI(oFile)
    }
}
