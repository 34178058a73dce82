/*
 * Gives a FragmentActivity access to Google Drive: it builds a Drive client from the last
 * signed-in Google account, lists files, and starts delete, download, preview, import, metadata
 * and upload work on an IO coroutine scope. query() checks sign-in first and only then pages
 * through the Drive listing in the background. Each listed file whose saved local path (kept in
 * SPUtils under its Drive id) still exists is marked as downloaded. The combined list goes to the
 * view model. Listener callbacks are posted on the Main dispatcher. mDriveService stays null until
 * a query() has signed in, and getMetadata reaches Drive only through it.
 */
package com.dorrivan.ufile.utils

import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.FileList
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.vm.GDriveViewModel
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GDriveUtil(
    private val activity: FragmentActivity,
    val gListener: GDriveListener,
    private val gDriveVM: GDriveViewModel
) {
    /**
     * Callbacks raised by this class: querySuccess and queryFail after a listing, and onFail when
     * an upload records an error; all are posted on the Main dispatcher.
     */
    interface GDriveListener {
        fun querySuccess()
        fun queryFail(e: String)
        fun onProgressUpdate(gFile: GDriveFile)
        fun onSuccess(gFile: GDriveFile)
        fun onFail(gFile: GDriveFile)

    }

    /**
     * Background Drive calls run in this IO scope; each listener call hops to Main in its own
     * short-lived scope.
     */
    private val cs = CoroutineScope(Dispatchers.IO)
    /**
     * Null until isLogIn succeeds; every successful isLogIn replaces it with a fresh client bound
     * to the current account.
     */
    var mDriveService: Drive? = null
    /**
     * Maps a Google Workspace mime type to a two-item list: index 0 is a file extension and index
     * 1 is an export mime type, e.g. a spreadsheet maps to ".xlsx" and the OpenXML sheet type.
     */
    val mimeTypeToExtension = mapOf(
        "application/vnd.google-apps.audio" to listOf(".mp3", "audio/mpeg"),
        "application/vnd.google-apps.document" to listOf(
            ".docx",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        ),
        "application/vnd.google-apps.drawing" to listOf(".png", "image/png"),
        "application/vnd.google-apps.form" to listOf(".html", "text/html"),
        "application/vnd.google-apps.jam" to listOf(".jam", "application/vnd.google-apps.jam"),
        "application/vnd.google-apps.mail-layout" to listOf(".eml", "message/rfc822"),
        "application/vnd.google-apps.map" to listOf(
            ".map",
            "application/vnd.google-earth.kml+xml"
        ),
        "application/vnd.google-apps.photo" to listOf(".jpg", "image/jpeg"),
        "application/vnd.google-apps.presentation" to listOf(
            ".pptx",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation"
        ),
        "application/vnd.google-apps.script" to listOf(
            ".js",
            "application/javascript"
        ),
        "application/vnd.google-apps.site" to listOf(".html", "text/html"),
        "application/vnd.google-apps.spreadsheet" to listOf(
            ".xlsx",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        ),
        "application/vnd.google-apps.unknown" to listOf("", ""),
        "application/vnd.google-apps.vid" to listOf(".mp4", "video/mp4"),
        "application/vnd.google-apps.video" to listOf(".mp4", "video/mp4"),
        "application/octet-stream" to listOf(".bin", "application/octet-stream")
    )
    var preGfile: GDriveFile? = null
    var isPreView:Boolean = false
    var isImportUm:Boolean = false
    var importFile: GDriveFile? = null
    /**
     * Returns false when no Google account is signed in; it then empties the view model's list and
     * posts queryFail. Otherwise it builds a Drive client whose credential asks for the full DRIVE
     * scope.
     */
    private fun isLogIn():Boolean {
        LogUtils.w("执行GDrive登录并刷新mDriveService")
        val credential =
            GoogleAccountCredential.usingOAuth2(activity, arrayListOf(DriveScopes.DRIVE))
        val signInAccount = GoogleSignIn.getLastSignedInAccount(activity)
        if (signInAccount == null) {
            LogUtils.a("尚未登录谷歌账户，请重新登录")
            gDriveVM.updateFileList(listOf<GDriveFile>())//清空列表
            CoroutineScope(Dispatchers.Main).launch {
                gListener.queryFail(LangKit.getString("cloud_login_first"))
            }
            return false
        } else {
            LogUtils.d(
                "已登录谷歌账户：已有登录实例：", "id: " + signInAccount.id, "account: " + signInAccount.account,
                "email: " + signInAccount.email, "displayName: " + signInAccount.displayName,
                "photoUrl: " + signInAccount.photoUrl, "familyName: " + signInAccount.familyName,
                "givenName: " + signInAccount.givenName,
                "grantedScopes: " + signInAccount.grantedScopes,
                "account: " + signInAccount.account,
                "isExpired: " + signInAccount.isExpired
            )
        }
        // The credential must carry the signed-in account before the Drive client built from it
        // can authorize requests.
        credential.selectedAccount = signInAccount.account
        mDriveService =
            Drive.Builder(AndroidHttp.newCompatibleTransport(), GsonFactory(), credential).setApplicationName("UFile")
                .build()
        LogUtils.d("mDriveService初始化完成")
        return true
    }

    /**
     * When isLogIn returns false, nothing is launched; the empty list and queryFail have already
     * been issued.
     */
    fun query() {
        if(isLogIn()){
            cs.launch {
                LogUtils.w("启动协程了，准备查询")
                queryTask()
            }
        }

    }

    /**
     * Runs on the IO scope and fetches pages of up to 400 non-trashed items across all drives,
     * newest created first, accumulating them until Drive returns no nextPageToken.
     */
    private fun queryTask() {
        var pageToken: String? = null
        LogUtils.d("Querying for files.")
        var queryfiles = mutableListOf<GDriveFile>()
        try {
            do {
                var result: FileList? = mDriveService?.files()?.list()
                    ?.setPageSize(400)
                    ?.setOrderBy("createdTime  desc") // 按创建时间降序排序
                    ?.setFields("nextPageToken, files(id,name,size,createdTime,mimeType,parents,fullFileExtension,thumbnailLink,imageMediaMetadata,videoMediaMetadata,webContentLink)")
                    ?.setSpaces("drive")
                    ?.setCorpora("allDrives")
                    ?.setQ("trashed=false")//查询未删除的文件
                    ?.setIncludeItemsFromAllDrives(true)
                    ?.setSupportsAllDrives(true)
                    ?.setPageToken(pageToken)
                    ?.execute()
                // Only the first pass has a null token, so the "root" folder is fetched once and
                // placed at index 0. An empty File stands in if the get returns null.
                if(pageToken==null) {
                 val rootFile=   mDriveService?.files()?.get("root")?.execute()?:File()
                    val rootGFile = GDriveFile(rootFile)
                    queryfiles.add(0, rootGFile)
                    LogUtils.w("获取Root文件夹：", rootGFile)
                }
                // The token is taken before the empty check, so the loop continues exactly while
                // Drive reports another page.
                pageToken = result?.nextPageToken
                // A null or empty page at any point clears the view model's list and returns at
                // once. This drops pages already collected and makes no listener call.
                if (result == null || result.isEmpty() || result.files == null) {
                    gDriveVM.updateFileList(listOf<GDriveFile>())
                    return
                }
                var items = result.files.map { GDriveFile(it) }.toMutableList()
                items.forEach {
                    val spUtls = SPUtils.getInstance()
                    // Reads the local path that saveLocalFileId stored under this Drive id; a
                    // missing entry reads as an empty string.
                    val gfilePath = spUtls.getString(it.file.id ?: "")
                    // If the saved file still exists, the item is marked DownloadCompleted.
                    // Otherwise it is Normal, and a non-empty stale entry is removed so later
                    // queries skip it.
                    if (java.io.File(gfilePath).exists()){/*存在Sp文件，并且文件存在*/
                        it.localPath = gfilePath
                        it.status = GDriveFileStatus.DownloadCompleted
                    } else {
                        it.status = GDriveFileStatus.Normal
                        if (gfilePath.isNotEmpty()) SPUtils.getInstance()
                            .remove(it.file.id ?: "")
                    }
                }
                queryfiles.addAll(items)
                LogUtils.w("本次查询的文件和文件夹数量：", items.size)
            } while (pageToken != null)
            // The view model receives the list, root first, only after every page has been read.
            gDriveVM.updateFileList(queryfiles)
            CoroutineScope(Dispatchers.Main).launch {
                gListener.querySuccess()
            }

        } catch (e: IOException) {
            gDriveVM.updateFileList(listOf<GDriveFile>())//清空列表
            LogUtils.a("尝试获取GDrive文件列表失败", e)
            CoroutineScope(Dispatchers.Main).launch {
                gListener.queryFail(e.message ?: e.toString())
            }
            if (e is UserRecoverableAuthIOException) {
                LogUtils.w("UserRecoverableAuthIOException")
            } else if (e is GooglePlayServicesAvailabilityIOException) {
                LogUtils.w("GooglePlayServicesAvailabilityIOException")
            }

        }

    }

    /**
     * Delete, download, preview and import calls below each start their task on the IO scope,
     * passing this instance where the task takes it.
     */
    fun deleteFile(gFile: GDriveFile) {
        cs.launch { GDriveDeleteFile(gFile, this@GDriveUtil).run() }
    }

    fun downloadFile(gFile: GDriveFile) {
        cs.launch {
            downloadFileTask(this@GDriveUtil, gFile)
        }
    }
    fun downloadFilePre(gFile: GDriveFile) {
        cs.launch {
            GDriveDownloadPreTask(gFile, this@GDriveUtil).execute()
        }
    }
    fun downloadFileImportUm(gFile: GDriveFile){
        cs.launch {
            downloadFileImportUmTask(gFile)
        }
    }

    /**
     * Records the downloaded path under the Drive id so the next queryTask marks the file
     * DownloadCompleted; an empty path is not saved.
     */
    fun saveLocalFileId(gFile: GDriveFile) {
        if (gFile.localPath.isNotEmpty()) SPUtils.getInstance().put(gFile.file.id ?: "", gFile.localPath)
    }

    /**
     * Requests only id, name, links, image size and mime type, then logs the link, metadata and
     * width. Nothing is returned or stored, and an IOException is only logged.
     */
    fun getMetadata(gFile: GDriveFile) {
        cs.launch {
            try {
            val file = mDriveService?.files()?.get(gFile.file.id)?.setFields(
                "id, name, webViewLink," +
                        "webContentLink, imageMediaMetadata(width, height), mimeType"
            )
                ?.execute()
            val url = file?.webViewLink
            val mediaMetadata = file?.imageMediaMetadata
            val width = file?.imageMediaMetadata?.width//图片宽度
            LogUtils.w("修复问题", url, mediaMetadata, width)
            } catch (e: IOException) {
                LogUtils.e("获取GDrive文件元数据失败", e)
            }

        }
    }

    /**
     * errMsg starts empty and is handed to uploadFileCoroutine as a shared reference. A non-empty
     * value afterwards means failure, reported as a blank GDriveFile with UploadFailed status;
     * this method makes no callback on success.
     */
    fun uploadFile(filePath: String, currPath: GDriveFile?) {
        val errMsg = Ref.ObjectRef<String>()
        errMsg.element = ""

        // Reports a failed upload to the listener once an error message has been recorded
        fun notify() {
            if (errMsg.element.isNotEmpty()) {
                val newFile = GDriveFile(File()).apply {
                    status = GDriveFileStatus.UploadFailed
                    this.errMsg = errMsg.element
                }
                CoroutineScope(Dispatchers.Main).launch {
                    gListener.onFail(newFile)
                }
            }
        }

        // notify runs in the same coroutine after uploadFileCoroutine returns, so it reads
        // whatever message the upload left behind.
        cs.launch {
            uploadFileCoroutine(filePath, errMsg, currPath)
            notify()
        }


    }

}
