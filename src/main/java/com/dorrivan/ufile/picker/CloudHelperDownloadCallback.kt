/*
 * Streams an OkHttp download for one cloud item into a local file and pushes throttled progress
 * and status changes to the CloudHelper adapter on the main thread. After a complete copy it
 * records the local path. It then runs any one-shot follow-up that CloudHelper has flagged: a web
 * preview through a cached or freshly uploaded link, or handing the file to another installed app.
 * Failures delete the partial file and dismiss PickerManager's progress dialog.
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response

class CloudHelperDownloadCallback(
    private val path: String,
    private val request: Request,
    private val data: OssCloud,
    private val helper: CloudHelper
) : okhttp3.Callback {

    /**
     * This is also called from onResponse when copying the body fails, so a partial file is
     * removed on either path; the item status is not changed here.
     */
    override fun onFailure(call: Call, e: IOException) {
        FileUtils.delete(path)
        PickerManager.progressDialog?.dismiss()
        LogUtils.e("下载失败：" + e.message)
    }

    override fun onResponse(call: Call, response: Response) {
        if (!response.isSuccessful) {
            LogUtils.e("下载失败:" + response.code, request.url)
            PickerManager.progressDialog?.dismiss()
            return
        }
        // The earlier status is kept so a failed copy can put the item back in that state instead
        // of leaving it marked as downloading.
        val previousStatus = data.file_status
        data.file_status = OssCloud.FileStatus.Downloading

        response.body!!.let {

            val inputStream = it.byteStream()
            val file = File(path)
            val outputStream = FileOutputStream(file)
            var lastUpdateTime = System.currentTimeMillis()

            try {
            inputStream.use { input ->
                outputStream.use { output ->
                    val buffer = ByteArray(8192)
                    var bytesWritten = 0L
                    var lastProgress = 0


                    val contentLength = it.contentLength()

                    while (true) {
                        val bytesRead = input.read(buffer)
                        if (bytesRead == -1) break
                        output.write(buffer, 0, bytesRead)
                        bytesWritten += bytesRead

                        //下载进度展示set
                        val currentTime = System.currentTimeMillis()
                        // This is the percent of the body written so far; for example, 2,500,000
                        // of 10,000,000 bytes gives 25.
                        val progress = (100 * bytesWritten / contentLength).toInt()

                        // Progress is pushed only when it has risen by at least one point and more
                        // than a second has passed since the last push, which limits main-thread
                        // updates to about one per second.
                        if (progress - lastProgress >= 1 && currentTime - lastUpdateTime > 1000) {

                            // Adapter changes must run on the main thread, not on the OkHttp
                            // callback thread this loop runs on, and the row index is looked up
                            // with indexOf at the time of each update.
                            CoroutineScope(Dispatchers.Main).launch {
                                LogUtils.w("修复问题", progress)
                                data.process = progress.toString()
                                helper.adapter.notifyItemChanged(helper.adapter.datas.indexOf(data))
                            }

                            lastProgress = progress
                            lastUpdateTime = currentTime
                        }

                        if (!FileUtils.isFileExists(path)) {
                            call.cancel()
                        }
                    }

                    output.flush()
                }
            }
            } catch (e: IOException) {
                // Restores the status saved before the copy and refreshes the row, then reuses
                // onFailure to delete the partial file and dismiss the dialog.
                data.file_status = previousStatus
                CoroutineScope(Dispatchers.Main).launch {
                    helper.adapter.notifyItemChanged(helper.adapter.datas.indexOf(data))
                }
                onFailure(call, e)
                return
            }

            // Status and local path are set on the main thread in the same block as the row
            // refresh, so the row is rebound only after both fields have changed.
            CoroutineScope(Dispatchers.Main).launch {
                data.file_status = OssCloud.FileStatus.Downloaded
                data.localpath = path
                PickerManager.progressDialog?.dismiss()
                helper.adapter.notifyItemChanged(helper.adapter.datas.indexOf(data))

            }
            LogUtils.e("下载成功")

            // Maps the item's remote path to the downloaded file in SharedPreferences.
            SPUtils.getInstance().put(data.path, path)

            toastByLangKit("cloud_download_success", file.name)

            CoroutineScope(Dispatchers.Main).launch {
                // Each follow-up is a one-shot flag on CloudHelper that is cleared before it acts,
                // so a later download does not repeat it.
                if (helper.isPreView) {
                    helper.isPreView = false
                    var wappedPreviewUrl: String?
                    val dialog = RoundProgressDialog(ActivityUtils.getTopActivity())
                        .setText(LangKit.getString("cloud_file_status_uploading"))
                    dialog.show()
                    // A cached preview link for this local file opens the web view at once, and
                    // its return@launch also skips the import branch below.
                    OPCacheUtils.isInOPCache(data.localpath).apply {
                        wappedPreviewUrl = this
                        if (this != null) {
                            dialog.dismiss()
                            WebViewHelper(ActivityUtils.getTopActivity()).openUrl(
                                GetPreviewUrl(wappedPreviewUrl!!).toBase64
                            )
                            LogUtils.w("任务成功 更新")
                            return@launch
                        }
                    }

                    // Without a cached link, the file is uploaded and the returned link is cached
                    // for next time and then opened; the dialog closes on either outcome.
                    OssShareManager.createUpload(data.localpath, {
                        LogUtils.w("上传后的文件链接：", it)
                        OPCacheUtils.insertOPCache(data.localpath, it)
                        WebViewHelper(ActivityUtils.getTopActivity()).openUrl(
                            GetPreviewUrl(it).toBase64
                        )
                        dialog.dismiss()
                    }, { dialog.dismiss() })
                }

                if (helper.isImportUm) {
                    helper.isImportUm = false
                    if (AppUtils.isAppInstalled(PackName.umind)) {
                        LogUtils.w("修复问题", file, data)
                        val intent =
                            Intent(Intent.ACTION_MAIN).setComponent(
                                ComponentName(
                                    PackName.umind,
                                    "com.dazzle.whiteboard.ui.UMindMainActivity"
                                )
                            )
                        val bundle = Bundle()
                        intent.addCategory(Intent.CATEGORY_LAUNCHER)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        // The receiving app gets the local path and the cached preview link, and
                        // that link may be null when none is cached.
                        bundle.putString("insert_online_support_file", data.localpath)
                        bundle.putString(
                            "insert_online_support_file_cache",
                            OPCacheUtils.isInOPCache(data.localpath)
                        )
                        intent.putExtras(bundle)
                        ActivityUtils.startActivity(intent)
                        AppUtils.exitApp()
                    } else {
                        ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.")
                    }
                }
            }
        }
    }
}
