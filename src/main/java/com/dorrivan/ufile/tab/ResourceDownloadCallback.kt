package com.dorrivan.ufile.tab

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
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

/**
 * OkHttp callback that writes the response body to path and marks data as Downloading. Once the
 * copy ends, it runs the completion, preview and import steps on the main thread.
 */
class ResourceDownloadCallback(
    private val path: String,
    private val request: Request,
    private val data: OssFile,
    private val helper: ResourceHelper
) : Callback {
    /**
     * Removes the partial file and dismisses the shared progress dialog.
     */
    override fun onFailure(call: Call, e: IOException) {
        FileUtils.delete(path)
        Manager.progressDialog?.dismiss()
        LogUtils.e("下载失败：${e.message}")
    }

    override fun onResponse(call: Call, response: Response) {

        // Only successful responses are written to path.
        if (!response.isSuccessful) {
            LogUtils.e("下载失败:${response.code}", request.url)
            return
        }

        // The status changes only after the server answers successfully.
        data.file_status = OssCloud.FileStatus.Downloading

        val responseBody = response.body!!
        // 下载输入流
        val inputStream: InputStream = responseBody.byteStream()
        val file = File(path)
        // 缓存输出流
        val fos = FileOutputStream(file)
        // 下载主体
        var downloadSize: Long = 0
        // This starts at the current time, so no progress update is posted in the first second.
        var lastDownloadTime = System.currentTimeMillis()
        val totalSize = response.body!!.contentLength()
        var lastUpdate = 0
        try {
        inputStream.use { inputs ->
            fos.use { outs ->
                val bytes = ByteArray(1024 * 8)
                // 循环下载
                var len = 0
                while (inputs.read(bytes).also { len = it } != -1) {
                    // 写入缓存文件
                    outs.write(bytes, 0, len)
                    downloadSize += len.toLong()

                    // For example, 4,000,000 of 10,000,000 bytes gives progress 40.
                    val now = System.currentTimeMillis()
                    // updateUI
                    val progress = (100 * downloadSize / totalSize).toInt()
                    //  数据发生变化 且 时间间隔大于一秒的时候才更新
                    if (progress - lastUpdate >= 1 && now - lastDownloadTime > 1000) {
                        lastUpdate = progress
                        lastDownloadTime = now
                        // onResponse runs on an OkHttp worker thread, so UI progress is posted to
                        // the main thread.
                        CoroutineScope(Dispatchers.Main).launch {
                            FileProgressUpdater(progress, data)(this)
                        }
                    }
                    // 如果文件被删除，终止网络请求
                    if (!FileUtils.isFileExists(path)) {
                        // Deleting the file elsewhere stops the transfer. The next read then fails
                        // instead of returning -1.
                        call.cancel()
                    }
                }

                // Flush before use closes the output stream.
                outs.flush()
            }
        }
        } catch (e: IOException) {
            onFailure(call, e)
            return
        }

        CoroutineScope(Dispatchers.Main).launch {
            FileDownloadFinisher(data, path)(this)
        }
        LogUtils.e("下载成功")
        // Records the remote path mapped to its local copy.
        SPUtils.getInstance().put(data.path, path)
        toastByLangKit("cloud_download_success", file.name)

        // isPreView and isImportUm are one-shot flags. Each is reset before acting, so a later
        // download does not repeat the action.
        CoroutineScope(Dispatchers.Main).launch {
            val cropDstFile = file
            // 文件预览
            if (helper.isPreView) {
                helper.isPreView = false
                // 打开web预览
                val progressDialog = RoundProgressDialog(ActivityUtils.getTopActivity())
                    .setText(LangKit.getString("cloud_file_status_uploading"))
                progressDialog.show()
                // 1. 看下缓存列表有没有
                val link = OPCacheUtils.isInOPCache(data.localpath)
                // 如果有的话直接就打开
                if (link != null) {
                    progressDialog.dismiss()
                    WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(link).toBase64)
                    LogUtils.w("任务成功 更新")
                    // Returning here also skips the import step for this download.
                    return@launch
                } else {
                    // 2. 上传到云盘
                    OssShareManager.createUpload(
                        data.localpath,
                        FilePreviewOpener(data, progressDialog),
                        FileDismissOnError(progressDialog)
                    )
                }
            }


            // 导入
            if (helper.isImportUm) {
                helper.isImportUm = false

                // UMind is launched only when installed; otherwise a toast is shown.
                if (AppUtils.isAppInstalled(PackName.umind)) {
                    LogUtils.w("修复问题", cropDstFile, data)
                    var it = Intent(Intent.ACTION_MAIN)
                    val compontName = ComponentName(PackName.umind, "com.dazzle.whiteboard.ui.UMindMainActivity")
                    it.apply {
                        val bundle = Bundle()
                        component = compontName
                        addCategory(Intent.CATEGORY_LAUNCHER)
                        // NEW_TASK lets the start work from a non-Activity context.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        bundle.apply {
                            // 当前的文件路径
                            putString(
                                "insert_online_support_file",
                                this@ResourceDownloadCallback.data.localpath
                            )
                            // 缓存中的预览链接
                            putString("insert_online_support_file_cache",
                                OPCacheUtils.isInOPCache(this@ResourceDownloadCallback.data.localpath)
                            )
                        }
                        // The cached preview link may be null when the file has not been uploaded
                        // yet.
                        putExtras(bundle)
                    }

                    ActivityUtils.startActivity(it)
                } else {
                    ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.")
                }

            }
        }

    }
}
