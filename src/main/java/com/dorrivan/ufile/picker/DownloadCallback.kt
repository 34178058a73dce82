/*
 * Streams an OkHttp response body to a local path and updates the list row's status text, first
 * with a percentage and then with a downloaded label. Row updates are launched on the main
 * dispatcher because the callback methods touch the row's views. On success, SPUtils maps the
 * cloud path to the local path. On a stream error, the partially written file is deleted.
 */
package com.dorrivan.ufile.picker

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.oss.OssCloud
import com.dorrivan.ufile.toastByLangKit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class DownloadCallback (private val path : String, private val request : Request, private val data: OssCloud, private val holder: CloudHelper.ItemAdapter.ItemHolder) : Callback {


    override fun onFailure(call: Call, e: IOException) {
        // Removes whatever was written to the local path before the failure.
        FileUtils.delete(path)

        LogUtils.e("下载失败："+e.message)

    }

    override fun onResponse(call: Call, response: Response) {


        // A non-success status only logs. No file is opened, and the row keeps its current status
        // text.
        if (!response.isSuccessful) {
            LogUtils.e("下载失败:${response.code}", request.url)
            return
        }
        var file = File(path)
        var lastTime = System.currentTimeMillis()
        var lastProgress=0
        try {
        response.body!!.byteStream().use { inputStream ->
            FileOutputStream(file).use { fileOutputStream ->
                var len: Int
                var total = 0L
                val buffer = ByteArray(8192)
                while (inputStream.read(buffer).also { len = it } != -1) {
                    fileOutputStream.write(buffer, 0, len)

                    total += len
                    val currentTime = System.currentTimeMillis()
                    // Integer division. For example, 40960 of 1048576 bytes gives 4096000 /
                    // 1048576 = 3. With an unknown length of -1, progress is negative and never
                    // passes the check below.
                    val progress: Int = ((100 * total) / response.body!!.contentLength()).toInt()
                    // Refresh the progress label at most once per second
                    if(progress-lastProgress>=1&&currentTime-lastTime>1000) {
                        CoroutineScope(Dispatchers.Main).launch {
                            LogUtils.w("修复问题", progress)
                            holder.bind.itemStatus.text = "$progress%"
                        }
                        lastProgress=progress
                        lastTime=currentTime

                    }


                }
                fileOutputStream.flush()

            }
        }
        } catch (e: IOException) {
            // Reuses onFailure so the partial file is deleted, then returns before the downloaded
            // label, the SPUtils entry and the toast.
            onFailure(call, e)
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            val string = LangKit.getString("cloud_file_status_downloaded")
            holder.bind.itemStatus.text = string
        }

        LogUtils.e("下载成功")


        // Keyed by cloud path, so FileListCallback can mark this entry downloaded on the next
        // listing while the local file still exists.
        SPUtils.getInstance().put(data.path,path)
        val str=file.name
        "cloud_download_success".toastByLangKit(str)



    }
}
