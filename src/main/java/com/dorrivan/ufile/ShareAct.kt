/*
 * Receives a file sent to the app, shows a shared progress dialog as an overlay window, and passes
 * the file's path to OssShareManager.createShare. It also registers a dismiss listener that closes
 * this activity and exits the app. The file comes from intent.data, or from the first clipData
 * item when data is null. If the path derived from the URI does not exist, UriUtils.uri2File
 * supplies a file, which is first renamed inside its own folder to the URI's file name.
 */
package com.dorrivan.ufile

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.UriUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.base.BaseBindAct
import com.dorrivan.ufile.base.EmptyVM
import com.dorrivan.ufile.databinding.ActShareBinding
import com.dorrivan.ufile.dialog.ProgressCycleDialog
import com.dorrivan.ufile.oss.OssShareManager
import java.io.File

class ShareAct:BaseBindAct<EmptyVM,ActShareBinding>() {
    override fun msg(code: Int, msg: String) {

    }

    override fun init(savedInstanceState: Bundle?) {
        bind.fullscreen.isClickable = true
    }

    override fun destroyView() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LogUtils.w("修复问题","123")
        // Manager.progressDialog is shared state, and a new dialog is made only when none exists
        // or the stored one is hidden, so repeated shares do not stack dialogs.
        val progressDialog = Manager.progressDialog
        if(progressDialog == null || !progressDialog.isShowing){
            // The dialog is built on the application context with an overlay window type, so it
            // does not depend on this activity's window; this window type needs the
            // draw-over-other-apps permission to be granted.
            val content = ProgressCycleDialog(Utils.getApp())
            content.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)

            content.show()
            Manager.progressDialog = content
            Manager.progressDialog?.setText(LangKit.getString("Sharing"))
        }
        when {
            // Only ACTION_SEND is handled; for any other action nothing runs after the dialog is
            // shown.
            intent.action == Intent.ACTION_SEND -> {
                // 处理分享事件
                val uri = intent.data
                if(uri != null){
                    val fileName = uri.toFileName()
                    val filePath = uri.toFilePath()
                    if(File(filePath).exists()){
                        // The second argument is 7*24*60*60 = 604800.
                        OssShareManager.createShare(filePath, 7*24*60*60L)
                        OssShareManager.setsharedismissListener {
                            close()
                        }
                        // Returning here keeps the clipData branch below from creating a second
                        // share for the same intent.
                        return
                    }else{
                        val file = UriUtils.uri2File(uri)
                        val f2 = renameTarget(file, fileName)
                        file.renameTo(f2)

                        OssShareManager.createShare(f2.path, 7*24*60*60L)
                        OssShareManager.setsharedismissListener {
                            close()
                        }
                        return
                    }

                }
                val clipData = intent.clipData
                if(clipData != null && clipData.itemCount > 0){
                    // Only the first clip item is used, and any further items are ignored.
                    val uri = clipData.getItemAt(0).uri
                    val fileName = uri.toFileName()
                    val filePath = uri.toFilePath()
                    if(File(filePath).exists()){

                        OssShareManager.createShare(filePath, 7*24*60*60L)
                        OssShareManager.setsharedismissListener {
                            close()
                        }
                        return
                    }else{
                        val file = UriUtils.uri2File(uri)
                        val f2 = renameTarget(file, fileName)
                        file.renameTo(f2)

                        OssShareManager.createShare(f2.path, 7*24*60*60L)
                        OssShareManager.setsharedismissListener {
                            close()
                        }
                    }
                }

            }
        }


    }

    fun close(){
        LogUtils.w("修复问题","您好")

        finish()
        // finish alone would end only this activity, while exitApp also closes the rest of the
        // app.
        AppUtils.exitApp()
    }

    /**
     * File(fileName).name strips directory parts, so "../x.pdf" becomes "x.pdf". The canonical
     * parent check keeps the target in the original folder: a name of ".." resolves outside it, so
     * the original file is returned and no rename to a new place happens.
     */
    private fun renameTarget(file: File, fileName: String): File {
        val target = File(file.parent, File(fileName).name)
        return if (target.canonicalFile.parentFile == file.canonicalFile.parentFile) target else file
    }



}
