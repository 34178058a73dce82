/*
 * Shows one shared "downloading" dialog over other apps and keeps it in Manager.progressDialog; if
 * the user cancels it, the temp file is deleted and the util's preview state is cleared.
 */
package com.dorrivan.ufile.utils

import android.view.WindowManager
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.Manager
import com.dorrivan.ufile.dialog.ProgressCycleDialog

internal fun showDownloadProgressDialog(tmpPath: String, util: OneDriveUtil) {
    // While a dialog is already visible, it is left as is and no second dialog is created.
    if (Manager.progressDialog != null && Manager.progressDialog!!.isShowing) return
    Manager.progressDialog = ProgressCycleDialog(Utils.getApp()).apply {
        window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        show()
        setOnCancelListener {
            FileUtils.delete(tmpPath)
            util.isPreView = false
            util.preGfile = null
        }
    }.also {
        it.setText(LangKit.getString("cloud_file_status_downloading"))
    }
}
