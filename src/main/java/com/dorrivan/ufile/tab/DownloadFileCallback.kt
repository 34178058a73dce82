package com.dorrivan.ufile.tab

import android.content.ComponentName
import android.content.Context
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
 * Streams one response body to path, then updates data and the list row on the main thread.
 */
class DownloadFileCallback(private val path: String, private val request: Request, private val data: OssCloud, private val helper: CloudHelper) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        // Download failed
        FileUtils.delete(path)
        Manager.progressDialog?.dismiss()
        LogUtils.e("下载失败：" + e.message)
    }

    override fun onResponse(call: Call, response: Response) {
        // Returns before the file at path is opened, so a failed status never creates it.
        if (!response.isSuccessful) {
            LogUtils.e("下载失败:" + response.code, request.url)
            Manager.progressDialog?.dismiss()
            return
        }
        // Set on OkHttp's callback thread, not the main thread.
        val previousStatus = data.file_status
        data.file_status = OssCloud.FileStatus.Downloading
        val inputStream: InputStream = response.body!!.byteStream()
        val file = File(path)
        val outputStream = FileOutputStream(file)
        val buffer = ByteArray(8 * 1024)
        var bytesRead: Int
        var bytesWritten = 0L
        var progress = 0
        var preTime = System.currentTimeMillis()
        val fileSize = response.body!!.contentLength()
        try {
        inputStream.use {
            outputStream.use {
                while (true) {
                    bytesRead = inputStream.read(buffer)
                    if (bytesRead == -1) break
                    outputStream.write(buffer, 0, bytesRead)
                    bytesWritten += bytesRead

                    val currTime = System.currentTimeMillis();
                    // Whole percent, for example 3,000,000 of 12,000,000 bytes gives 25.
                    val curment = (bytesWritten * 100 / fileSize).toInt()
                    // Limits row updates to at most one per second, and only when the percent has
                    // grown by at least one.
                    if (curment - progress >= 1 && currTime - preTime > 1000) {
                        // The adapter is only touched on the main thread; curment is a val, so
                        // each post keeps its own value.
                        CoroutineScope(Dispatchers.Main).launch {
                            LogUtils.w("修复问题", curment)
                            data.process = curment.toString()
                            helper.adapter.notifyItemChanged(helper.adapter.datas.indexOf(data))
                        }
                        progress = curment
                        preTime = currTime
                    }
                    //取消下载
                    if (!FileUtils.isFileExists(path)) {
                        call.cancel()
                    }
                }
                outputStream.flush()
            }
        }
        } catch (e: IOException) {
            data.file_status = previousStatus
            CoroutineScope(Dispatchers.Main).launch {
                helper.adapter.notifyItemChanged(helper.adapter.datas.indexOf(data))
            }
            onFailure(call, e)
            return
        }

        CoroutineScope(Dispatchers.Main).launch {
            data.file_status = OssCloud.FileStatus.Downloaded
            data.localpath = path
            Manager.progressDialog?.dismiss();
            helper.adapter.notifyItemChanged(helper.adapter.datas.indexOf(data))
        }


        LogUtils.e("下载成功")
        // Stores the local copy under the remote path in SharedPreferences.
        SPUtils.getInstance().put(data.path, path)
        toastByLangKit("cloud_download_success", file.name)


        // isPreView and isImportUm are one-shot requests, cleared before they are acted on.
        CoroutineScope(Dispatchers.Main).launch {
            if (helper.isPreView) {
                helper.isPreView = false
                val context: Context = ActivityUtils.getTopActivity()
                val prograss = RoundProgressDialog(context).setText(LangKit.getString("cloud_file_status_uploading"))
                prograss.show()
                //获取当前文件是否在缓存
                val inOPCache = OPCacheUtils.isInOPCache(data.localpath)
                if (inOPCache != null) {
                    prograss.dismiss()
                    WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(inOPCache).toBase64)
                    LogUtils.w("任务成功 更新")
                    return@launch
                }

                // Uploads the file, caches the returned link by local path, then opens the
                // preview.
                OssShareManager.createUpload(data.localpath, { newData: String ->
                    LogUtils.w("上传后的文件链接：", newData)
                    //缓存文件
                    OPCacheUtils.insertOPCache(data.localpath, newData)
                    WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(newData).toBase64)
                    prograss.dismiss()
                }, {
                    prograss.dismiss()
                }
                )
            }

            if (helper.isImportUm) {
                helper.isImportUm = false
                if (AppUtils.isAppInstalled(PackName.umind)) {
                    LogUtils.w("修复问题", file, data)
                    val intent = Intent(Intent.ACTION_MAIN)
                    val comp = ComponentName(PackName.umind, "com.dazzle.whiteboard.ui.UMindMainActivity")
                    intent.component = comp
                    val bundle = Bundle()
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    // The activity is started in a new task.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    bundle.putString("insert_online_support_file", data.localpath)
                    // Holds the cached preview link, or null when there is none.
                    bundle.putString("insert_online_support_file_cache", OPCacheUtils.isInOPCache(data.localpath))
                    intent.putExtras(bundle)
                    ActivityUtils.startActivity(intent)
                } else {
                    ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.")
                }
            }
        }


    }
}
