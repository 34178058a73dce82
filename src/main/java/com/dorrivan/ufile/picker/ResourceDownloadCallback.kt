/*
 * Handles the OkHttp response for downloading one OssFile to a local path. The body is streamed to
 * disk, and progress updates are throttled. Afterwards the main thread marks the download finished
 * and, depending on flags in ResourceHelper, opens a web preview or hands the file to another app.
 * A transport failure or an I/O error while streaming deletes the partial file and dismisses the
 * shared progress dialog. isPreView and isImportUm are read and cleared here, so each flag
 * triggers one follow-up per download.
 */
package com.dorrivan.ufile.picker

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.Manager
import com.dorrivan.ufile.dialog.RoundProgressDialog
import com.dorrivan.ufile.oss.OssCloud
import com.dorrivan.ufile.oss.OssShareManager
import com.dorrivan.ufile.toastByLangKit
import com.dorrivan.ufile.utils.GetPreviewUrl
import com.dorrivan.ufile.utils.OPCacheUtils
import com.dorrivan.ufile.utils.OssFile
import com.dorrivan.ufile.utils.PackName
import com.dorrivan.ufile.utils.WebViewHelper
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

class ResourceDownloadCallback(
    private val path: String,
    private val request: Request,
    private val data: OssFile,
    private val helper: ResourceHelper
) : Callback {

    /**
     * OkHttp calls this on a transport failure, and it is reused below for streaming errors.
     * Deleting the path discards any partly written file.
     */
    override fun onFailure(call: Call, e: IOException) {
        FileUtils.delete(path)
        Manager.progressDialog?.dismiss()
        LogUtils.e("下载失败：${e.message}")
    }

    override fun onResponse(call: Call, response: Response) {
        // A non-2xx response only logs the code and URL. The file status stays unchanged and
        // nothing is written.
        if (!response.isSuccessful) {
            LogUtils.e("下载失败:${response.code}", request.url)
            return
        }
        data.file_status = OssCloud.FileStatus.Downloading
        try {
        response.body!!.byteStream().use { input ->
            File(path).outputStream().use { os ->
                val maxLength = response.body!!.contentLength()
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                var totalBytesRead = 0L
                var lastProgress = 0
                var lastTime = System.currentTimeMillis()

                while (true) {
                    val bytesRead = input.read(buffer)
                    if (bytesRead == -1) {
                        break
                    }

                    os.write(buffer, 0, bytesRead)
                    totalBytesRead += bytesRead

                    val currentTime = System.currentTimeMillis()
                    // Percentage of the announced length read so far. For example, 3,000 of 10,000
                    // bytes gives 30.
                    val progress = (100 * totalBytesRead / maxLength).toInt()
                    // Progress is posted only after it has advanced at least one percent and more
                    // than a second has passed since the last post, so a fast download sends few
                    // UI updates.
                    if (progress - lastProgress >= 1 && currentTime - lastTime > 1000) {
                        CoroutineScope(Dispatchers.Main).launch {
                            updateDownloadProgress(progress, data)
                        }
                        lastProgress = progress
                        lastTime = currentTime
                    }

                    // Stop the download when the target file has been removed meanwhile
                    if (!FileUtils.isFileExists(path)) {
                        call.cancel()
                    }
                }

                os.flush()
            }
        }
        } catch (e: IOException) {
            // Streaming errors take the failure path, so the partial file is removed and the
            // dialog closed, and every success step below is skipped.
            onFailure(call, e)
            return
        }

        //下载完毕
        CoroutineScope(Dispatchers.Main).launch {
            // Launched on Dispatchers.Main so that UI work moves off the thread this callback runs
            // on.
            finishDownload(data, path)
        }

        LogUtils.e("下载成功")
        // Stores the local path under the remote path as key, which links this remote file to its
        // downloaded copy.
        SPUtils.getInstance().put(data.path, path)
        val file = File(path)
        toastByLangKit("cloud_download_success", file.name)
        CoroutineScope(Dispatchers.Main).launch {
            // The flag is cleared before any work starts, so it applies only to this download.
            if (helper.isPreView) {
                helper.isPreView = false
                val context = ActivityUtils.getTopActivity()
                val progress = RoundProgressDialog(context).setText(LangKit.getString("cloud_file_status_uploading"))
                progress.show()
                // If the local file already has a cached link, the preview opens straight from it
                // and no upload happens.
                val link = OPCacheUtils.isInOPCache(data.localpath)
                if (null != link) {
                    progress.dismiss()
                    WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(link).toBase64)
                    LogUtils.w("任务成功 更新")
                    return@launch
                }
                // Otherwise the local file is uploaded, with preview and error handlers built
                // around the same progress dialog.
                OssShareManager.createUpload(data.localpath, DownloadFilePreviewHandler(data, progress), DownloadFileErrorHandler(progress))
            }
            if (helper.isImportUm) {
                helper.isImportUm = false
                // The import flag is also one-shot. Without the target package installed, only a
                // toast is shown.
                if (!AppUtils.isAppInstalled(PackName.umind)) {
                    ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.")
                } else {
                    LogUtils.w("修复问题", file, data)
                    // Starts the target app's launcher activity in a new task, passing the local
                    // path and the cached link, which may be null, as extras.
                    val intent = Intent(Intent.ACTION_MAIN)
                    val cn = ComponentName(PackName.umind, "com.dazzle.whiteboard.ui.UMindMainActivity")
                    intent.component = cn
                    val bundle = Bundle()
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    bundle.putString("insert_online_support_file",data.localpath)
                    bundle.putString("insert_online_support_file_cache",OPCacheUtils.isInOPCache(data.localpath))
                    intent.putExtras(bundle)
                    ActivityUtils.startActivity(intent)
                }
            }
        }

    }
}
