/*
 * Runs a Google Drive tab. init wires the tab's views, and this class also handles login results
 * from GoogleLoginUtil and delete, upload and download progress from GDriveUtil. A query through
 * gDriveUtil ends in gDriveVM.fileList, whose observer saves each item's local id and passes the
 * list to InitListCallback. setPathList fixes the root folder and feeds the breadcrumb.
 * ItemAdapter groups the flat listing by parent folder id and shows the children of currPath.
 * PathAdapter walks parent ids up from currPath to rootPath to build the breadcrumb. Both adapters
 * and all callbacks share currPath, rootPath and currentFile, and init has to run before any
 * method that touches the bound views or utilities, because those are lateinit fields.
 */
package com.dorrivan.ufile.tab

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.format.DateUtils
import android.text.format.Formatter
import android.util.Base64
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.children
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.R
import com.dorrivan.ufile.Manager
import com.dorrivan.ufile.databinding.ItemCardGdriveBinding
import com.dorrivan.ufile.databinding.ItemSubPathBinding
import com.dorrivan.ufile.databinding.TabGdriveBinding
import com.dorrivan.ufile.dialog.CloudImportDialog
import com.dorrivan.ufile.dialog.ConfirmDialog
import com.dorrivan.ufile.dialog.RoundProgressDialog
import com.dorrivan.ufile.icon
import com.dorrivan.ufile.open
import com.dorrivan.ufile.toastByLangKit
import com.dorrivan.ufile.type
import com.dorrivan.ufile.oss.OssShareManager
import com.dorrivan.ufile.utils.CloudManager
import com.dorrivan.ufile.utils.GDriveFile
import com.dorrivan.ufile.utils.GDriveFileStatus
import com.dorrivan.ufile.utils.GDriveUtil
import com.dorrivan.ufile.utils.GDriveUtil.GDriveListener
import com.dorrivan.ufile.utils.GetPreviewUrl
import com.dorrivan.ufile.utils.GoogleLoginUtil
import com.dorrivan.ufile.utils.GoogleLoginUtil.GoogleLoginListener
import com.dorrivan.ufile.utils.OPCacheUtils
import com.dorrivan.ufile.utils.OnlinePreviewType
import com.dorrivan.ufile.utils.PackName
import com.dorrivan.ufile.utils.WebViewHelper
import com.dorrivan.ufile.utils.previewProcessFun
import com.dorrivan.ufile.vm.GDriveViewModel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The class is both the login listener and the transfer listener, so its callbacks change the same
 * state that the click handlers read. Both adapters are inner classes and read currPath, rootPath,
 * tabBind and currentFile from this instance directly, with no copies passed around.
 */
class GDriveHelper : GoogleLoginListener, GDriveListener {
    /**
     * It is not private, and the transfer callbacks below send each status change through its
     * update method, so one row can change without a new listing.
     */
    val adapter: ItemAdapter = ItemAdapter()

    //  目录
    private val pathAdapter: PathAdapter = PathAdapter()

    //    当前路径
    var currPath: GDriveFile? = null
    //  其他应用请求上传的文件，等到当前目录确定后再上传
    private var uploadPath: String? = null

    //    根目录
    private var rootPath: GDriveFile? = null

    /**
     * It counts calls to tabNeedRefresh and is never reset. Only the very first call can return
     * true, and only if a user is logged in at that moment.
     */
    private var thisTabClickCount = 0

    /**
     * tabBind and the fields below are set only in init. Reading any of them before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tabBind: TabGdriveBinding

    private lateinit var lifecycleScope: LifecycleCoroutineScope

    private lateinit var googleLoginUtil: GoogleLoginUtil
    private lateinit var gDriveUtil: GDriveUtil
    private lateinit var gDriveVM: GDriveViewModel
    /**
     * It is the label of the first breadcrumb entry, shown instead of that folder's own name.
     */
    lateinit var volumeName: String

    public fun getCurrPath(): String {
        return ""
    }


    /**
     * init stores the collaborators and wires every view listener. observeForever is not tied to a
     * lifecycle, so each call to init registers one more fileList observer, and it stays until it
     * is removed.
     */
    fun init(
        lifecycleScope: LifecycleCoroutineScope,
        tabBind: TabGdriveBinding,
        name: String,
        googleLoginUtil: GoogleLoginUtil,
        gDriveUtil: GDriveUtil,
        gDriveVM: GDriveViewModel
    ) {
        this.lifecycleScope = lifecycleScope
        this.tabBind = tabBind
        this.volumeName = name
        this.googleLoginUtil = googleLoginUtil
        this.gDriveUtil = gDriveUtil
        this.gDriveVM = gDriveVM
        tabBind.storageIcon.setImageResource(R.mipmap.ic_storage_gdrive)
        tabBind.upload.text = LangKit.getString("cloud_upload")
        tabBind.searchBox.hint = LangKit.getString("search")
        // The search box starts disabled, and nothing in this class enables it again.
        tabBind.searchBox.isEnabled = false
        tabBind.listFile.setAdapter(adapter)
        tabBind.listPath.setAdapter(pathAdapter)
        //  隐藏键盘
        tabBind.optionBar.setOnClickListener { Manager.hindKB() }
        tabBind.preview.setOnClickListener { Manager.hindKB() }
        //  返回根目录
        tabBind.storageIcon.setOnClickListener {
            // The spinner starts before currPath changes. flushList turns it on again only when a
            // user is logged in.
            tabBind.swipeLayout.isRefreshing = true
            // If no root is set yet (before the first listing, or after logout), currPath becomes
            // null, and flushDir then shows an empty list until setPathList sets a root.
            currPath = rootPath
            flushList()
        }
        //  刷新列表
        tabBind.swipeLayout.setOnRefreshListener {
            // Pulling down re-runs the same query as the refresh path, with the same login check.
            flushList()
        }
        
        //  查询列表
        gDriveVM.fileList.observeForever { list ->
            //  保存，根据文件id保存，id填充到对应的里面
            list.forEach { item -> gDriveUtil.saveLocalFileId(item) }
            // The pass that saves ids runs over the whole list before InitListCallback gets it.
            // Every list lands here, including the empty ones pushed on logout and by flushList
            // while logged out.
            InitListCallback(tabBind, this).invoke(list)
        }
        //  上传
        tabBind.upload.setOnClickListener {
            // CloudManager.gDriveIsLogin holds the user name, and an empty string means no one is
            // logged in. The upload, logout, flushList and upload(path) paths all use this same
            // test.
            if (CloudManager.gDriveIsLogin.isEmpty()) {
                toastByLangKit("cloud_login_first")
                LogUtils.d("请先登录")
                return@setOnClickListener
            }
            // The dialog's confirm action is an UploadFileCallback bound to this helper.
            // upload(path) and setPathList invoke the same callable directly with a path.
            CloudImportDialog(ActivityUtils.getTopActivity()).also { dialog ->
                dialog.fConfirm = UploadFileCallback(gDriveUtil, this)
            }.show()
        }
        //  登录同步头像
        tabBind.login.setOnClickListener {
            // When a user is already logged in, a toast names the account, and a second login is
            // not started.
            if (CloudManager.gDriveIsLogin.isNotEmpty()) {
                toastByLangKit("cloud_login_as", CloudManager.gDriveIsLogin)
                return@setOnClickListener
            }
            // The GoogleLoginListener methods further down handle the outcome of this call.
            googleLoginUtil.logIn()
        }
        //  登出
        tabBind.logout.setOnClickListener {
            if (CloudManager.gDriveIsLogin.isEmpty()) {
                toastByLangKit("cloud_login_first")
                LogUtils.d("请先登录")
                return@setOnClickListener
            }
            // The logout outcome is handled in googleLogoutSuccess or googleLogoutFail.
            googleLoginUtil.logOut()
        }

    }

