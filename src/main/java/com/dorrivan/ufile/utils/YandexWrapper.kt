/*
 * Wraps Yandex Disk and login calls around one shared OkHttp client, and adds two bitmap helpers
 * for the profile photo. request builds each call with an OAuth header, and diskUrl builds the
 * Disk API address with a path query. Most methods enqueue the call and leave the reply to a
 * callback class, so they return at once. The three download methods instead run the private
 * download synchronously and differ only in the start and end hooks they pass. Those hooks,
 * progress and the final result are posted to the main dispatcher while the transfer itself stays
 * on the calling thread.
 */
package com.dorrivan.ufile.utils

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.util.Base64
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.SPUtils
import com.dorrivan.lang.kit.LangKit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Every Yandex request: Disk REST API, login info and token revoke. Replies go to the okhttp
 * callbacks; downloads run on the caller's thread.
 */
object YandexWrapper {
    /**
     * The trailing slash lets diskUrl append endpoint names such as "resources/upload" directly.
     */
    private const val DISK_API = "https://cloud-api.yandex.net/v1/disk/"
    private const val LOGIN_INFO = "https://login.yandex.ru/info?format=json"
    private const val REVOKE_TOKEN = "https://oauth.yandex.ru/revoke_token"

    /**
     * One client for every call, so all requests share its connection pool; connect, write and
     * read each time out after 30 seconds.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Returns the builder rather than a Request, so callers can add post or delete before build.
     */
    private fun request(token: String, url: String) =
        Request.Builder().url(url).addHeader("Authorization", "OAuth $token")

    /**
     * HttpUrl encodes each value, so a path holding spaces or "&" stays one parameter; extra pairs
     * follow path in the order given.
     */
    private fun diskUrl(api: String, path: String, vararg params: Pair<String, String>): String {
        val builder = (DISK_API + api).toHttpUrl().newBuilder().addQueryParameter("path", path)
        params.forEach { builder.addQueryParameter(it.first, it.second) }
        return builder.build().toString()
    }

    /**
     * The token goes both in the Authorization header and as the form field access_token of the
     * POST body.
     */
    fun logout(token: String, l: YandexUtil.YandexLoginListener) {
        val body = FormBody.Builder().add("access_token", token).build()
        client.newCall(request(token, REVOKE_TOKEN).post(body).build()).enqueue(LogoutCallback(l))
    }

    fun queryProfileInfo(token: String, l: YandexUtil.YandexLoginListener) {
        client.newCall(request(token, LOGIN_INFO).build()).enqueue(ProfileInfoCallback(l))
    }

    /**
     * The url comes from the caller, but the OAuth header is still attached.
     */
    fun queryProfilePhoto(token: String, url: String, l: YandexUtil.YandexLoginListener) {
        client.newCall(request(token, url).build()).enqueue(ProfilePhotoCallback(l))
    }

    fun queryFilesByAPI(token: String, path: String, l: YandexUtil.YandexFileListener) {
        // Asks for at most 1000 entries; no offset is sent, so this is a single page.
        val url = diskUrl("resources", path, "limit" to "1000")
        client.newCall(request(token, url).build()).enqueue(YandexQueryFilesCallback(l))
    }

    fun getUploadUrlByAPI(token: String, remotePath: String, file: File, yfile: YandexFile, l: YandexUtil.YandexFileListener) {
        // removeSuffix avoids a doubled slash, e.g. "disk:/docs/" with "a.txt" gives path
        // "disk:/docs/a.txt".
        val url = diskUrl("resources/upload", remotePath.removeSuffix("/") + "/" + file.name)
        client.newCall(request(token, url).build()).enqueue(GetUploadUrlCallback(yfile, l, file))
    }

    /**
     * No OAuth header here: the PUT goes to url exactly as given, with a body built over file.
     */
    fun uploadFileByUrl(url: String, file: File, yfile: YandexFile, l: YandexUtil.YandexFileListener) {
        val body = UploadRequestBody("application/octet-stream", file, yfile, l)
        client.newCall(Request.Builder().url(url).put(body).build()).enqueue(UploadFileCallback(yfile, l))
    }

    fun getDownloadUrlByAPI(token: String, yfile: YandexFile, l: YandexUtil.YandexFileListener) {
        val url = diskUrl("resources/download", yfile.info.path)
        client.newCall(request(token, url).build()).enqueue(GetDownloadUrlCallback(yfile, l))
    }

    fun deleteFilesByAPI(token: String, yfile: YandexFile, l: YandexUtil.YandexFileListener) {
        val url = diskUrl("resources", yfile.info.path)
        // delete() makes this an HTTP DELETE on the same resources endpoint that the listing uses.
        client.newCall(request(token, url).delete().build()).enqueue(DeleteFilesCallback(yfile, l))
    }

    /**
     * Empty hooks: a plain download with nothing run at start or end.
     */
    fun downloadFileByUrl(url: String, yfile: YandexFile, l: YandexUtil.YandexFileListener) {
        download(url, yfile, l, {}, {})
    }

