package com.dorrivan.ufile.utils

import android.content.DialogInterface
import android.view.WindowManager
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.Manager
import com.dorrivan.ufile.dialog.ProgressCycleDialog

fun showDownloadProgress(tmpPath: String?, gDriveUtil: GDriveUtil) {
    val showDownloadProgress = Manager.INSTANCE.getProgressDialog()
    // Only one progress dialog at a time; a showing one is reused.
    if (showDownloadProgress != null && showDownloadProgress.isShowing()) {
        return
    }
    val progressCycleDialog = ProgressCycleDialog(Utils.getApp())
    // Overlay type lets a dialog built on the application context show without an activity.
    progressCycleDialog.getWindow()?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
    progressCycleDialog.show()
    // Cancelling drops the partial download and leaves preview mode
    progressCycleDialog.setOnCancelListener(DialogInterface.OnCancelListener { _ ->
        FileUtils.delete(tmpPath)
        gDriveUtil.setPreView(false)
        gDriveUtil.setPreGfile(null)
    })
    // Stored so notifySuccess can dismiss it once the download finishes.
    Manager.INSTANCE.setProgressDialog(progressCycleDialog)
    Manager.INSTANCE.getProgressDialog()?.setText(LangKit.INSTANCE.getString("cloud_file_status_downloading"))
}
