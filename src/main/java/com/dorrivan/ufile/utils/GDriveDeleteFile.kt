/*
 * Deletes a Drive file on the calling thread, moving its status through Deleting to
 * DeleteCompleted or DeleteFailed and posting each change to the listener on the main dispatcher.
 */
package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GDriveDeleteFile(private val gFile: GDriveFile, private val util: GDriveUtil) {

    fun run() {
        // An upload or download in progress is only marked DeleteCompleted, with no Drive call and
        // no listener callback.
        if (gFile.status == GDriveFileStatus.Uploading) {
            gFile.status = GDriveFileStatus.DeleteCompleted
            return
        }
        if (gFile.status == GDriveFileStatus.Downloading) {
            gFile.status = GDriveFileStatus.DeleteCompleted
            return
        }
        gFile.status = GDriveFileStatus.Deleting
        CoroutineScope(Dispatchers.Main).launch {
            util.gListener.onProgressUpdate(gFile)
        }

        try {
            // A null service skips the request yet still counts as success below.
            util.mDriveService?.files()?.delete(gFile.file.id?:"")?.execute()
            gFile.status = GDriveFileStatus.DeleteCompleted
            // Clears the preference stored under the file id once the remote delete has returned.
            SPUtils.getInstance().remove(gFile.file.id?:"")
            CoroutineScope(Dispatchers.Main).launch {
                util.gListener.onSuccess(gFile)
            }
        } catch (e: IOException) {
            LogUtils.e("删除GDrive失败: " + e)
            gFile.errMsg = e.message?:e.toString()
            gFile.status = GDriveFileStatus.DeleteFailed
            CoroutineScope(Dispatchers.Main).launch {
                util.gListener.onFail(gFile)
            }
        }


    }
}
