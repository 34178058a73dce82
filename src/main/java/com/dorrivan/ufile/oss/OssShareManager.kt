/*
 * Coordinates file sharing. createShare uploads a file through OssShareKit, then asks the server
 * through ApiRetrofit for a share with the chosen lifetime. It records the path in tasks,
 * failTasks or successTasks, and closes Manager.progressDialog on failure or just before the
 * result dialog appears. createUpload is a separate path for preview uploads that caps the file
 * size and passes only the URL to its callbacks. The dialog helpers build centered, dimmed dialogs
 * on the top activity for share options, share results and delete confirmation.
 */
package com.dorrivan.ufile.oss

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.labapposs.DorrivanOSS
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.Manager
import com.dorrivan.ufile.R
import com.dorrivan.ufile.dialog.ConfirmDialog
import com.dorrivan.ufile.net.ApiRetrofit
import com.dorrivan.ufile.net.AbsCall
import com.dorrivan.ufile.toastByLangKit
import java.io.File

object OssShareManager {
    /**
     * Holds the paths for which createShare has started an upload.
     */
    val tasks = HashSet<String>()
    /**
     * Holds the paths whose upload or share request failed; a retry call clears the entry before
     * trying again.
     */
    val failTasks = HashSet<String>()
    /**
     * Maps a path to the OssShare object the server returned when the share succeeded.
     */
    val successTasks = HashMap<String, Any>()
    data class TaskOssShare(val name: String, val path: String, var ok: Boolean = false, var run: Boolean = false)
    var sharedismiss: (() -> Unit)? = null
    fun setsharedismissListener(listener: () -> Unit) {
        sharedismiss = listener
    }
    var shareshow: (() -> Unit)? = null
    fun setshareshowListener(listener: () -> Unit) {
        shareshow = listener
    }
    /**
     * time is the share lifetime in seconds as passed from OssShareDialog. A missing file stops
     * here with a toast and reaches no callback.
     */
    fun createShare(path: String, time: Long, retry: Boolean = false) {
        if (!FileUtils.isFileExists(path)) {
            "share_file_not_exist".toastByLangKit()
            return
        }

        // Only a retry clears an earlier failure for this path.
        if (retry) {
            if (failTasks.contains(path)) {
                failTasks.remove(path)
            }

        }
        tasks.add(path)
        val file = File(path)
        // The share request is sent only after the upload succeeds, because it needs the stored
        // file's URL, relative path and etag.
        OssShareKit.doUpload(path, object : DorrivanOSS.OnUploadFileCall {
            override fun onSuccess(etag: String, url: String, relativePath: String) {
                //上传结束
                //再请求分享
                ApiRetrofit.appApi.share(
                    url,
                    FileUtils.getFileName(file),
                    file.length(),
                    FileUtils.getFileExtension(file),
                    relativePath,
                    etag,
                    time
                ).enqueue(object : AbsCall<OssShare>() {
                    // The result dialog dismisses the progress dialog before it shows itself.
                    override fun onSuccess(data: OssShare) {
                        successTasks[path] = data
                        LogUtils.a("分享成功", data)
                        doShareResultDialog(data)
                    }

                    // Both failure branches mark the path as failed and close the progress dialog
                    // opened by OssShareDialog, so the overlay does not stay up.
                    override fun onFail(code: Int, msg: String) {
                        failTasks.add(path)
                        "share_failed".toastByLangKit()
                        LogUtils.a("分享失败", code, msg)
                        Manager.progressDialog?.dismiss()
                    }
                })
            }

            override fun onFailure(e: Exception) {
                failTasks.add(path)
                e.printStackTrace()
                "share_upload_failed".toastByLangKit()
                LogUtils.a("上传失败", e)
                Manager.progressDialog?.dismiss()
            }
        })
    }

    /**
     * Unlike the size check below, a missing file returns without calling either callback.
     */
    fun createUpload(path: String, successCall: (String) -> Unit, errorCall: (Exception) -> Unit) {
        if (!FileUtils.isFileExists(path)) {
            "share_file_not_exist".toastByLangKit()
            return
        }

        val file = File(path)
        // The limit is 100 MiB, which is 104857600 bytes; a larger file shows a toast and goes to
        // errorCall instead of being uploaded.
        if (file.length() > 100 * 1024 * 1024) {
            "share_file_too_big".toastByLangKit()
            errorCall(Exception("file too big"))
            return
        }
        OssShareKit.doUploadTemp(path, object : DorrivanOSS.OnUploadFileCall {
            override fun onSuccess(etag: String, url: String, relativePath: String) {
                //上传结束
                LogUtils.w("上传成功:", etag, url, relativePath)
                // Only the URL reaches the caller; the etag and relative path are just logged.
                successCall(url)
            }

            override fun onFailure(e: Exception) {
                e.printStackTrace()
                "share_upload_failed".toastByLangKit()
                LogUtils.a("上传失败", e)
                errorCall(e)
            }
        })
    }

    private fun gemTask(path: String): TaskOssShare {
        return TaskOssShare(FileUtils.getFileName(path), path)
    }

    /**
     * Anchors to the current top activity. The transparent background, wrap-content size and 0.8
     * dim let the dialog's own layout draw its frame.
     */
    fun doShareDialog(path: String) {
        OssShareDialog(path,ActivityUtils.getTopActivity() , R.style.FloatingDialog).apply {
            window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window?.setBackgroundDrawable(ColorDrawable(0x00000000))
            val lp = WindowManager.LayoutParams()
            lp.gravity = Gravity.CENTER
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.dimAmount = 0.8f
            window?.attributes = lp
            show()
        }
    }

    fun doShareResultDialog(ossShare: OssShare) {
        OssShareResultDialog(ossShare, ActivityUtils.getTopActivity(), R.style.FloatingDialog).apply {
            window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window?.setBackgroundDrawable(ColorDrawable(0x00000000))
            val lp = WindowManager.LayoutParams()
            lp.gravity = Gravity.CENTER
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.dimAmount = 0.8f
            window?.attributes = lp
            if (Manager.progressDialog != null) {
                Manager.progressDialog?.dismiss()
            }
            show()
            // The listener fires after show(), so the result dialog is already on screen when it
            // runs.
            shareshow?.invoke()
        }
    }

    /**
     * f is stored as the confirm action, and the title, message and button texts come from LangKit
     * keys.
     */
    fun showOssDelDialog(f: () -> Unit) {
        ConfirmDialog(ActivityUtils.getTopActivity()).apply {
            fConfirm = f
            cShow(
                LangKit.getString("cshow_title_tip"),
                LangKit.getString("cshow_msg_delete_confirm"),
                LangKit.getString("confirm"),
                LangKit.getString("cancel")
            )
        }

    }
}