    //    更新路径
    internal fun setPathList(files: List<GDriveFile>) {
        if (files.isEmpty()) return
        // Only the first non-empty list since the last logout sets the root, and currPath starts there. Later calls just
        // replace the path data. Empty lists are ignored.
        if (rootPath == null) {
            LogUtils.w("设置根目录：" + files[0].toString())
            rootPath = files[0]
            currPath = files[0]
            // upload(path) holds a path back while currPath is null. Now that a folder is known,
            // the pending path is taken and the field is cleared before the call, so the same
            // upload starts only once.
            uploadPath?.let { uploadPath = null; UploadFileCallback(gDriveUtil, this)(it) }
        }
        // The breadcrumb data is replaced on every non-empty list, and setData rebuilds the
        // visible path from whatever currPath holds.
        pathAdapter.setData(files)
    }

    //  更新用户信息
    private fun updateUserProfile() {
        // An empty name returns before anything is touched, so after logout the cleared name and
        // default login icon stay as they are.
        val userName = CloudManager.gDriveIsLogin
        if (userName.isEmpty()) return
        // View writes go through a Dispatchers.Main coroutine, so a caller on another thread still
        // updates the views on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            tabBind.username.text = userName
        }
        val userProfile = CloudManager.gDriveProfilePhoto
        LogUtils.w("更新用户头像，头像大小：", userProfile.length)
        if (userProfile.isNotEmpty()) {
            try {
                // base64ToBitmap gives null for bad Base64, and BitmapFactory gives null for bytes
                // that are not an image. In both cases the login image keeps its current picture.
                val decodeBitmap = base64ToBitmap(userProfile)
                decodeBitmap?.let {
                    CoroutineScope(Dispatchers.Main).launch {
                        tabBind.login.setImageBitmap(it)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.w("更新用户头像失败", e)
            }
        }
    }

    //    隐藏光标
    fun hideCursor() {
        // This only removes focus from the search box. The keyboard itself is hidden elsewhere
        // through Manager.hindKB.
        tabBind.searchBox.clearFocus()
    }

    //    刷新
    fun flush() {
        // flushMenu runs on every call. The profile refresh and the list refresh run only when
        // tabNeedRefresh returns true, which happens at most once.
        Manager.flushMenu?.invoke()
        if (tabNeedRefresh()) {
            // The cached name and photo are shown first. googleLoginUtil is then asked to update
            // the photo, and googleUserPhotoUpdate stores and shows a new one.
            updateUserProfile()
            googleLoginUtil.updateProfilePhoto()
            flushList()
        }
    }

    //  上传其他应用请求的文件，未登录时与上传按钮提示相同
    fun upload(path: String) {
        // A logged-out request is refused with the same toast as the upload button. Example: a
        // path that arrives before the first listing finds currPath null and is kept in
        // uploadPath, and setPathList starts it once the root is known. A second path in that same
        // window replaces the first.
        if (CloudManager.gDriveIsLogin.isEmpty()) {
            toastByLangKit("cloud_login_first")
            return
        }
        if (currPath == null) uploadPath = path else UploadFileCallback(gDriveUtil, this)(path)
    }

    //    刷新列表
    public fun flushList() {
        //    如果没有登录，就不需要刷新列表了
        if (CloudManager.gDriveIsLogin.isEmpty()) {
            // When logged out, an empty list goes to the view model so the observer clears the
            // rows. The method returns before it touches the spinner or starts a query.
            toastByLangKit("cloud_login_first")
            LogUtils.d("请先登录")
            gDriveVM.updateFileList(listOf())
            return
        }
        Manager.flushMenu?.invoke()
        LogUtils.w("刷新Cloud列表")
        tabBind.swipeLayout.isRefreshing = true
        // Nothing is returned here. New lists reach the fileList observer in init, and
        // querySuccess or queryFail report the outcome.
        gDriveUtil.query()
    }

    //  是否需要刷新
    private fun tabNeedRefresh(): Boolean {
        // The count goes up even when logged out. If the first call finds no user, later calls
        // reach 2, 3 and so on, and they never return true.
        thisTabClickCount++
        return CloudManager.gDriveIsLogin.isNotEmpty() && thisTabClickCount == 1
    }

    //    返回上一级
    fun back(): Boolean {
        // This returns false before the first listing or after logout, which lets the caller
        // handle back itself. Otherwise ItemAdapter.back decides whether there is a parent folder
        // to move to.
        if (rootPath == null || currPath == null) {
            return false
        }
        return adapter.back()
    }

    //  列表操作
    fun GDriveFile.delete() {
        // These are member extensions, so they can be called only where this helper is in scope,
        // as in ItemHolder's delete and download buttons.
        gDriveUtil.deleteFile(this)
    }

    fun GDriveFile.download() {
        gDriveUtil.downloadFile(this)
    }

    //    插入新文件到列表，并去重，把新文件放到第一个
    fun ArrayList<GDriveFile>.update(new: GDriveFile): Boolean {
        // A row matches when it holds the same file object or the same non-null id. A match is
        // replaced in place and the call returns false. A new Uploading item goes to index 0 and
        // the call returns true. Any other new item is ignored and the call returns false.
        // Example: with [a(id 1), b(id 2)], updating with id 2 replaces b and returns false. A new
        // uploading id 3 gives [c, a, b] and true. A new downloading id 3 changes nothing.
        val exist = find {
            //  对象相同
            it.file == new.file ||
                    //  id相同
                    (it.file.id != null && it.file.id == new.file.id)
        }
        if (exist != null) {
            val json = Gson()
            // This index compares whole objects with equals, and it is used only in the log. The
            // replacement uses indexOf(exist) instead.
            val index = indexOfFirst { it == new }
            LogUtils.d(
                "找到并更新列表：" + index,
                "filename: " + exist.file.name,
                "fileID: " + exist.file.id,
                json.toJson(new)
            )
            // exist came from find on this same list, so indexOf locates it, or an equal element
            // before it.
            val i = indexOf(exist)
            if (i != -1) {
                this[i] = new
            }
            return false
        } else {
            // Only an upload can add a row through this path. Other statuses for files not in the
            // list leave the list untouched.
            if (new.status == GDriveFileStatus.Uploading) {
                LogUtils.d(
                    "新增上传：",
                    "filename: " + new.file.name,
                    "fileID: " + new.file.id,
                    Gson().toJson(new)
                )
                add(0, new)
                return true
            }
        }
        return false
    }

    /**
     * Base64.decode throws IllegalArgumentException for bad characters or bad padding, and that
     * becomes null here. decodeByteArray returns null on its own when the bytes do not form an
     * image.
     */
    private fun base64ToBitmap(base64String: String): Bitmap? {
        try {
            // 将 base64 字符串解码为字节数组
            val decodedBytes = Base64.decode(base64String, Base64.DEFAULT)

            // 将字节数组转换为  Bitmap
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
        } catch (e: IllegalArgumentException) {
            // 捕获解码异常，返回  null
            e.printStackTrace()
            return null
        }
    }

    /**
     * This is the row last tapped in the list. ItemHolder.bind marks the row with the same id as
     * selected, and tapping that already-selected downloaded row a second time opens the file.
     */
    private var currentFile: GDriveFile? = null

    //    ============================== 登录回调 ==============================
    @Override
    override fun googleLoginSuccess(userName: String, email: String) {
        toastByLangKit("cloud_login_success")
        LogUtils.d("登录成功")
        // The name and email are stored before flushList, because flushList and every other guard
        // test CloudManager.gDriveIsLogin.
        CloudManager.setGDriveIsLogin(userName, email)
        flushList()
    }

    @Override
    override fun googleLoginFail(e: String) {
        // The spinner may have been started by the root icon or a pull-down, so it is stopped
        // here. Nothing else is changed.
        tabBind.swipeLayout.isRefreshing = false
        toastByLangKit("cloud_login_failed", e)
        LogUtils.w("登录失败: $e")
    }

    @Override
    override fun googleLogoutSuccess() {
        toastByLangKit("cloud_logout_success")
        LogUtils.d("登出成功")
        // The empty list clears the rows through the observer. The login image and name go back to
        // their logged-out look.
        gDriveVM.updateFileList(listOf())
        tabBind.login.setImageResource(R.mipmap.ic_cloud_login)
        tabBind.username.text = ""
        //  对话框提示，是否从服务端登出
        val email = CloudManager.gDriveIsLoginEmail
        LogUtils.e("email：$email")
        // The email was read before this call because this call clears it, and the confirm action
        // below still needs it for logOutFromDevice.
        CloudManager.setGDriveIsLogin("", "")
        // Resetting both paths makes the next non-empty list in setPathList set a new root. It
        // also makes back return false until then.
        rootPath = null
        currPath = null
        // Only the confirm action is set, and it calls logOutFromDevice with the saved email. The
        // local logout above has already happened either way.
        ConfirmDialog(ActivityUtils.getTopActivity()).apply {
            //  如果是确定，则服务端登出
            fConfirm = {
                googleLoginUtil.logOutFromDevice(email)
            }
            cShow(
                context.getString(R.string.cloud_logout_form_devices_tip),
                context.getString(R.string.cloud_logout_form_devices_message),
                context.getString(R.string.cloud_logout_form_devices_ok),
                context.getString(R.string.cloud_logout_form_devices_cancel)
            )
        }
    }

    @Override
    override fun googleLogoutFail(e: String) {
        toastByLangKit("cloud_logout_failed", e)
        LogUtils.w("登出失败: $e")
    }

    @Override
    override fun googleUserPhotoUpdate(base64Png: String) {
        // The photo is stored first because updateUserProfile reads it back from CloudManager and
        // not from the argument.
        CloudManager.updateGDriveProfilePhoto(base64Png)
        updateUserProfile()
    }

    //    ============================== 查询回调 ==============================
    @Override
    override fun querySuccess() {
        // The log runs only while logged in, so a query that finishes after logout stays quiet.
        if (CloudManager.gDriveIsLogin.isNotEmpty()) {
            LogUtils.w("查询用户文件列表成功")
        }
    }

    @Override
    override fun queryFail(e: String) {
        // A failure after logout gives no toast. While logged in, the error text is shown through
        // the cloud_query_list_failed string.
        if (CloudManager.gDriveIsLogin.isNotEmpty()) {
            LogUtils.a("查询用户文件列表失败: ", e)
            toastByLangKit("cloud_query_list_failed", e)
        }
    }

    //    ============================== 删除，上传，下载任务进度回调 ==============================
    override fun onProgressUpdate(gFile: GDriveFile) {
        // Each status only logs before the shared adapter.update at the end. The one exception is
        // Uploading, which may return early.
        when (gFile.status) {
            GDriveFileStatus.Deleting -> {
                LogUtils.w("删除中：${gFile.file.name}")
            }

            GDriveFileStatus.Uploading -> {
                // An uploading row takes the id of the folder being viewed as its only parent, so
                // the folder map places it under currPath when insertItem rebuilds. With no
                // currPath the method returns here, and the row is not updated.
                val parentId = currPath?.file?.id ?: return
                gFile.file.parents = arrayListOf(parentId)
                LogUtils.w("上传中：${gFile.file.name}", "上传进度：${gFile.progress}%")
            }

            GDriveFileStatus.Downloading -> {
                LogUtils.w("下载中：${gFile.file.name}", "下载进度：${gFile.progress}%")
            }

            else -> {}
        }
        LogUtils.w("任务进度 更新")
        // For a row already in the list, this redraws it with the new progress. For a new upload,
        // it inserts the row at the front.
        adapter.update(gFile)
    }

    @Override
    override fun onSuccess(gFile: GDriveFile) {
        // Delete and upload successes refresh the whole listing and return early. The
        // adapter.update at the end therefore runs only for downloads and other statuses.
        when (gFile.status) {
            GDriveFileStatus.DeleteCompleted -> {
                LogUtils.w("删除成功")
                toastByLangKit("cloud_delete_success")
                flushList()
                return
            }

            GDriveFileStatus.UploadCompleted -> {
                LogUtils.w("上传成功")
                toastByLangKit("cloud_upload_success")
                flushList()
                return
            }

            GDriveFileStatus.DownloadCompleted -> {
                LogUtils.w("下载成功: ${gFile.file.name}")
                toastByLangKit("cloud_download_success", gFile.localPath)
                // Only a download started for preview goes on to open a preview, which means
                // isPreView is set and preGfile has the same id. Both flags are cleared first, so
                // a later plain download of that file does not open a preview.
                if (gDriveUtil.preGfile != null && gDriveUtil.isPreView){
                    if (gFile.file.id == gDriveUtil.preGfile?.file?.id) {
                        gDriveUtil.isPreView = false
                        gDriveUtil.preGfile = null
                        // The progress dialog uses the uploading label, because the path below may
                        // upload the local file for an online preview.
                        val dialog = RoundProgressDialog(ActivityUtils.getTopActivity())
                            .setText(LangKit.getString("cloud_file_status_uploading"))
                        dialog.show()
                        // A cached preview url for this local path skips the upload. This branch
                        // calls adapter.update itself, because it returns before the shared update
                        // at the end.
                        val url = OPCacheUtils.isInOPCache(gFile.localPath)
                        if (url != null) {
                            dialog.dismiss()
                            val webViewHelper = WebViewHelper(ActivityUtils.getTopActivity())
                            webViewHelper.openUrl(GetPreviewUrl(url).toBase64)
                            LogUtils.w("任务成功 更新")
                            adapter.update(gFile)
                            return
                        }
                        // Otherwise the local file is uploaded through OssShareManager. On
                        // success, previewProcessFun is tried first with the dialog, and only when
                        // it returns false is the uploaded url opened in the web view. On error
                        // the dialog is just dismissed.
                        OssShareManager.createUpload(
                            gFile.localPath,
                            successCall = {
                                val openWebView = previewProcessFun(File(gFile.localPath), progress = dialog)
                                if (openWebView) return@createUpload
                                WebViewHelper(ActivityUtils.getTopActivity()).openUrl(
                                    GetPreviewUrl(
                                        it
                                    ).toBase64
                                )
                            },
                            errorCall = {
                                dialog.dismiss()
                            }
                        )
                    }
                }
                // A download started by DownloadPre's insert button has isImportUm set and
                // importFile with the same id. That download is handed to the app named by
                // PackName.umind once it finishes, and the flags are cleared first so this happens
                // once.
                if (gDriveUtil.importFile != null && gDriveUtil.isImportUm){
                    if (gFile.file.id == gDriveUtil.importFile?.file?.id) {
                        gDriveUtil.isImportUm = false
                        gDriveUtil.importFile = null

                        adapter.update(gFile)
                        if (AppUtils.isAppInstalled(PackName.umind)) {
                            // The launcher intent targets a fixed activity in that package. The
                            // local path and the cached preview url travel as bundle extras, and
                            // the cache value is null when the path has no cache entry.
                            val intent = Intent(Intent.ACTION_MAIN)
                            intent.setComponent(
                                ComponentName(
                                    PackName.umind,
                                    "com.dazzle.whiteboard.ui.UMindMainActivity"
                                )
                            )
                            val bundle = Bundle()
                            intent.addCategory(Intent.CATEGORY_LAUNCHER)
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            bundle.putString("insert_online_support_file", gFile.localPath)
                            bundle.putString("insert_online_support_file_cache", OPCacheUtils.isInOPCache(gFile.localPath))
                            intent.putExtras(bundle)
                            ActivityUtils.startActivity(intent)
                        } else {
                            // If that package is missing, only a toast is shown, and the
                            // downloaded file stays on disk with its status.
                            ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.")
                        }

                    }
                }

            }

            else -> {}
        }
        LogUtils.w("任务成功 更新")
        adapter.update(gFile)
    }

    @Override
    override fun onFail(gFile: GDriveFile) {
        // Each failure status shows its errMsg in a toast. The row is then redrawn with the failed
        // status through adapter.update.
        when (gFile.status) {
            GDriveFileStatus.DeleteFailed -> {
                LogUtils.w("删除失败: ", gFile.file.name, gFile.errMsg)
                toastByLangKit("cloud_delete_failed", gFile.errMsg)
            }

            GDriveFileStatus.UploadFailed -> {
                LogUtils.w("上传失败: ", gFile.file.name, gFile.errMsg)
                toastByLangKit("cloud_upload_failed", gFile.errMsg)
            }

            GDriveFileStatus.DownloadFailed -> {
                LogUtils.w("下载失败: ", gFile.file.name, gFile.errMsg)
                toastByLangKit("cloud_download_failed", gFile.errMsg)
            }

            else -> {}
        }
        LogUtils.w("任务失败 更新")
        adapter.update(gFile)
    }


    /**
     * This runs only for files already on disk, and it reveals the buttons that the row tap hid.
     * The online-preview button appears when OnlinePreviewType.isOnlineSupport accepts the file,
     * and the insert button appears when isAllSupport does.
     */
    private fun preOption(file: File) {
        if (OnlinePreviewType.isOnlineSupport(file)) {
            tabBind.poOnlinePv.visibility = View.VISIBLE
            // The limit here is 1024 * 1024 * 100 = 104,857,600 bytes, measured from the local
            // file. DownloadPre uses 10,485,760 bytes instead, taken from Drive's size.
            tabBind.poOnlinePv.setOnClickListener {
                //  判断文件大小，如果大于100M，提示
                if (file.length() > 1024 * 1024 * 100) {
                    //  提示
                    ToastUtils.showShort("File size too large")
                    return@setOnClickListener
                }
                val hintDialog = RoundProgressDialog(ActivityUtils.getTopActivity())
                    .setText(LangKit.getString("cloud_file_status_uploading"))
                hintDialog.show()
                // previewProcessFun is tried before the cache and the upload. When it returns
                // true, the click ends there and the dialog is left to it.
                val openWebView = previewProcessFun(file, progress = hintDialog)
                if (openWebView) return@setOnClickListener
                // A cache hit opens the stored url at once. It dismisses the dialog and uploads
                // nothing.
                val onlinePreviewUrl = OPCacheUtils.isInOPCache(file.path)
                if (onlinePreviewUrl != null) {
                    hintDialog.dismiss()
                    val webViewHelper = WebViewHelper(ActivityUtils.getTopActivity())
                    webViewHelper.openUrl(GetPreviewUrl(onlinePreviewUrl).toBase64)
                    return@setOnClickListener
                }
                // With no cache entry, the file is uploaded, and the success callback tries
                // previewProcessFun again before it opens the returned url.
                OssShareManager.createUpload(
                    file.path,
                    successCall = {
                        val openWebView = previewProcessFun(file, progress = hintDialog)
                        if (openWebView) return@createUpload
                        val webViewHelper = WebViewHelper(ActivityUtils.getTopActivity())
                        webViewHelper.openUrl(GetPreviewUrl(it).toBase64)
                    },
                    errorCall = {
                        hintDialog.dismiss()
                    }
                )
            }
        }
        // The insert button hands over the path on disk directly, with no download step.
        if (OnlinePreviewType.isAllSupport(file)) {
            tabBind.poInsertUm.visibility = View.VISIBLE
            tabBind.poInsertUm.setOnClickListener {
                if (AppUtils.isAppInstalled(PackName.umind)) {
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.setComponent(
                        ComponentName(
                            PackName.umind,
                            "com.dazzle.whiteboard.ui.UMindMainActivity"
                        )
                    )
                    val bundle = Bundle()
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    bundle.putString("insert_online_support_file", file.path)
                    bundle.putString("insert_online_support_file_cache", OPCacheUtils.isInOPCache(file.path))
                    intent.putExtras(bundle)
                    ActivityUtils.startActivity(intent)
                    // Unlike the hand-off in onSuccess, this path exits this app right after
                    // starting the other one.
                    AppUtils.exitApp()
                } else {
                    ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.")
                }
            }
        }
    }

    //  对于之前未下载的文件，先下载，然后再预览
    private fun DownloadPre(file: GDriveFile) {
        // The choice is made from the file name's extension alone, because the file may not be on
        // disk. Example: "report.final.pdf" gives "pdf", while "README" gives an empty string, and
        // then neither button is shown.
        LogUtils.w("修复问题", file.status)
        val extractFileTypeFromFileName = file.file.name.substringAfterLast('.', "")
        if (extractFileTypeFromFileName.isNotEmpty() && OnlinePreviewType.isExtenOnlineSupport(extractFileTypeFromFileName)) {
            tabBind.poOnlinePv.visibility = View.VISIBLE
            // A DownloadCompleted row is checked first against 10,485,760 bytes (1024 * 1024 *
            // 10). If its file is still on disk, it is previewed from the cache or through an
            // upload. A missing file, or any other status, starts downloadFilePre, and onSuccess
            // then opens the preview.
            tabBind.poOnlinePv.setOnClickListener {
                if (file.status == GDriveFileStatus.DownloadCompleted) {
                    //  判断文件大小，如果大于10M，提示
                    if (file.file.getSize() > 1024 * 1024 * 10) {
                        //  提示
                        ToastUtils.showShort("File size too large")
                        return@setOnClickListener
                    }
                    if (!FileUtils.isFileExists(file.localPath)) {
                        //  判断文件大小，如果大于10M，提示
                        if (file.file.getSize() > 1024 * 1024 * 10) {
                            //  提示
                            ToastUtils.showShort("File size too large")
                            return@setOnClickListener
                        }
                        //  重新下载文件
                        gDriveUtil.isPreView = true
                        gDriveUtil.preGfile = file
                        gDriveUtil.downloadFilePre(file)
                        return@setOnClickListener
                    }
                    val hintDialog = RoundProgressDialog(ActivityUtils.getTopActivity())
                        .setText(LangKit.getString("cloud_file_status_uploading"))
                    hintDialog.show()
                    val onlinePreviewUrl = OPCacheUtils.isInOPCache(file.localPath)
                    if (onlinePreviewUrl != null) {
                        hintDialog.dismiss()
                        val webViewHelper = WebViewHelper(ActivityUtils.getTopActivity())
                        webViewHelper.openUrl(GetPreviewUrl(onlinePreviewUrl).toBase64)
                        return@setOnClickListener
                    }
                    // Uploading gives an online url for a file that the preview cache has not seen
                    // yet. previewProcessFun can still take over inside the success callback.
                    OssShareManager.createUpload(
                        file.localPath,
                        successCall = {
                            val openWebView = previewProcessFun(File(file.localPath), progress = hintDialog)
                            if (openWebView) return@createUpload
                            val webViewHelper = WebViewHelper(ActivityUtils.getTopActivity())
                            webViewHelper.openUrl(GetPreviewUrl(it).toBase64)
                        },
                        errorCall = {
                            hintDialog.dismiss()
                        }
                    )
                    return@setOnClickListener
                }
                //  判断文件大小，如果大于10M，提示
                if (file.file.getSize() > 1024 * 1024 * 10) {
                    //  提示
                    ToastUtils.showShort("File size too large")
                    return@setOnClickListener
                }
                //  重新下载文件
                gDriveUtil.isPreView = true
                gDriveUtil.preGfile = file
                gDriveUtil.downloadFilePre(file)
            }
        }
        // With no extension, the insert button stays hidden, and its old listener is not replaced.
        if (extractFileTypeFromFileName.isEmpty()) {
            return
        }
        // This follows the same pattern as the preview button, but a missing or not-yet-downloaded
        // file goes through downloadFileImportUm with isImportUm and importFile set. onSuccess
        // turns that download into the hand-off. A file already on disk is handed over at once,
        // and this app exits.
        if (OnlinePreviewType.isAllExtenSupport(extractFileTypeFromFileName)) {
            tabBind.poInsertUm.visibility = View.VISIBLE
            tabBind.poInsertUm.setOnClickListener {
                if (file.status == GDriveFileStatus.DownloadCompleted) {
                    if (!FileUtils.isFileExists(file.localPath)) {
                        //  判断文件大小，如果大于10M，提示
                        if (file.file.getSize() > 1024 * 1024 * 10) {
                            //  提示
                            ToastUtils.showShort("File size too large")
                            return@setOnClickListener
                        }
                        //  重新下载文件
                        gDriveUtil.isImportUm = true
                        gDriveUtil.importFile = file
                        gDriveUtil.downloadFileImportUm(file)
                        return@setOnClickListener
                    }
                    if (AppUtils.isAppInstalled(PackName.umind)) {
                        val intent = Intent(Intent.ACTION_MAIN)
                        intent.setComponent(
                            ComponentName(
                                PackName.umind,
                                "com.dazzle.whiteboard.ui.UMindMainActivity"
                            )
                        )
                        val bundle = Bundle()
                        intent.addCategory(Intent.CATEGORY_LAUNCHER)
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        bundle.putString("insert_online_support_file", file!!.localPath)
                        bundle.putString("insert_online_support_file_cache", OPCacheUtils.isInOPCache(file.localPath))
                        intent.putExtras(bundle)
                        ActivityUtils.startActivity(intent)
                        AppUtils.exitApp()
                    } else {
                        ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.")
                    }
                    return@setOnClickListener
                }
                //  判断文件大小，如果大于10M，提示
                if (file.file.getSize() > 1024 * 1024 * 10) {
                    //  提示
                    ToastUtils.showShort("File size too large")
                    return@setOnClickListener
                }
                //  重新下载文件
                gDriveUtil.isImportUm = true
                gDriveUtil.importFile = file
                gDriveUtil.downloadFileImportUm(file)
            }
        }
    }

    /**
     * fullDatas keeps the whole flat listing. folderMap maps each folder row to the rows whose
     * parents include that folder's id. subDatas holds the rows shown for currPath, with folders
     * first. Rows for a folder are found by using the currPath object as a map key.
     */
    inner class ItemAdapter : RecyclerView.Adapter<ItemAdapter.ItemHolder>() {
        private val fullDatas: ArrayList<GDriveFile> = arrayListOf()
        private val subDatas: ArrayList<GDriveFile> = arrayListOf()
        private val folderMap: MutableMap<GDriveFile, MutableList<GDriveFile>> = mutableMapOf()

        /**
         * This replaces the listing and rebuilds the folder map. That also refreshes the shown
         * rows and the breadcrumb through flushDir.
         */
        public fun setData(data: List<GDriveFile>) {
            fullDatas.clear()
            fullDatas.addAll(data)
            initDirMap()
        }

        private fun insertItem(item: GDriveFile) {
            // The copy matters because setData clears fullDatas before it adds the new rows.
            // Passing fullDatas itself would leave the listing empty.
            val list: MutableList<GDriveFile> = fullDatas.toMutableList()
            list.add(0, item)
            setData(list)
        }

        private fun initDirMap() {
            // Each folder scans the full list, so the cost grows with the number of folders times
            // the number of rows. A row with several parents appears under each of them, and a
            // folder with a null or empty id maps to an empty list.
            folderMap.clear()
            fullDatas.forEach { folder ->
                if (folder.file.mimeType == "application/vnd.google-apps.folder") {
                    val folderId = folder.file.id
                    val files = fullDatas.filter {
                        !folderId.isNullOrEmpty() && it.file.parents?.contains(folderId) == true
                    }.toMutableList()
                    folderMap[folder] = files
                }
            }
            flushDir()
        }

        //      刷新目录
        public fun flushDir() {
            // Example: a currPath F with children [file x, folder y, file z] shows [y, x, z]:
            // folders first, and each group keeps its listing order. A null currPath, or one not
            // in folderMap, shows an empty list.
            subDatas.clear()
            currPath?.let { folder ->
                val subs = folderMap[folder]
                if (subs != null) {
                    val newFolders = subs.filter {
                        it.file.mimeType == "application/vnd.google-apps.folder"
                    }
                    val newFiles = subs.filter {
                        it.file.mimeType != "application/vnd.google-apps.folder"
                    }
                    subDatas.addAll(newFolders)
                    subDatas.addAll(newFiles)
                }
            }
            LogUtils.w("当前路径：" + currPath.toString(), "subDatas size: ${subDatas.size}")
            // The breadcrumb is rebuilt together with the rows, so every path change made through
            // flushDir keeps the two in step.
            pathAdapter.flushPath()
            tabBind.listFile.smoothScrollToPosition(0) //回滚到首位
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            val v = ItemCardGdriveBinding.inflate(
                LayoutInflater.from(parent.context),
                parent, false
            )
            return ItemHolder(v)
        }

        override fun getItemCount(): Int {
            return subDatas.size
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            // The guard skips a position past the end of subDatas.
            subDatas.getOrNull(position) ?: return
            holder.bind(subDatas[position])
            // Even and odd rows alternate between two backgrounds, chosen by position, so a rebind
            // after a list change can swap a row's background.
            holder.itemView.setBackgroundResource(if (position % 2 == 0) R.drawable.share_oss_item_s1 else R.drawable.share_oss_item_s2)
            // Pressing D-pad right on a row moves focus to its download button. The listener
            // returns true only then, so other keys keep their normal handling.
            holder.itemView.setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    holder.itemView.findViewById<ImageView>(R.id.item_download).requestFocus()
                    true
                } else false
            }
        }

