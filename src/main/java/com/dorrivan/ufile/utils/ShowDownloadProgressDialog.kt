/*
 * Shows one shared overlay progress dialog for a download; cancelling it deletes the temporary
 * file and clears the import state on util.
 */
package com.dorrivan.ufile.utils

import android.view.WindowManager
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.Manager
import com.dorrivan.ufile.dialog.ProgressCycleDialog

//显示下载进度对话框
internal fun showDownloadProgressDialog(util: OneDriveUtil, tmpPath: String) {
    //已经存在
    if (Manager.progressDialog != null && Manager.progressDialog?.isShowing == true) {
        // A visible dialog is reused, so this call's tmpPath gets no cancel listener.
        return
    }
    //创建
    Manager.progressDialog = ProgressCycleDialog(Utils.getApp()).apply {
        // The overlay type lets a dialog built on the application context show outside an
        // activity.
        window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        show()
    }
    Manager.progressDialog?.setOnCancelListener {
        //取消下载
        FileUtils.delete(tmpPath)
        util.isImportUm = false
        util.importFile = null
    }
    //内容
    Manager.progressDialog?.setText(LangKit.getString("cloud_file_status_downloading"))
}
