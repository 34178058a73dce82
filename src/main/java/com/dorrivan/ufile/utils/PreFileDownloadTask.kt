/*
 * Shows a shared "downloading" dialog for a preview download and records it in
 * Manager.progressDialog, where PreFileDismissTask later closes it. Cancelling it deletes the
 * temporary file at tmpPath and clears the preview state on YandexUtil.
 */
package com.dorrivan.ufile.utils

import android.view.WindowManager
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.Manager
import com.dorrivan.ufile.dialog.ProgressCycleDialog

class PreFileDownloadTask(private val tmpPath: String, private val util: YandexUtil) {

    fun run() {
        // Returns early so a second dialog is not stacked over one still showing.
        if (Manager.progressDialog != null && Manager.progressDialog!!.isShowing) {
            return
        }
        val alertDialog: ProgressCycleDialog = ProgressCycleDialog(Utils.getApp())
        alertDialog.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        alertDialog.show()
        alertDialog.setOnCancelListener {
            FileUtils.delete(tmpPath)
            util.isPreView = false
            util.preGfile = null
        }
        Manager.progressDialog = alertDialog

        Manager.progressDialog?.setText(LangKit.getString("cloud_file_status_downloading"))
    }
}
