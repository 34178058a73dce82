/*
 * Turns Yandex Disk API JSON into file lists and drives login, browsing, upload, download and
 * delete through YandexWrapper, with results delivered to two listener interfaces. YandexUtil
 * holds the access token, so setToken or getManagerToken must run first. Without a token,
 * getUserInfo, logout and the two queries do nothing, and getUploadUrl reports a login failure.
 * Work runs in IO coroutines, and failures detected here are posted back on the main dispatcher.
 * The download and delete paths check the file's status before acting.
 */
package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.LogUtils
import org.json.JSONObject
import androidx.activity.result.ActivityResultLauncher
import com.blankj.utilcode.util.SPUtils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.toastByLangKit
import com.yandex.authsdk.YandexAuthLoginOptions
import com.yandex.authsdk.YandexAuthSdk
import com.yandex.authsdk.YandexAuthToken
import com.yandex.authsdk.internal.strategy.LoginType
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * A listing response carries its entries under _embedded.items, and each entry is parsed on its
 * own; any other object is treated as a single resource. Lists with more than one entry are sorted
 * newest first by createdTimeValue, so values 100, 300, 200 become 300, 200, 100. Any exception is
 * logged and yields an empty list, never a partial one.
 */
fun jsonObject2YandexFiles(json: JSONObject): List<FileInfo> {
    try {
        val fileList = mutableListOf<FileInfo>()
        if (json.has("_embedded")) {
            val embedded = json.getJSONObject("_embedded")
            val items = embedded.getJSONArray("items")

            for (i in 0 until items.length()) {
                val item = JSONObject(items.get(i).toString())
                val file = parseYandexItem(item)
                fileList.add(file)
            }
        } else {
            // 这是一个文件信息对象
            val file = parseYandexItem(json)
            fileList.add(file)
        }
        if (fileList.size > 1) {
            // 排序 新前旧后
            fileList.sortByDescending { it.createdTimeValue }
        }
        return fileList
    } catch (e: Exception) {
        LogUtils.e("解析失败", e)
        e.printStackTrace()
        return listOf()
    }
}

/**
 * A null object gives a default FileInfo. optString and optLong give an empty string and 0 for
 * missing keys. path, file (stored as downloadUrl), preview and mime_type are assigned only when
 * present, so FileInfo's own defaults stay otherwise. Only a type of exactly "dir" marks a
 * directory.
 */
fun parseYandexItem(jsonObject: JSONObject?): FileInfo {
    if (jsonObject == null) {
        return FileInfo()
    }

    val fileInfo = FileInfo()
    fileInfo.id = jsonObject.optString("resource_id")
    fileInfo.name = jsonObject.optString("name")
    fileInfo.fileSize = jsonObject.optLong("size")
    fileInfo.createdTime = jsonObject.optString("created")
    fileInfo.modiftTime = jsonObject.optString("modified")
    if (jsonObject.has("path")) {
        fileInfo.path = jsonObject.optString("path")
    }
    if (jsonObject.has("file")) {
        fileInfo.downloadUrl = jsonObject.optString("file")
    }
    fileInfo.isDir = jsonObject.has("type") && jsonObject.optString("type") == "dir"
    if (jsonObject.has("preview")) {
        fileInfo.previewUrl = jsonObject.optString("preview")
    }
    if (jsonObject.has("mime_type")) {
        fileInfo.mimeType = jsonObject.optString("mime_type")
    }
    return fileInfo
}

