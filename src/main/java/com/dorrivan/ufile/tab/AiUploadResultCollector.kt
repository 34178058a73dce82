/*
 * Hands a successful upload's file id to the assistant app. It scans the running services for the
 * assistant server class. If the server is found, it sends the id by broadcast. Otherwise it
 * starts the assistant's main activity if that app is installed, or shows a toast saying it is
 * missing.
 */
package com.dorrivan.ufile.tab

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.ufile.dialog.RoundProgressDialog
import com.dorrivan.ufile.oss.FileResponse
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref
import java.io.File

internal class AiUploadResultCollector(
    private val isRunning: Ref.BooleanRef,
    private val file: File,
    private val dialog: RoundProgressDialog
) : FlowCollector<FileResponse> {

    override suspend fun emit(response: FileResponse) {
        ToastUtils.showShort("Upload Success")
        val activityManager = Utils.getApp().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Int.MAX_VALUE asks for every running service the system will report.
        val runningServices = activityManager.getRunningServices(Int.MAX_VALUE)
        for (runningServiceInfo in runningServices) {
            val runningServicesName = runningServiceInfo.service.className
            if (runningServicesName == "com.daisyos.aiassistant.server.AiAssistantServer") {
                // The flag is only ever set to true, never cleared. A caller that passes in a ref
                // already holding true always gets the broadcast path.
                isRunning.element = true
                LogUtils.w("修复问题", "123")
            }
        }
        // Assistant service not running: launch its activity; otherwise hand the file id over by broadcast
        if (!isRunning.element) {
            if (AppUtils.isAppInstalled("com.daisyos.aiassistant")) {
                val intent = Intent().apply {
                    setClassName("com.daisyos.aiassistant", "com.daisyos.aiassistant.MainActivity")
                    // The extra named "filepath" carries the server-side id, not a local path.
                    putExtra("filepath", response.id)
                }
                ActivityUtils.startActivity(intent)
                LogUtils.w("修复问题", "123", file.path, file.absolutePath)
            } else {
                ToastUtils.showShort("AI Assistant have not installed, Please install it on AppStore first.")
            }
        } else {
            val intent = Intent()
            intent.action = "com.dorrivan.AiAssistant.Analysis"
            intent.putExtra("filepath", response.id)
            Utils.getApp().sendBroadcast(intent)
            LogUtils.w("修复问题", "123", file.path, file.absolutePath)
        }

        // Reached after all three branches, including the not-installed toast, so the dialog
        // always closes on success.
        dialog.dismiss()
    }
}