        /**
         * subDatas.update makes the decision. False means the row was replaced in place or
         * ignored, so only that row is redrawn. True means a new upload row, and insertItem
         * rebuilds the listing so fullDatas and the folder map include it. The fullDatas lookup
         * below feeds only the log.
         */
        fun update(gFile: GDriveFile) {
            val itemUpdate = subDatas.update(gFile)
            if (!itemUpdate) {
                val index = subDatas.indexOfFirst {
                    it.file == gFile.file ||
                            (it.file.id != null && it.file.id == gFile.file.id)
                }
                notifyItemChanged(index)
            } else {
                LogUtils.w("列表变动，刷新全局Item")
                insertItem(gFile)
            }
            val indexOfFull = fullDatas.indexOfFirst { it == gFile || it.file.id == gFile.file.id }
            LogUtils.d(
                "GFile更新：下标：${indexOfFull}",
                gFile.file.name,
                Gson().toJson(gFile)
            )
        }

        /**
         * This goes up one level. A currPath with an empty parents list counts as the top and
         * returns false. Otherwise, the first folder key whose id is among currPath's parents
         * becomes currPath. A null parents list finds no key, so it also returns false.
         */
        fun back(): Boolean {
            val parentsEmpty = currPath?.file?.parents?.isEmpty()
            if (parentsEmpty == true) {
                return false
            }
            for (key in folderMap.keys) {
                val id = key.file.id
                if (id != null) {
                    val containsParent = currPath?.file?.parents?.contains(id) ?: false
                    if (containsParent == true) {
                        currPath = key
                        flushDir()
                        return true
                    }
                }
            }
            return false
        }

