/*
 * Shows one downloading spinner, shared through Manager.progressDialog and built on the
 * application context with an application-overlay window type. Both functions return early while a
 * dialog is already showing, so repeated calls keep the existing one. The success and failure
 * handlers dismiss it later. On cancel, each function deletes the temporary file at tmpPath and
 * clears a different pair of GDriveUtil fields.
 */
package com.dorrivan.ufile.utils

import android.content.DialogInterface
import android.view.WindowManager
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.Manager
import com.dorrivan.ufile.dialog.ProgressCycleDialog

internal fun GDriveUtil.showDownloadProgress(tmpPath: String) = run {
    // A null or no-longer-showing dialog falls through and gets replaced.
    if (Manager.progressDialog?.isShowing == true) return@run
    val progressDialog = ProgressCycleDialog(Utils.getApp()).apply {
        window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        show()
        // Cancelling the dialog drops the partial download and resets the import state
        setOnCancelListener {
            LogUtils.w("修复问题", "123")
            FileUtils.delete(tmpPath)
            this@showDownloadProgress.isImportUm = false
            this@showDownloadProgress.importFile = null
        }
    }
    // Kept globally so the success and failure handlers can dismiss it.
    Manager.progressDialog = progressDialog
    Manager.progressDialog?.setText(LangKit.getString("cloud_file_status_downloading"))
}

fun showDownloadProgress(tmpPath: String?, gDriveUtil: GDriveUtil) {
    val showDownloadProgress = Manager.progressDialog
    if (showDownloadProgress != null && showDownloadProgress.isShowing()) {
        return
    }
    val progressCycleDialog = ProgressCycleDialog(Utils.getApp())
    progressCycleDialog.getWindow()?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
    progressCycleDialog.show()
    // Cancelling drops the partial download and leaves preview mode
    progressCycleDialog.setOnCancelListener(DialogInterface.OnCancelListener { _ ->
        FileUtils.delete(tmpPath)
        // Unlike the extension version, this resets the preview fields rather than the import
        // ones.
        gDriveUtil.isPreView = false
        gDriveUtil.preGfile = null
    })
    Manager.progressDialog = progressCycleDialog
    Manager.progressDialog?.setText(LangKit.getString("cloud_file_status_downloading"))
}