    /**
     * The start task receives the tmp path, and the dismiss task runs on both success and failure.
     */
    fun downloadPreFileByUrl(url: String, yfile: YandexFile, l: YandexUtil.YandexFileListener, util: YandexUtil) {
        download(url, yfile, l, { PreFileDownloadTask(it, util).run() }, { PreFileDismissTask().run() })
    }

    fun downloadUmFileByUrl(url: String, yfile: YandexFile, l: YandexUtil.YandexFileListener, util: YandexUtil) {
        download(url, yfile, l, { UmFileDownloadTask(it, util).run() }, { UmFileDismissTask().run() })
    }

    /**
     * Saves to <external>/Yandex/ through a .tmp file, "(n)" added on a name clash; the file id is
     * mapped to the local path in SPUtils. onStart(tmpPath) and onEnd run on the main thread.
     */
    private fun download(url: String, yfile: YandexFile, l: YandexUtil.YandexFileListener,
                         onStart: (String) -> Unit, onEnd: () -> Unit) {
        val dir = PathUtils.getExternalStoragePath() + File.separator + "Yandex" + File.separator
        val name = yfile.info.name
        // Text after the last dot, or "" when there is none; "a.tar.gz" gives "gz".
        val ext = name.substringAfterLast('.', "")
        var path = dir + name
        var i = 1
        // If "photo.jpg" exists, it tries "photo(1).jpg", then "photo(2).jpg"; a name without a
        // dot such as "notes" becomes "notes(1)".
        while (File(path).exists()) {
            path = dir + name.removeSuffix(".$ext") + "(${i++})" + if (ext.isEmpty()) "" else ".$ext"
        }
        val tmpPath = "$path.tmp"
        // The tmp file exists before onStart is posted, so the cancel check in the loop does not
        // fire at once.
        FileUtils.createOrExistsFile(tmpPath)
        // Launched without waiting, so the transfer may begin before onStart has run.
        CoroutineScope(Dispatchers.Main).launch { onStart(tmpPath) }
        try {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("Failed to download file: " + response.message)
                val input = response.body?.byteStream() ?: throw IOException("Response body is null")
                // The floor of 1 keeps the percent division from dividing by zero when fileSize is
                // 0; with 8192 bytes, 4096 read gives 50.
                val size = maxOf(yfile.info.fileSize, 1L)
                FileOutputStream(tmpPath).use { output ->
                    val buffer = ByteArray(8192)
                    var count: Int
                    var total = 0L
                    var lastTime = System.currentTimeMillis()
                    while (input.read(buffer).also { count = it } != -1) {
                        // Checked before each write: a DeleteCompleted status, or a tmp file that
                        // someone removed, ends the download through the catch as a user cancel.
                        if (yfile.status == YandexFileStatus.DeleteCompleted || !FileUtils.isFileExists(tmpPath)) {
                            throw IOException(LangKit.getString("user_cancel_tip"))
                        }
                        output.write(buffer, 0, count)
                        total += count
                        val progress = (100 * total / size).toInt()
                        val now = System.currentTimeMillis()
                        // Reports only after at least one more percent and over 1000 ms since the
                        // last report.
                        if (progress - yfile.progress >= 1 && now - lastTime > 1000) {
                            yfile.progress = progress
                            yfile.currSize = total
                            lastTime = now
                            CoroutineScope(Dispatchers.Main).launch { l.onDownloadProcess(yfile) }
                        }
                    }
                }
            }
            // Runs after both use blocks have closed the streams, so the moved file is fully
            // written.
            if (!FileUtils.move(tmpPath, path)) {
                throw Exception("Failed to save downloaded file")
            }
            yfile.status = YandexFileStatus.DownloadCompleted
            yfile.progress = 100
            yfile.localPath = path
            // Overwrites any earlier path stored for the same id.
            SPUtils.getInstance().put(yfile.info.id, path)
            // onEnd runs before the listener, in the same main-thread coroutine.
            CoroutineScope(Dispatchers.Main).launch {
                onEnd()
                l.onDownloadSuccess(yfile)
            }
        } catch (e: Exception) {
            LogUtils.w("下载失败：", e)
            yfile.errMsg = e.message ?: e.toString()
            yfile.status = YandexFileStatus.DownloadFailed
            CoroutineScope(Dispatchers.Main).launch {
                onEnd()
                l.onDownloadFailed(yfile)
            }
        } finally {
            // After a successful move nothing remains at tmpPath; otherwise this removes the
            // partial file.
            FileUtils.delete(tmpPath)
        }
    }

    /**
     * The shader draws the source unscaled from its top-left corner, so only that diameter-sized
     * square shows in the circle, and the corners stay transparent.
     */
    fun getCircularBitmap(bitmap: Bitmap, diameter: Int): Bitmap {
        val output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint().apply {
            shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            isAntiAlias = true
        }
        val radius = diameter / 2f
        canvas.drawCircle(radius, radius, radius, paint)
        return output
    }

    /**
     * PNG is lossless, so the quality of 100 is ignored; Base64.DEFAULT inserts line breaks into
     * the result.
     */
    fun convertBitmapToBase64(bitmap: Bitmap): String {
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT)
    }
}