        inner class ItemHolder(private val bind: ItemCardGdriveBinding) :
            RecyclerView.ViewHolder(bind.root) {

            /**
             * A row is highlighted when its id matches currentFile. Folders get a dash for size
             * and a half-transparent, disabled download button.
             */
            fun bind(gFile: GDriveFile) {
                bind.itemIcon.setImageResource(gFile.file.icon())
                bind.itemText.text = gFile.file.name ?: ""
                bind.itemText.isSelected = true
                bind.itemCreateTime.text = gFile.localTime()
                bind.root.isSelected = currentFile?.file?.id == gFile.file?.id
                if (gFile.file.mimeType == "application/vnd.google-apps.folder") {
                    bind.itemSize.text = "-"
                    bind.itemDownload.alpha = 0.5f
                    bind.itemDownload.isEnabled = false
                } else {
                    val fileSize = gFile.file.getSize()
                    val toStrings = fileSize?.let { ConvertUtils.byte2FitMemorySize(it, 1) }
                    //  Formatter.formatFileSize格式化文件大小
                    val size = gFile.file.getSize()
                    // Formatter.formatFileSize picks the unit from the byte count using the tab's
                    // context, for example about 1.5 kB for 1536 bytes.
                    val sizeName = Formatter.formatFileSize(
                        tabBind.root.context,
                        size ?: 0
                    )
                    bind.itemSize.text = sizeName
                    bind.itemDownload.alpha = 1f
                    bind.itemDownload.isEnabled = true
                    // The listener is set again on every bind, so a recycled holder always
                    // downloads the file it currently shows.
                    bind.itemDownload.setOnClickListener { gFile.download() }
                }
                //  删除
                bind.itemDelete.setOnClickListener {
                    //  弹出确认框
                    val confirmDialog = ConfirmDialog(ActivityUtils.getTopActivity()).apply {
                        // All three messages confirm through delete(), which calls
                        // gDriveUtil.deleteFile. An uploading or downloading row asks whether to
                        // stop the transfer, and any other row asks whether to delete.
                        fConfirm = {
                            gFile.delete()
                        }
                    }
                    confirmDialog.cShow(
                        LangKit.getString("cshow_title_tip"),
                        if (gFile.status == GDriveFileStatus.Uploading) {
                            LangKit.getString("cshow_msg_stop_upload")
                        } else if (gFile.status == GDriveFileStatus.Downloading) {
                            LangKit.getString("cshow_msg_stop_download")
                        } else {
                            LangKit.getString("cshow_msg_delete_confirm")
                        },
                        LangKit.getString("confirm"),
                        LangKit.getString("cancel")
                    )
                }
                //  列表点击
                bind.root.setOnClickListener {
                    // Every tap hides the detail pane and the preview-option children first, so
                    // only the branch taken below makes them visible again.
                    tabBind.pvDetail.children.forEach { it.visibility = View.GONE }
                    tabBind.preOption.children.forEach { it.visibility = View.GONE }
                    if (gFile.file.mimeType == "application/vnd.google-apps.folder") {
                        // Opening a folder only changes currPath. The rows come from the folder
                        // map built at the last setData, without a new query.
                        currPath = gFile
                        //  刷新目录
                        this@ItemAdapter.flushDir()
                        pathAdapter.flushPath()
                        //  打开文件夹
                        return@setOnClickListener
                    }
                    // A downloaded file fills the detail pane from Drive's metadata and then
                    // offers options based on whether the local copy still exists.
                    if (gFile.status == GDriveFileStatus.DownloadCompleted) {
                        tabBind.pvDetail.children.forEach { it.visibility = View.VISIBLE }
                        tabBind.pvTitle.visibility = View.VISIBLE
                        tabBind.pvTitle.text = gFile.file.name
                        tabBind.pvTitle.isSelected = true
                        tabBind.pvModifyTime.text =
                            String.format(LangKit.getString("pre_modify_time"), gFile.localTime())
                        val sizeName = Formatter.formatFileSize(
                            tabBind.root.context,
                            gFile.file.getSize() ?: 0
                        )
                        tabBind.pvSize.text = String.format(LangKit.getString("pre_size"), sizeName)
                        tabBind.pvResolution.visibility = View.GONE
                        tabBind.pvType.text =
                            String.format(LangKit.getString("pre_type"), gFile.file.type())
                        tabBind.pvDuration.visibility = View.GONE
                        //  图片
                        tabBind.pvImage.setImageResource(gFile.file.icon())
                        if (gFile.file.mimeType.contains("image")) {
                            // Drive gives no image metadata for an SVG, nor in the record of a fresh upload.
                            tabBind.pvResolution.visibility = if (gFile.file.imageMediaMetadata != null) View.VISIBLE else View.GONE
                            tabBind.pvResolution.text = String.format(
                                LangKit.getString("pre_resolution"),
                                gFile.file.imageMediaMetadata?.width, gFile.file.imageMediaMetadata?.height
                            )
                            // Any pending Glide load into pvImage is cleared first, so an earlier,
                            // slower request cannot overwrite this file's image.
                            Glide.with(tabBind.root.context).clear(tabBind.pvImage)
                            //  加载图片
                            if (gFile.file.thumbnailLink != null) {
                                Glide.with(tabBind.root.context)
                                    .load(gFile.file.thumbnailLink)
                                    .placeholder(R.mipmap.ic_file_image)
                                    .error(R.mipmap.ic_file_image)
                                    .override(400, 400)
                                    .fitCenter()
                                    //  缓存所有情况
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(tabBind.pvImage)
                            } else {
                                tabBind.pvImage.setImageResource(R.mipmap.ic_file_image)
                            }
                        } else if (gFile.file.mimeType.contains("video")) {
                            tabBind.pvDuration.visibility = View.VISIBLE
                            if (gFile.file.videoMediaMetadata == null) {
                                tabBind.pvDuration.visibility = View.GONE
                            } else {
                                // durationMillis / 1000 gives whole seconds. Example: 125000 ms
                                // becomes 125 and is shown as 02:05.
                                val toTimeString = DateUtils.formatElapsedTime(
                                    (gFile.file.videoMediaMetadata.durationMillis / 1000).toLong()
                                )
                                tabBind.pvDuration.text =
                                    String.format(LangKit.getString("pre_duration"), toTimeString)
                            }
                            Glide.with(tabBind.root.context).clear(tabBind.pvImage)
                            if (gFile.file.thumbnailLink != null) {
                                Glide.with(tabBind.root.context)
                                    .load(gFile.file.thumbnailLink)
                                    .placeholder(R.mipmap.ic_file_video)
                                    .error(R.mipmap.ic_file_video)
                                    .override(400, 400)
                                    .fitCenter()
                                    //  缓存所有情况
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(tabBind.pvImage)
                            } else {
                                tabBind.pvImage.setImageResource(R.mipmap.ic_file_video)
                            }
                        }
                        // The first tap on a row selects it and redraws both the previously
                        // selected row and the new one. A tap on the row that is already selected
                        // opens the file with open().
                        if (currentFile?.file?.id != gFile.file.id) {
                            val indexOf = this@ItemAdapter.subDatas.indexOf(currentFile)
                            currentFile = gFile
                            if (indexOf != -1) {
                                this@ItemAdapter.notifyItemChanged(indexOf)
                            }
                            this@ItemAdapter.notifyItemChanged(this@ItemAdapter.subDatas.indexOf(gFile))
                        } else {
                            gFile.open() //  打开文件
                        }
                        // If the local copy exists, the options come from the file on disk.
                        // Otherwise the status drops back to Normal, which also changes the row's
                        // status label at its next bind.
                        if (FileUtils.isFileExists(gFile.localPath)) {
                            //  文件存在
                            preOption(File(gFile.localPath!!))
                        } else {
                            gFile.status = GDriveFileStatus.Normal
                            // 如果网盘文件存在，之前没下载到本地，就需要下载，下载完成后再预览
                            DownloadPre(gFile)
                        }
                        return@setOnClickListener
                    } else if (gFile.status == GDriveFileStatus.Uploading) {
                        //  正在上传，不支持预览
                        return@setOnClickListener
                    } else {
                        // This covers any status other than downloaded or uploading. It does the
                        // same selection and detail fill as above, but it never opens the file.
                        if (currentFile?.file?.id != gFile.file.id) {
                            val indexOf = this@ItemAdapter.subDatas.indexOf(currentFile)
                            currentFile = gFile
                            if (indexOf != -1) {
                                this@ItemAdapter.notifyItemChanged(indexOf)
                            }
                            this@ItemAdapter.notifyItemChanged(this@ItemAdapter.subDatas.indexOf(gFile))
                        }
                        tabBind.pvDetail.children.forEach { it.visibility = View.VISIBLE }
                        tabBind.pvTitle.visibility = View.VISIBLE
                        tabBind.pvTitle.text = gFile.file.name
                        tabBind.pvTitle.isSelected = true
                        tabBind.pvModifyTime.text =
                            String.format(LangKit.getString("pre_modify_time"), gFile.localTime())
                        val sizeName = Formatter.formatFileSize(
                            tabBind.root.context,
                            gFile.file.getSize() ?: 0
                        )
                        tabBind.pvSize.text = String.format(LangKit.getString("pre_size"), sizeName)
                        tabBind.pvResolution.visibility = View.GONE
                        tabBind.pvType.text =
                            String.format(LangKit.getString("pre_type"), gFile.file.type())
                        tabBind.pvDuration.visibility = View.GONE
                        //  图片
                        tabBind.pvImage.setImageResource(gFile.file.icon())
                        if (gFile.file.mimeType.contains("image")) {
                            // Drive gives no image metadata for an SVG, nor in the record of a fresh upload.
                            tabBind.pvResolution.visibility = if (gFile.file.imageMediaMetadata != null) View.VISIBLE else View.GONE
                            tabBind.pvResolution.text = String.format(
                                LangKit.getString("pre_resolution"),
                                gFile.file.imageMediaMetadata?.width, gFile.file.imageMediaMetadata?.height
                            )
                            Glide.with(tabBind.root.context).clear(tabBind.pvImage)
                            //  加载图片
                            if (gFile.file.thumbnailLink != null) {
                                Glide.with(tabBind.root.context)
                                    .load(gFile.file.thumbnailLink)
                                    .placeholder(R.mipmap.ic_file_image)
                                    .error(R.mipmap.ic_file_image)
                                    .override(400, 400)
                                    .fitCenter()
                                    //  缓存所有情况
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(tabBind.pvImage)
                            } else {
                                tabBind.pvImage.setImageResource(R.mipmap.ic_file_image)
                            }
                        } else if (gFile.file.mimeType.contains("video")) {
                            tabBind.pvDuration.visibility = View.VISIBLE
                            if (gFile.file.videoMediaMetadata == null) {
                                tabBind.pvDuration.visibility = View.GONE
                            } else {
                                val toTimeString = DateUtils.formatElapsedTime(
                                    (gFile.file.videoMediaMetadata.durationMillis / 1000).toLong()
                                )
                                tabBind.pvDuration.text =
                                    String.format(LangKit.getString("pre_duration"), toTimeString)
                            }
                            Glide.with(tabBind.root.context).clear(tabBind.pvImage)
                            if (gFile.file.thumbnailLink != null) {
                                Glide.with(tabBind.root.context)
                                    .load(gFile.file.thumbnailLink)
                                    .placeholder(R.mipmap.ic_file_video)
                                    .error(R.mipmap.ic_file_video)
                                    .override(400, 400)
                                    .fitCenter()
                                    //  缓存所有情况
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(tabBind.pvImage)
                            } else {
                                tabBind.pvImage.setImageResource(R.mipmap.ic_file_video)
                            }
                        }
                    }
                    // Rows that are neither downloaded nor uploading reach these two lines.
                    // DownloadPre sets up options that download first, and a toast is shown.
                    DownloadPre(gFile)
                    toastByLangKit("cloud_open_file_failed")

                }

                // The status text is refreshed on every bind. An upload at 0% shows the uploading
                // label instead of "0%", while a download always shows the number.
                when(gFile.status) {
                    GDriveFileStatus.Uploading -> {
                        bind.itemStatus.text = if (gFile.progress == 0)
                            LangKit.getString("cloud_file_status_uploading")
                        else
                            "${gFile.progress}%"
                    }
                    GDriveFileStatus.Downloading -> {
                        bind.itemStatus.text = "${gFile.progress}%"
                    }
                    GDriveFileStatus.Normal -> {
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_normal")
                    }
                    GDriveFileStatus.DownloadCompleted -> {
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_downloaded")
                    }
                    GDriveFileStatus.DownloadFailed -> {
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_down_failed")
                    }
                    GDriveFileStatus.UploadCompleted -> {
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_uploaded")
                    }
                    GDriveFileStatus.UploadFailed -> {
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_upload_failed")
                    }
                    GDriveFileStatus.Deleting -> {
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_deleting")
                    }
                    GDriveFileStatus.DeleteCompleted -> {
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_deleted")
                    }
                    GDriveFileStatus.DeleteFailed -> {
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_delete_failed")
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * It keeps the full list given to setData and builds pathList, the breadcrumb from root to
     * currPath. Tapping an entry makes that folder current.
     */
    inner class PathAdapter : RecyclerView.Adapter<PathAdapter.ItemHolder>() {
        private val fullDatas: ArrayList<GDriveFile> = arrayListOf()

        private val pathList: ArrayList<GDriveFile> = arrayListOf()
        public fun setData(data: List<GDriveFile>) {
            fullDatas.clear()
            fullDatas.addAll(data)
            flushPath()
        }

        fun flushPath() {
            // With no currPath, the previous breadcrumb is kept as it is.
            val curr = currPath ?: return
            pathList.clear()
            pathList.add(0, curr)
            var parentID = curr
            // Walks up one parent at a time and puts each folder in front, so the list reads from
            // root to current. Example: root R, folder A under R, folder B under A; with currPath
            // B this gives [B], then [A, B], then [R, A, B]. The walk stops when it reaches
            // rootPath's id or when a pass finds no parent.
            while (true) {
                //  上级目录依次插入到 pathList 的最前面
                //  到达根目录后，不再添加其他目录
                val id = parentID.file.id
                if (id == rootPath?.file?.id) break
                val before = parentID
                // parentID can change during one pass, so a grandparent that comes later in
                // fullDatas can be added in that same pass.
                for (item in fullDatas) {
                    if (item.file.mimeType == "application/vnd.google-apps.folder" && item.file.id != null && ((parentID.file.parents?: emptyList<String>()).contains(item.file.id))) {
                        pathList.add(0, item)
                        parentID = item
                    }
                }
                // The reference check works because parentID is only ever reassigned to objects
                // taken from fullDatas.
                if (parentID === before) break
            }
            // The last entry is the current folder, so scrolling there keeps it in view when the
            // path is long.
            tabBind.listPath.smoothScrollToPosition(pathList.lastIndex)
            notifyDataSetChanged() //刷新数据
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            val v = ItemSubPathBinding.inflate(
                LayoutInflater.from(parent.context),
                parent, false
            )
            return ItemHolder(v)
        }

        override fun getItemCount(): Int {
            return pathList.size
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            holder.bind(pathList[position], position)
        }

        inner class ItemHolder(private val binding: ItemSubPathBinding) :
            RecyclerView.ViewHolder(binding.root) {
            fun bind(path: GDriveFile, position: Int) {
                // The first entry is labelled with volumeName, not its folder name. It is the root
                // when the walk reached rootPath, and otherwise it is the highest folder found.
                if (position == 0) {
                    binding.tvName.text = volumeName
                } else {
                    binding.tvName.text = path.file.name
                }
                binding.tvName.isSelected = true
                // The cursor shows on every entry except the one whose id equals currPath's, and
                // that entry is always last.
                binding.cursor.visibility = if (currPath?.file?.id != path.file.id) View.VISIBLE else View.GONE
                binding.root.setOnClickListener {
                    // Tapping an entry jumps straight to that folder. adapter.flushDir already
                    // rebuilds the breadcrumb, and flushPath then runs once more here.
                    currPath = path
                    adapter.flushDir()
                    flushPath()
                }
            }
        }
    }
}