class YandexUtil(
    private val sdk: YandexAuthSdk,
    private val launcher: ActivityResultLauncher<YandexAuthLoginOptions>,
    private val yFileListener: YandexFileListener,
    private val yLoginListener: YandexLoginListener
) {

    /**
     * Long-lived IO scope for photo, upload, download and delete work; nothing in this class
     * cancels it.
     */
    private val cs = CoroutineScope(Dispatchers.IO)
    /**
     * Holds the latest login or query coroutine. While it is active, both query methods refuse to
     * start, so a pending login also blocks queries.
     */
    private var job: Job? = null
    var importFile: YandexFile? = null
    private val loginOptions = YandexAuthLoginOptions(loginType = LoginType.WEBVIEW)

    private var authToken: YandexAuthToken? = null
    /**
     * Empty means this instance is not logged in; it is filled by setToken or copied by
     * getManagerToken.
     */
    private var Yandextoken: String = ""
    var isPreView: Boolean = false
    var preGfile: YandexFile?=null
    var isImportUm: Boolean =false


    interface YandexLoginListener {
        fun onLoginSuccess(username: String)
        fun onLoginFail(error: String)
        fun onLogoutSuccess()
        fun onLogoutFail(error: String)

        fun onGetUserPhotoSuccess(url: String)
        fun onUserPhotoUpdate(base64png: String)
    }

    /**
     * If CloudManager already records a logged-in account, only a toast naming it is shown.
     * Otherwise the login activity is launched with the web-view login type, and its token reaches
     * this instance through setToken.
     */
    fun login() {
        if (CloudManager.yandexIsLogin.isNotEmpty()){
            toastByLangKit("cloud_login_as",CloudManager.yandexIsLogin)
        }else{
            job = CoroutineScope(Dispatchers.IO).launch {
                LogUtils.w("登录任务开始,正在等待中")
                launcher.launch(loginOptions)
            }
        }
    }

    /**
     * Does nothing without a token, and this method does not clear Yandextoken itself; the outcome
     * goes to the login listener.
     */
    fun logout() {
        if (Yandextoken.isNotEmpty()) {
            YandexWrapper.logout(Yandextoken, yLoginListener)
        }

    }

    fun getUserInfo() {
        if (Yandextoken.isNotEmpty()) {
            YandexWrapper.queryProfileInfo(Yandextoken, yLoginListener)
        }

    }

    /**
     * Unlike getUserInfo, this does not check the token first.
     */
    fun downloadUserPhoto(url: String) {
        cs.launch {
            YandexWrapper.queryProfilePhoto(Yandextoken, url, yLoginListener)
        }
    }

    /**
     * Copies the shared CloudManager token only when CloudManager reports a login; otherwise the
     * current token is kept.
     */
    fun getManagerToken() {
        if (CloudManager.yandexIsLogin.isNotEmpty()) {
            Yandextoken = CloudManager.yandexToken
        }
        LogUtils.w("修复问题")
    }

    /**
     * Stores the token both here and in CloudManager, so other YandexUtil instances can pick it up
     * through getManagerToken.
     */
    fun setToken(token: YandexAuthToken) {
        authToken = token
        Yandextoken = token.value
        CloudManager.yandexToken = Yandextoken
        LogUtils.w("修复问题123132132")
    }

    val token: String
        get() {
        if (Yandextoken.isNotEmpty()) {
            return Yandextoken
        } else {
            return ""
        }
    }

    /**
     * UploadProgressInterceptor calls onUploadProcess from OkHttp's writing thread, while the
     * failure callbacks issued by this class are posted on the main dispatcher.
     */
    interface YandexFileListener {
        fun onQuerySuccess(json: JSONObject)
        fun onQueryFail(error: String)

        fun onUploadSuccess(yfile: YandexFile)
        fun onUploadProcess(yfile: YandexFile)
        fun onUploadFailed(yfile: YandexFile)

        fun onDownloadSuccess(yfile: YandexFile)
        fun onDownloadProcess(yfile: YandexFile)
        fun onDownloadFailed(yfile: YandexFile)

        fun onDeleteSuccess(yfile: YandexFile)
        fun onDeleteFailed(yfile: YandexFile)

        fun onGetDownloadUrlSuccess(yfile: YandexFile)

        fun onGetUploadUrlSuccess(url: String, yfile: YandexFile, filePath: String)


    }

    /**
     * Lists "disk:/". The call is ignored without a token or while a login or query job is active,
     * so a repeated request does not start a parallel query.
     */
    fun queryRoot() {//查询根目录
        if (Yandextoken.isNotEmpty()) {
            if (job?.isActive == true) {
                LogUtils.w("已经有任务再跑了请勿重复操作")
                return
            }
            LogUtils.w("修复问题",1)
            CloudManager.yandexToken
            job = CoroutineScope(Dispatchers.IO).launch {
                LogUtils.w("查询任务开始，请等待")
                YandexWrapper.queryFilesByAPI(Yandextoken, "disk:/",yFileListener)
            }
        }
    }

    /**
     * Checks this instance's token but sends CloudManager's shared one, read before the coroutine
     * starts; the two match after setToken.
     */
    fun queryFilesFromDir(path: String) {
        if (Yandextoken.isNotEmpty()) {
            if (job?.isActive == true) {
                LogUtils.w("已经有任务再跑了请勿重复操作")
                return
            }
            val token = CloudManager.yandexToken
            job = CoroutineScope(Dispatchers.IO).launch {
                LogUtils.w("查询任务开始，请等待")
                YandexWrapper.queryFilesByAPI(token, path, yFileListener)
            }
        }

    }

    /**
     * Checks run in this order, and each failure sets errMsg and UploadFailed and posts
     * onUploadFailed: the path must not be a directory, the file must exist, a directory target
     * must have an id, and the size must be at most 104,857,600 bytes, so a 150 MB file fails.
     * Only then does the status become Uploading and the wrapper request an upload URL in
     * currPath's path. onGetUploadUrlSuccess carries the same url, yfile and filePath arguments
     * that uploadFileByUrl takes.
     */
    fun getUploadUrl(yfile: YandexFile, currPath: YandexFile, filePath: String) {
        if (Yandextoken.isNotEmpty()) {
            cs.launch {
                //检查文件合法性
                var file: File = File(filePath)
                if (file.isDirectory) {
                    yfile.errMsg = "fold can't to upload"
                    yfile.status = YandexFileStatus.UploadFailed
                    LogUtils.e("文件夹不能上传")
                    CoroutineScope(Dispatchers.Main).launch {
                        yFileListener.onUploadFailed(yfile)
                    }
                    return@launch
                }
                if (file.exists().not()) {
                    yfile.errMsg = "file doesn't exist"
                    yfile.status = YandexFileStatus.UploadFailed
                    LogUtils.e("文件不存在")
                    CoroutineScope(Dispatchers.Main).launch {
                        yFileListener.onUploadFailed(yfile)
                    }
                    return@launch
                }

                // The id check applies only when currPath is a directory; a file target skips it.
                if (currPath.info.isDir) {
                    if (currPath.info?.id == null) {
                        yfile.errMsg = "current path is null"
                        yfile.status = YandexFileStatus.UploadFailed
                        LogUtils.w("云盘路径不存在")
                        CoroutineScope(Dispatchers.Main).launch {
                            yFileListener.onUploadFailed(yfile)
                        }
                        return@launch
                    }
                }
                if (file.length() > 100 * 1024 * 1024) {
                    yfile.errMsg = "File is too large"
                    yfile.status = YandexFileStatus.UploadFailed
                    LogUtils.e("文件过大")
                    CoroutineScope(Dispatchers.Main).launch {
                        yFileListener.onUploadFailed(yfile)
                    }
                    return@launch
                }
                LogUtils.w("上传文件：", file, "路径：", filePath, "后缀名：", file.extension)
                yfile.status = YandexFileStatus.Uploading
                YandexWrapper.getUploadUrlByAPI(
                    Yandextoken,
                    currPath.info.path,
                    file,
                    yfile,
                    yFileListener
                )
            }
        } else {
            LogUtils.w("请重新登录")
            CoroutineScope(Dispatchers.Main).launch {
                yLoginListener.onLoginFail(LangKit.getString("cloud_login_first"))
            }
        }
    }

    /**
     * Performs none of getUploadUrl's checks and does not check the token.
     */
    fun uploadFileByUrl(uploadurl: String, yfile: YandexFile, filePath: String) {
        cs.launch {
            var file: File = File(filePath)
            YandexWrapper.uploadFileByUrl(uploadurl, file, yfile, yFileListener)
        }
    }

    /**
     * Refuses files that are uploading or deleting by calling onDownloadFailed, and leaves their
     * status unchanged.
     */
    fun getDownloadUrl(yfile: YandexFile) {
        cs.launch {
            //检查文件状态
            if (yfile.status == YandexFileStatus.Uploading) {
                yfile.errMsg = "file is uploading"
                CoroutineScope(Dispatchers.Main).launch {
                    yFileListener.onDownloadFailed(yfile)
                }
                return@launch
            }
            if (yfile.status == YandexFileStatus.Deleting) {
                yfile.errMsg = "file is deleting"
                CoroutineScope(Dispatchers.Main).launch {
                    yFileListener.onDownloadFailed(yfile)
                }
                return@launch
            }
            //请求downloadUrl
            YandexWrapper.getDownloadUrlByAPI(Yandextoken, yfile, yFileListener)

        }
    }

    /**
     * Uses the same uploading and deleting guards as getDownloadUrl. A file already downloading is
     * skipped silently: only errMsg changes and no callback fires. Otherwise it marks the file
     * Downloading, resets progress to 0 and posts one progress callback so the UI shows 0% before
     * the transfer of info.downloadUrl starts.
     */
    fun downloadFilrByUrl(yfile: YandexFile) {
        cs.launch {
            //检查文件状态
            if (yfile.status == YandexFileStatus.Uploading) {
                yfile.errMsg = "file is uploading"
                CoroutineScope(Dispatchers.Main).launch {
                    yFileListener.onDownloadFailed(yfile)
                }
                return@launch
            }
            if (yfile.status == YandexFileStatus.Deleting) {
                yfile.errMsg = "file is deleting"
                CoroutineScope(Dispatchers.Main).launch {
                    yFileListener.onDownloadFailed(yfile)
                }
                return@launch
            }
            if (yfile.status == YandexFileStatus.Downloading) {
                yfile.errMsg = "file is already download"
                return@launch
            }
            yfile.status = YandexFileStatus.Downloading
            yfile.progress = 0
            CoroutineScope(Dispatchers.Main).launch {
                yFileListener.onDownloadProcess(yfile)
            }
            YandexWrapper.downloadFileByUrl(yfile.info.downloadUrl, yfile, yFileListener)

        }
    }

    /**
     * Uses the same guards and 0% callback as downloadFilrByUrl, but calls downloadPreFileByUrl
     * and passes this instance along.
     */
    fun downloadFilePreByUrl(yfile: YandexFile) {
        cs.launch {
            //检查文件状态
            if (yfile.status == YandexFileStatus.Uploading) {
                yfile.errMsg = "file is uploading"
                CoroutineScope(Dispatchers.Main).launch {
                    yFileListener.onDownloadFailed(yfile)
                }
                return@launch
            }
            if (yfile.status == YandexFileStatus.Deleting) {
                yfile.errMsg = "file is deleting"
                CoroutineScope(Dispatchers.Main).launch {
                    yFileListener.onDownloadFailed(yfile)
                }
                return@launch
            }
            if (yfile.status == YandexFileStatus.Downloading) {
                yfile.errMsg = "file is already download"
                return@launch
            }
            yfile.status = YandexFileStatus.Downloading
            yfile.progress = 0
            CoroutineScope(Dispatchers.Main).launch {
                yFileListener.onDownloadProcess(yfile)
            }
            YandexWrapper.downloadPreFileByUrl(yfile.info.downloadUrl, yfile, yFileListener,this@YandexUtil)

        }
    }

    /**
     * Identical to downloadFilePreByUrl except that the wrapper call is downloadUmFileByUrl.
     */
    fun downloadFileUmByUrl(yfile: YandexFile) {
        cs.launch {
            //检查文件状态
            if (yfile.status == YandexFileStatus.Uploading) {
                yfile.errMsg = "file is uploading"
                CoroutineScope(Dispatchers.Main).launch {
                    yFileListener.onDownloadFailed(yfile)
                }
                return@launch
            }
            if (yfile.status == YandexFileStatus.Deleting) {
                yfile.errMsg = "file is deleting"
                CoroutineScope(Dispatchers.Main).launch {
                    yFileListener.onDownloadFailed(yfile)
                }
                return@launch
            }
            if (yfile.status == YandexFileStatus.Downloading) {
                yfile.errMsg = "file is already download"
                return@launch
            }
            yfile.status = YandexFileStatus.Downloading
            yfile.progress = 0
            CoroutineScope(Dispatchers.Main).launch {
                yFileListener.onDownloadProcess(yfile)
            }
            YandexWrapper.downloadUmFileByUrl(yfile.info.downloadUrl, yfile, yFileListener,this@YandexUtil)

        }
    }



    /**
     * A file that is uploading or downloading is only marked DeleteCompleted locally, and nothing
     * is sent to the API or the listener. Any other file becomes Deleting and is deleted through
     * the wrapper.
     */
    fun deleteFile(yfile: YandexFile) {
        cs.launch {
            if (yfile.status == YandexFileStatus.Uploading) {
                yfile.status = YandexFileStatus.DeleteCompleted
                LogUtils.w("取消正在上传的文件", yfile)
                return@launch
            }
            if (yfile.status == YandexFileStatus.Downloading) {
                yfile.status = YandexFileStatus.DeleteCompleted
                LogUtils.w("取消正在下载的文件", yfile)
                return@launch
            }
            yfile.status = YandexFileStatus.Deleting
            YandexWrapper.deleteFilesByAPI(Yandextoken, yfile, yFileListener)

        }
    }

    /**
     * Wraps each parsed FileInfo and restores its download state from SPUtils, which maps a file
     * id to a local path. If that file exists, the entry becomes DownloadCompleted with localPath
     * set. If not, it becomes Normal and any non-empty stale mapping is removed, so a cached copy
     * deleted from storage loses its entry.
     */
    fun jsonObject2yFiles(json: JSONObject): List<YandexFile> {
        val infos = jsonObject2YandexFiles(json)

        val yFiles = infos.map { YandexFile(it) }.toMutableList()

        yFiles.forEach {
            val spUtils = SPUtils.getInstance()
            val filePath = spUtils.getString(it.info.id ?: "")
            val cacheFile = File(filePath)
            if (cacheFile.exists()) {
                it.localPath = filePath
                it.status = YandexFileStatus.DownloadCompleted
            } else {
                it.status = YandexFileStatus.Normal
                if (filePath.isNotEmpty()) {
                    spUtils.remove(it.info.id?:"")
                }

            }
        }

        return yFiles
    }

    fun getDiskToken(){

    }


}
