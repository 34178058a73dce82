/*
 * Runs a cloud-drive tab. It binds a TabYandexBinding to a file list (ItemAdapter) and a
 * breadcrumb bar (PathAdapter), and it also serves as YandexUtil's listener for file and login
 * callbacks. User actions such as opening a folder, tapping a crumb, refreshing, uploading,
 * deleting or downloading call into YandexUtil. Its callbacks here update the adapters or
 * YandexDriveViewModel on the main thread, and the view model's fileList and rootFolder LiveData
 * feed back into the adapters. Both adapters share currPath, rootPath and the selected
 * currentFile, and init must run before anything else because it assigns the lateinit fields.
 */
package com.dorrivan.ufile.tab

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.format.Formatter
import android.util.Base64
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.R
import com.dorrivan.ufile.Manager
import com.dorrivan.ufile.databinding.ItemCardYandexBinding
import com.dorrivan.ufile.databinding.ItemSubPathBinding
import com.dorrivan.ufile.databinding.TabYandexBinding
import com.dorrivan.ufile.dialog.CloudImportDialog
import com.dorrivan.ufile.dialog.ConfirmDialog
import com.dorrivan.ufile.dialog.RoundProgressDialog
import com.dorrivan.ufile.icon
import com.dorrivan.ufile.open
import com.dorrivan.ufile.toastByLangKit
import com.dorrivan.ufile.type
import com.dorrivan.ufile.oss.OssShareManager
import com.dorrivan.ufile.utils.CloudManager
import com.dorrivan.ufile.utils.FileInfo
import com.dorrivan.ufile.utils.GetPreviewUrl
import com.dorrivan.ufile.utils.OPCacheUtils
import com.dorrivan.ufile.utils.OnlinePreviewType
import com.dorrivan.ufile.utils.PackName
import com.dorrivan.ufile.utils.previewProcessFun
import com.dorrivan.ufile.utils.WebViewHelper
import com.dorrivan.ufile.utils.YandexFile
import com.dorrivan.ufile.utils.YandexFileStatus
import com.dorrivan.ufile.utils.YandexUtil
import com.dorrivan.ufile.vm.YandexDriveViewModel

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * One object implements both listener interfaces, so the same instance can be handed to YandexUtil
 * for file and for login events. Most callbacks launch on Dispatchers.Main before touching views
 * or adapters, so they do not depend on the thread that delivers them.
 */
class YandexHelper: YandexUtil.YandexFileListener, YandexUtil.YandexLoginListener {
    /**
     * This and the other lateinit fields are assigned only in init. Reading them before init
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var tabBind: TabYandexBinding
    private lateinit var lifecycleScope: LifecycleCoroutineScope
    private lateinit var yandexUtil: YandexUtil
    /**
     * Shown as the label of the first breadcrumb in PathAdapter instead of the root folder's own
     * name.
     */
    lateinit var volumeName: String
    private lateinit var yDriveVM: YandexDriveViewModel
    private val adapter = ItemAdapter()
    private val pathAdapter = PathAdapter()
    /**
     * Starts as a placeholder whose path is "disk:/". It is replaced whenever the view model's
     * rootFolder emits, and PathAdapter.back compares the last crumb against it to decide whether
     * it can go up.
     */
    private var rootPath = YandexFile(FileInfo(path = "disk:/"))
    /**
     * The directory whose listing is shown. flushCurrDir queries its info.path. When it or its
     * path is null, a non-root refresh issues no query.
     */
    private var currPath : YandexFile? = null
    /**
     * The file row last selected in the list. Rows compare their info.id with it to draw the
     * highlight, and a second tap on the same downloaded file opens it.
     */
    private var currentFile: YandexFile? = null

    /**
     * Incremented on every flush through tabNeedRefresh. Only the call that brings the count to
     * exactly 1 can trigger the initial load, so the token state at that first call decides it.
     */
    private var thisTabClickCount = 0

    @SuppressLint("SetTextI18n")
    fun init(
        lifecycleScope: LifecycleCoroutineScope,
        bind: TabYandexBinding,
        name: String,
        yandexUtil: YandexUtil,
        yandexDriveViewModel: YandexDriveViewModel
    ) {
        this.lifecycleScope = lifecycleScope
        tabBind = bind
        volumeName = name
        this.yandexUtil = yandexUtil
        yDriveVM = yandexDriveViewModel

        tabBind.apply {
            storageIcon.setImageResource(R.mipmap.ic_yandex_disk)
            upload.setText(LangKit.getString("cloud_upload"))
            searchBox.hint = LangKit.getString("search")
            // The search field is shown but disabled for this tab.
            searchBox.isEnabled = false
            listFile.adapter = adapter
            listPath.adapter = pathAdapter

            // Tapping the option bar or the preview pane only dismisses the soft keyboard.
            optionBar.setOnClickListener {
                Manager.hindKB()
            }
            preview.setOnClickListener {
                Manager.hindKB()
            }

            // Tapping the storage icon jumps back to the root. The spinner is shown first and is
            // stopped later by the fileList observer when the listing arrives.
            storageIcon.setOnClickListener {
                swipeLayout.isRefreshing = true
                currPath = rootPath
                flushRoot()
            }

            // Pull-to-refresh reloads currPath rather than the root.
            swipeLayout.setOnRefreshListener {
                flushCurrDir()
            }
        }

        // Every new list stops the spinner and replaces the adapter rows. onQuerySuccess also sets
        // the adapter directly, so one query result reaches setData twice.
        yDriveVM.fileList.observeForever {
            bind.swipeLayout.isRefreshing = false
            adapter.setData(it)
        }

        // A new root resets both rootPath and currPath and collapses the breadcrumb to that single
        // entry. flushCurrDir("root") posts a fresh "disk:/" root here, which is how a root
        // refresh clears deeper crumbs.
        yDriveVM.rootFolder.observeForever {
            rootPath = it
            currPath = it
            pathAdapter.initData(listOf(it))
        }

        tabBind.upload.setOnClickListener {
            // The logged-in username stored in CloudManager.yandexIsLogin is the login flag
            // throughout this class. Empty means not logged in.
            if (CloudManager.yandexIsLogin.isEmpty()) {
                toastByLangKit("cloud_login_first")
                LogUtils.d("请先登录")
                return@setOnClickListener
            }
            // The import dialog hands back a local file path. The upload target is built from that
            // file's name alone and placed in currPath, or in rootPath when currPath is null.
            CloudImportDialog(ActivityUtils.getTopActivity()).apply {
                fConfirm = { filePath: String ->
                    yandexUtil.getUploadUrl(YandexFile(FileInfo(name = File(filePath).name)), currPath ?: rootPath, filePath)
                }
            }.show()
        }

        // When already logged in, this only shows a toast with the username. Otherwise it starts
        // yandexUtil.login, whose outcome arrives in onLoginSuccess or onLoginFail.
        tabBind.login.setOnClickListener {
            LogUtils.w("修复问题", 123)
            if(CloudManager.yandexIsLogin.isNotEmpty()){
                toastByLangKit("cloud_login_as",CloudManager.yandexIsLogin)
            }else{
                this.yandexUtil.login()
            }
        }

        tabBind.logout.setOnClickListener {
            if (CloudManager.yandexIsLogin.isEmpty()) {
                toastByLangKit("cloud_login_first")
                LogUtils.d("请先登录")
                return@setOnClickListener
            }
            // The outcome of the logout arrives in onLogoutSuccess or onLogoutFail.
            yandexUtil.logout()
        }

        // The detail pane and the preview options stay hidden until a file row is tapped.
        tabBind.pvDetail.children.forEach { it.isVisible = false }
        tabBind.preOption.children.forEach { it.isVisible = false }
    }

    /**
     * Redraws the username and avatar from values cached in CloudManager and returns early when
     * nobody is logged in. The Base64 decode runs on the calling thread, while the view updates
     * are launched on Main.
     */
    private fun updateUserProfile() {
        val username = CloudManager.yandexIsLogin
        if(username.isEmpty()) return
        CoroutineScope(Dispatchers.Main).launch {
            tabBind.username.text = username
        }
        LogUtils.w("更新用户头像，头像大小：",
            CloudManager.yandexProfilePhoto.length)
        val imgBase64 = CloudManager.yandexProfilePhoto
        if(imgBase64.isNotEmpty()) {
            // base64ToBitmap already turns invalid Base64 into null, so this catch only sees other
            // exceptions raised while decoding.
            try {
                val imgBitmap = base64ToBitmap(imgBase64)
                imgBitmap?.let {
                    CoroutineScope(Dispatchers.Main).launch {
                        tabBind.login.setImageBitmap(imgBitmap)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.w("更细用户头像失败", e)
            }
        }
    }

    fun hideCursor() = tabBind.searchBox.clearFocus()
    /**
     * Each call refreshes the shared menu. The profile and root listing load only on the single
     * call for which tabNeedRefresh returns true.
     */
    fun flush() {
        Manager.flushMenu?.invoke()
        if(tabNeedRefresh()){
            updateUserProfile()
            flushRoot()
        }
    }

    fun getCurrPath(): String = ""
    /**
     * Issues the root query first and then points currPath at rootPath. The rootFolder observer
     * sets currPath again when the placeholder root is posted.
     */
    private fun flushRoot() {
        flushCurrDir("root")
        LogUtils.w("修复问题", rootPath, currPath)
        currPath = rootPath
    }

    /**
     * Any target other than "root" reloads currPath. When not logged in, it shows a toast and
     * posts an empty list, which also stops the spinner through the fileList observer.
     */
    private fun flushCurrDir(target: String = ""){
        LogUtils.w("修复问题", CloudManager.yandexIsLogin.isEmpty())
        if (CloudManager.yandexIsLogin.isEmpty()) {
            toastByLangKit("cloud_login_first")
            LogUtils.d("请先登录")
            yDriveVM.updateFileList(emptyList())
            return
        }
        // Runs only after the login check passes, so logged-out refreshes leave the menu and the
        // spinner alone.
        Manager.flushMenu?.invoke()
        tabBind.swipeLayout.isRefreshing = true
        if(target == "root") {
            yandexUtil.queryRoot()
            // Posting a fresh root makes the rootFolder observer reset rootPath, currPath and the
            // breadcrumb before the listing arrives.
            yDriveVM.updateRootFolder(YandexFile(FileInfo(path = "disk:/")))
        } else {
            // When currPath or its path is null, no query is sent and the spinner set just above
            // keeps running.
            currPath?.info?.path?.let { yandexUtil.queryFilesFromDir(it) }
        }
    }

    /**
     * With a non-empty token, successive calls return true, false, false and so on. With an empty
     * token on the first call, no later call can return true.
     */
    private fun tabNeedRefresh(): Boolean {
        thisTabClickCount++
        return (CloudManager.yandexToken.isNotEmpty()) && (thisTabClickCount == 1)
    }

    /**
     * Replaces an entry that matches the new one, either by equal info or by the same non-empty
     * id, and returns false. It returns true when nothing matches, which callers treat as "insert
     * it". For example, an entry with id "a" is swapped in place for an updated file with id "a",
     * and the result is false.
     */
    fun update(list: ArrayList<YandexFile>, file: YandexFile):Boolean {

        val findFile = list.firstOrNull {
            it.info == file.info ||
                    (it.info.id.isNotEmpty() && it.info.id == file.info.id)
        }

        return findFile?.let {
            val gson = Gson()
            LogUtils.d("找到并更新->替换条目：${list.indexOf(file)}", "filename: ${it.info.name}", "fileID: ${it.info.id}", gson.toJson(file))
            // The index is looked up by equality with the matched element itself, so it is found
            // and the entry at that slot is overwritten.
            val i = list.indexOf(it)
            if(i != -1){
                list[i] = file
            }
            false
        } ?: true
    }

    // 定义一个函数来将Base64编码的字符串转换为Bitmap对象
    fun base64ToBitmap(base64String: String): Bitmap? {
        return try {
            val decodedBytes = Base64.decode(base64String, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Both callbacks return false, so Glide still performs its normal handling: the error drawable
     * on failure and the loaded image on success. This listener only adds a log entry on failure.
     */
    private fun previewLoadListener(): RequestListener<Drawable> = object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            LogUtils.w("预览图加载失败", e)
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean = false
    }

    /*获取列表成功*/
    override fun onQuerySuccess(json: JSONObject) {
        // The JSON is converted on the calling thread. Only the adapter and view-model updates
        // move to Main.
        val list = yandexUtil.jsonObject2yFiles(json)
        CoroutineScope(Dispatchers.Main).launch {
            adapter.setData(list)
            yDriveVM.updateFileList(list)
        }
    }

    /**
     * The spinner stops on every failure. The toast appears only while logged in, so queries
     * failing after logout stay silent.
     */
    override fun onQueryFail(error: String) {
        CoroutineScope(Dispatchers.Main).launch {
            tabBind.swipeLayout?.isRefreshing = false
        }
        if(CloudManager.yandexIsLogin.isNotEmpty()){
            LogUtils.a("查询用户文件列表失败: ", error)
            toastByLangKit("cloud_query_list_failed", error)
        }
    }

    /*删除文件*/
    override fun onDeleteSuccess(yfile: YandexFile) {
        LogUtils.w("删除成功")
        toastByLangKit("cloud_delete_success")
        CoroutineScope(Dispatchers.Main).launch {
            // 执行需要在主线程中运行的代码
            flushCurrDir()
        }
    }

    /**
     * The row is redrawn only if the failed file is still in the list, matched by equality, so it
     * can show its failed status. The toast appears either way.
     */
    override fun onDeleteFailed(yfile: YandexFile) {
        LogUtils.w("删除失败: ",yfile.info.name,yfile.errMsg)
        CoroutineScope(Dispatchers.Main).launch {
            // 执行需要在主线程中运行的代码
            adapter.getIndex(yfile).takeIf { it != -1 }?.let {
                adapter.notifyItemChanged(it)
            }
        }
        toastByLangKit("cloud_delete_failed", yfile.errMsg)
    }

    /*上传文件*/
    override fun onGetUploadUrlSuccess(url:String, yfile: YandexFile, filepath: String) {
        LogUtils.w("获取上传url成功：",yfile.info.name)
        yandexUtil.uploadFileByUrl(url, yfile, filepath)
    }

    /**
     * The current directory is reloaded after an upload so the new file appears with its server
     * data.
     */
    override fun onUploadSuccess(yfile: YandexFile) {
        LogUtils.w("上传成功")
        toastByLangKit("cloud_upload_success")
        CoroutineScope(Dispatchers.Main).launch {
            // 执行需要在主线程中运行的代码
            flushCurrDir()
        }
    }

    /**
     * If the file is already a row, only that row is redrawn. Otherwise adapter.update inserts it,
     * because its update returns true for an unknown file. The elvis branch runs only when
     * getIndex gave -1.
     */
    override fun onUploadProcess(yfile: YandexFile) {
        CoroutineScope(Dispatchers.Main).launch {
            // 执行需要在主线程中运行的代码
            adapter.getIndex(yfile).takeIf { it != -1 }?.let {
                adapter.notifyItemChanged(it)
            } ?: kotlin.run {
                adapter.update(yfile)
            }
        }
    }

    override fun onUploadFailed(yfile: YandexFile) {
        LogUtils.w("上传失败: ",yfile.info.name,yfile.errMsg)
        toastByLangKit("cloud_upload_failed", yfile.errMsg)
    }

    /*下载文件*/
    override fun onGetDownloadUrlSuccess(yfile: YandexFile) {
        LogUtils.w("获取下载url成功：",yfile.info.name)
        if (yandexUtil.isPreView && (yandexUtil.preGfile?.info?.id == yfile.info.id)) {
            yandexUtil.downloadFilePreByUrl(yfile)
            return
        }
        if (yandexUtil.isImportUm && (yandexUtil.importFile?.info?.id == yfile.info.id)) {
            yandexUtil.downloadFileUmByUrl(yfile)
            return
        }
        yandexUtil.downloadFilrByUrl(yfile)
    }

    /**
     * After the toast and row redraw, it finishes whichever pending preview or import has the same
     * id. Each flag and file reference is cleared before acting, so a later download of that file
     * is not treated as pending again.
     */
    override fun onDownloadSuccess(yfile: YandexFile) {
        LogUtils.w("下载成功: "+yfile.info.name)
        toastByLangKit("cloud_download_success", yfile.localPath)

        CoroutineScope(Dispatchers.Main).launch {
            adapter.getIndex(yfile).takeIf { it != -1 }?.let {
                adapter.notifyItemChanged(it)
            }
        }

        //处理预览文件和导入UMind文件
        if (yandexUtil.preGfile != null) {
            if (yfile.info.id == yandexUtil.preGfile?.info?.id) {
                if (yandexUtil.isPreView) {
                    yandexUtil.isPreView = false
                    yandexUtil.preGfile = null
                    // 下载完成后打开在线预览
                    CoroutineScope(Dispatchers.Main).launch {
                        val dialog =
                            RoundProgressDialog(ActivityUtils.getTopActivity()).setText(LangKit.getString("cloud_file_status_uploading"))
                        dialog.show()
                        // A cached preview URL for the local path is opened directly. Otherwise
                        // the file is uploaded through OssShareManager and the returned URL is
                        // opened, and the progress dialog is dismissed on every path, including an
                        // upload failure.
                        val cacheurl = OPCacheUtils.isInOPCache(yfile.localPath)
                        if (cacheurl != null) {
                            dialog.dismiss()
                            WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(cacheurl).toBase64)
                        } else {
                            OssShareManager.createUpload(yfile.localPath, { url ->
                                dialog.dismiss()
                                WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(url).toBase64)
                            }, {
                                dialog.dismiss()
                                LogUtils.w("上传预览文件失败: ", it)
                            })
                        }
                    }
                }
            }
        }
        if (yandexUtil.importFile != null) {
            if (yfile.info.id == yandexUtil.importFile?.info?.id) {
                if (yandexUtil.isImportUm) {
                    yandexUtil.isImportUm = false
                    yandexUtil.importFile = null
                    // Launches an explicit activity in the PackName.umind package as a new task.
                    // The extras carry the local path and the cached preview URL, which may be
                    // null when nothing is cached.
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
                        bundle.putString("insert_online_support_file", yfile.localPath)
                        bundle.putString(
                            "insert_online_support_file_cache",
                            OPCacheUtils.isInOPCache(yfile.localPath)
                        )
                        intent.putExtras(bundle)
                        ActivityUtils.startActivity(intent)
                    } else {
                        ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.")
                    }
                }
            }
        }
    }

    /**
     * Progress changes only redraw an existing row. Unlike the upload callback, an unknown file is
     * not inserted.
     */
    override fun onDownloadProcess(yfile: YandexFile) {
        CoroutineScope(Dispatchers.Main).launch {
            // 执行需要在主线程中运行的代码
            adapter.getIndex(yfile).takeIf { it != -1 }?.let {
                adapter.notifyItemChanged(it)
            }
        }
    }

    override fun onDownloadFailed(yfile: YandexFile) {
        LogUtils.w("下载失败: ",yfile.info.name,yfile.errMsg)
        toastByLangKit("cloud_download_failed", yfile.errMsg)
    }

    /**
     * Starts an ACTION_VIEW intent for a fixed authorization address from the tab's own context.
     */
    fun test(){
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://oauth.yandex.com/authorize?response_type=code&client_id=YOUR_CLIENT_ID&redirect_uri=rtyd://oauth2callback"))
        tabBind.root.context.startActivity(intent)
    }

    // 根据本地文件类型显示在线预览和插入UMind选项
    private fun preOption(file: File){
        if(OnlinePreviewType.isOnlineSupport(file)) {
            tabBind.poOnlinePv.isVisible = true
            tabBind.poOnlinePv.setOnClickListener {
                //如果文件大于100M，则不能预览
                if (file.length() > 100 * 1024 * 1024){
                    ToastUtils.showShort("File size too large")
                    return@setOnClickListener
                }
                val dialog =
                    RoundProgressDialog(ActivityUtils.getTopActivity()).setText(LangKit.getString("cloud_file_status_uploading"))
                dialog.show()

                // When previewProcessFun returns true, the handler stops without the cache lookup
                // or upload below. The dialog was already passed to it.
                if (previewProcessFun(file, dialog)) return@setOnClickListener

                val cacheurl = OPCacheUtils.isInOPCache(file.path)
                if (cacheurl != null) {
                    dialog.dismiss()
                    val webView = WebViewHelper(ActivityUtils.getTopActivity())
                    val onlinePath = GetPreviewUrl(cacheurl).toBase64
                    webView.openUrl(onlinePath)
                } else {
                    //调用oss获取上传地址
                    OssShareManager.createUpload(file.path, { url ->
                        dialog.dismiss()
                        WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(url).toBase64)
                    }, {
                        dialog.dismiss()
                        LogUtils.w("上传预览文件失败: ", it)
                    })
                }

            }
        }
        if(OnlinePreviewType.isAllSupport(file)) {
            tabBind.poInsertUm.isVisible = true
            tabBind.poInsertUm.setOnClickListener {
                // Launches the same explicit activity as onDownloadSuccess, with the local path
                // and cached URL as extras. Here the current app then exits through
                // AppUtils.exitApp, which the download-completion path does not do.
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
                    ActivityUtils.startActivity(intent);
                    AppUtils.exitApp()
                } else {
                    ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.")
                }
            }
        }
    }

    /**
     * Returns false when either path is null, and otherwise whatever PathAdapter.back returns.
     * True means one directory level was popped and reloaded.
     */
    fun back(): Boolean {
        return if(rootPath == null || currPath == null) false else
                pathAdapter.back()
    }

    @SuppressLint("SetTextI18n")
    private fun DownLoadPre(file: YandexFile){
        val extension = file.info.name.substringAfterLast('.', "")
        if (extension.isNotEmpty() && OnlinePreviewType.isExtenOnlineSupport(extension)) {
            tabBind.poOnlinePv.isVisible = true
            tabBind.poOnlinePv.setOnClickListener {
                // A completed download whose local file still exists is previewed straight away.
                // If the local file has vanished, the file is fetched again.
                if(file.status == YandexFileStatus.DownloadCompleted){
                    //如果文件大于10M，则不能预览
                    if(file.info.size > 10 * 1024 * 1024){
                        ToastUtils.showShort("File size too large")
                        return@setOnClickListener
                    }

                    if (!FileUtils.isFileExists(file.localPath)) {
                        //如果文件大于10M，则不能预览
                        if(file.info.size > 10 * 1024 * 1024){
                            ToastUtils.showShort("File size too large")
                            return@setOnClickListener
                        }

                        // Setting isPreView and preGfile is what makes onGetDownloadUrlSuccess and
                        // onDownloadSuccess continue into the preview once the bytes arrive. This
                        // must happen before the download call.
                        yandexUtil.isPreView = true
                        yandexUtil.preGfile = file
                        // A known download URL skips the URL request. Otherwise getDownloadUrl
                        // runs first and onGetDownloadUrlSuccess resumes the preview download.
                        if(file.info.downloadUrl.isNotEmpty()){
                            yandexUtil.downloadFilePreByUrl(file)
                        }else{
                            yandexUtil.getDownloadUrl(file)
                        }
                        return@setOnClickListener
                    }

                    val dialog =
                        RoundProgressDialog(ActivityUtils.getTopActivity()).setText(LangKit.getString("cloud_file_status_uploading"))
                    dialog.show()

                    val cacheurl = OPCacheUtils.isInOPCache(file.localPath)
                    if (cacheurl != null) {
                        dialog.dismiss()
                        val webView = WebViewHelper(ActivityUtils.getTopActivity())
                        val onlinePath = GetPreviewUrl(cacheurl).toBase64
                        webView.openUrl(onlinePath)
                    } else {
                        //调用oss获取上传地址
                        OssShareManager.createUpload(file.localPath, { url ->
                            dialog.dismiss()
                            WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(url).toBase64)
                        }, {
                            dialog.dismiss()
                            LogUtils.w("上传预览文件失败: ", it)
                        })
                    }

                } else {
                    //如果文件大于10M，则不能预览
                    if(file.info.size > 10 * 1024 * 1024){
                        ToastUtils.showShort("File size too large")
                        return@setOnClickListener
                    }

                    yandexUtil.isPreView = true
                    yandexUtil.preGfile = file
                    if(file.info.downloadUrl.isNotEmpty()){
                        yandexUtil.downloadFilePreByUrl(file)
                    }else{
                        yandexUtil.getDownloadUrl(file)
                    }
                }
            }
        }

        // Without an extension there is no insert option, even though the preview check above also
        // needed one.
        if(extension.isEmpty()) return
        if(OnlinePreviewType.isAllExtenSupport(extension)) {
            tabBind.poInsertUm.isVisible = true
            tabBind.poInsertUm.setOnClickListener {
                // Unlike preview, an import with no local copy calls downloadFileUmByUrl directly,
                // without first checking for a known download URL.
                if(file.status == YandexFileStatus.DownloadCompleted){
                    if (!FileUtils.isFileExists(file.localPath)) {
                        //如果文件大于10M，则不能导入
                        if(file.info.size > 10 * 1024 * 1024){
                            ToastUtils.showShort("File size too large")
                            return@setOnClickListener
                        }

                        // Setting isImportUm and importFile lets onDownloadSuccess launch the
                        // target app once this file's download completes.
                        yandexUtil.isImportUm = true
                        yandexUtil.importFile = file
                        yandexUtil.downloadFileUmByUrl(file)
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
                        bundle.putString("insert_online_support_file", file.localPath)
                        bundle.putString("insert_online_support_file_cache", OPCacheUtils.isInOPCache(file.localPath))
                        intent.putExtras(bundle)
                        ActivityUtils.startActivity(intent);
                        AppUtils.exitApp()
                    } else {
                        ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.")
                    }
                } else {
                    //如果文件大于10M，则不能导入
                    if(file.info.size > 10 * 1024 * 1024){
                        ToastUtils.showShort("File size too large")
                        return@setOnClickListener
                    }

                    yandexUtil.isImportUm = true
                    yandexUtil.importFile = file
                    yandexUtil.downloadFileUmByUrl(file)
                }
            }
        }
    }
    /*登录、登出*/
    @SuppressLint("SetTextI18n")
    override fun onLoginSuccess(username: String) {
        CoroutineScope(Dispatchers.Main).launch {
            tabBind.username.text = username
            CloudManager.yandexIsLogin = username
            currPath = rootPath
            flushRoot()
            LogUtils.w("修复问题", rootPath)
        }
    }

    override fun onLoginFail(error: String) {
        CoroutineScope(Dispatchers.Main).launch {
            // Stops a spinner that may have been started by an earlier refresh attempt.
            tabBind.swipeLayout.isRefreshing = false
            toastByLangKit("cloud_login_failed", error)
            LogUtils.w("登录失败: $error")
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onLogoutSuccess() {
        CoroutineScope(Dispatchers.Main).launch {
            LogUtils.w("登出成功")
            yDriveVM.updateFileList(emptyList())
            tabBind.username.text = ""
            CloudManager.yandexIsLogin = ""
            tabBind.login.setImageResource(R.mipmap.ic_cloud_login)
            CloudManager.updateYandexProfilePhoto("")
        }
    }

    override fun onLogoutFail(error: String) {
        toastByLangKit("cloud_logout_failed", error)
        LogUtils.w("登出失败: $error")
    }

    /*获取用户头像*/
    override fun onGetUserPhotoSuccess(url: String) {
        LogUtils.w("获取头像url成功：",url)
        yandexUtil.downloadUserPhoto(url)
    }

    override fun onUserPhotoUpdate(base64png: String) {
        // The Base64 image is cached in CloudManager so updateUserProfile can redraw the avatar
        // later without downloading it again.
        CloudManager.updateYandexProfilePhoto(base64png)
        CoroutineScope(Dispatchers.Main).launch {
            base64ToBitmap(base64png)?.let {
                tabBind.login.setImageBitmap(it)
            }
        }
    }

    /**
     * Keeps the rows of the current directory with folders first. Rows are matched by equality in
     * getIndex and by info or id in update.
     */
    inner class ItemAdapter : RecyclerView.Adapter<ItemAdapter.ItemHolder>() {

        private val fullDatas = arrayListOf<YandexFile>()

        @SuppressLint("NotifyDataSetChanged")
        fun setData(data: List<YandexFile>) {
            fullDatas.clear()
            data.forEach { if (it.info.isDir) fullDatas.add(it) }
            data.forEach { if (!it.info.isDir) fullDatas.add(it) }
            LogUtils.w("当前路径：${currPath}")
            tabBind.listFile.smoothScrollToPosition(0)
            notifyDataSetChanged()
        }

        /**
         * The new item is placed ahead of the folders, and setData then re-partitions the list.
         * For example, [Docs, a.txt] plus new.png yields [Docs, new.png, a.txt], so a new file
         * becomes the first file and a new folder the first folder.
         */
        fun insertItem(item: YandexFile) {
            val fullData = fullDatas
            val sortedData = arrayListOf<YandexFile>()
            fullData.forEach { if (it.info.isDir) sortedData.add(it) }

            sortedData.add(0, item)

            fullData.forEach { if (!it.info.isDir) sortedData.add(it) }
            setData(sortedData)
        }

        /**
         * Uses equality, so it returns -1 for a file object that is not equal to any row.
         */
        fun getIndex(item: YandexFile) = fullDatas.indexOf(item)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            // 使用 ViewBinding 创建 ViewHolder
            val inflater = LayoutInflater.from(parent.context)
            val binding = ItemCardYandexBinding.inflate(inflater, parent, false)
            return ItemHolder(binding)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            // 绑定 ViewHolder
            val o = fullDatas.getOrNull(position) ?: return
            holder.bind(o)

            holder.apply {
                with(holder.itemView) {
                    setBackgroundResource(
                        if (position % 2 == 0) R.drawable.share_oss_item_s1 else
                            R.drawable.share_oss_item_s2
                    )
                    setOnKeyListener { _, i, event ->
                        if((event.action == KeyEvent.ACTION_DOWN) && i == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            findViewById<ImageView>(R.id.item_download).requestFocus()
                            true
                        }else {
                            false
                        }
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            // 返回列表项数量
            return fullDatas.size
        }

        /**
         * When the file matched an existing row, update has already replaced it, so only that row
         * is redrawn. When nothing matched, insertItem adds it and redraws the whole list.
         */
        fun update(yFile: YandexFile){
            val flag = update(fullDatas, yFile)
            if(!flag) fullDatas.indexOfFirst {
               it.info == yFile.info || (
                        it.info.id.isNotEmpty() && it.info.id == yFile.info.id
                       )
            }.let {
                notifyItemChanged(it)
            }
            else {
                LogUtils.w("列表变动，刷新全局Item")
                insertItem(yFile)
            }
            // The index is computed only for the debug log.
            val i = fullDatas.indexOfFirst {
                    it.info == yFile.info ||
                            (it.info.id.isNotEmpty() && it.info.id == yFile.info.id)
            }
            LogUtils.d("oFile更新：下标：$i", yFile.info.name, Gson().toJson(yFile))
        }

        inner class ItemHolder(private val bind: ItemCardYandexBinding) :
            RecyclerView.ViewHolder(bind.root) {
            @SuppressLint("SetTextI18n")
            fun bind(yFile: YandexFile) {
                bind.itemIcon.setImageResource(yFile.info.icon())
                bind.itemText.text = yFile.info.name
                bind.itemText.isSelected = true
                bind.itemCreateTime.text = yFile.localTime()
                // A row is highlighted when its id equals the selected currentFile's id.
                bind.root.isSelected = (currentFile?.info?.id == yFile.info.id)
                // Folders cannot be downloaded, so the button is dimmed and disabled. The file
                // branch restores both, which matters for recycled views.
                if(yFile.info.isDir) {
                    bind.itemSize.text = "-"
                    bind.itemDownload.alpha = 0.5f
                    bind.itemDownload.isEnabled = false
                } else {
                    val size = Formatter.formatFileSize(tabBind.root.context, yFile.info.size)
                    bind.itemSize.text = size
                    bind.itemDownload.alpha = 1f
                    bind.itemDownload.isEnabled = true
                    // A known URL downloads at once. Otherwise getDownloadUrl runs first, and
                    // onGetDownloadUrlSuccess picks the plain download when no preview or import
                    // is pending for this id.
                    bind.itemDownload.setOnClickListener {
                        if(yFile.info.downloadUrl.isNotEmpty()){
                            yandexUtil.downloadFilrByUrl(yFile)
                        }else{
                            yandexUtil.getDownloadUrl(yFile)
                        }

                    }
                }
                // The confirmation text depends on the status: uploading or downloading files warn
                // that the transfer will stop. Confirming calls deleteFile, whose result arrives
                // in onDeleteSuccess or onDeleteFailed.
                bind.itemDelete.setOnClickListener {
                    val detailAlert = ConfirmDialog(ActivityUtils.getTopActivity())
                    detailAlert.fConfirm = {
                        yandexUtil.deleteFile(yFile)
                    }
                    val title = LangKit.getString("cshow_title_tip")
                    val msgTips = LangKit.getString("cshow_msg_delete_confirm")
                    val confirm = LangKit.getString("confirm")
                    val cancel = LangKit.getString("cancel")
                    when (yFile.status) {
                        YandexFileStatus.Uploading -> detailAlert.cShow(title, LangKit.getString("cshow_msg_stop_upload"), confirm, cancel)
                        YandexFileStatus.Downloading -> detailAlert.cShow(title, LangKit.getString("cshow_msg_stop_download"), confirm, cancel)
                        else -> detailAlert.cShow(title, msgTips, confirm, cancel)
                    }
                }

                // Each tap first hides the detail pane, options and title, so leftovers from the
                // previous selection never stay visible.
                bind.root.setOnClickListener {
                    tabBind.pvDetail.children.forEach { it.isVisible = false }
                    tabBind.preOption.children.forEach { it.isVisible = false }
                    tabBind.pvTitle.isVisible = false

                    // Opening a folder sets currPath, pushes a crumb and queries its contents
                    // while the spinner shows.
                    if(yFile.info.isDir){
                        currPath = yFile
                        pathAdapter.forward(yFile)
                        flushCurrDir()
                        tabBind.swipeLayout.isRefreshing = true
                    } else {
                        // Downloaded files show details. The first tap selects the file and a
                        // second tap on the same file opens it, and then local-file options or
                        // remote options are offered depending on whether the local copy exists.
                        if(yFile.status == YandexFileStatus.DownloadCompleted){

                            //显示预览
                            tabBind.pvDetail.children.forEach { it.isVisible = true }
                            tabBind.pvTitle.isVisible = true
                            tabBind.pvTitle.text = yFile.info.name
                            tabBind.pvTitle.isSelected = true
                            tabBind.pvModifyTime.text = String.format(
                                LangKit.getString("pre_modify_time"),
                                yFile.modfiyTime()
                            )
                            val size = Formatter.formatFileSize(
                                tabBind.root.context,
                                yFile.info.fileSize
                            )
                            tabBind.pvSize.text = String.format(LangKit.getString("pre_size"), size)
                            tabBind.pvResolution.isVisible = false
                            tabBind.pvType.text =
                                String.format(LangKit.getString("pre_type"), yFile.info.type())
                            //判断是视频还是照片
                            tabBind.pvImage.setImageResource(yFile.info.icon())
                            // Images and videos load their previewUrl through Glide with the OAuth
                            // token in the Authorization header, scaled to 400 by 400 and cached
                            // on disk. Clearing first cancels any load still pending for the
                            // previous selection.
                            if (yFile.info.mimeType.contains("image")) {
                                val glideManager = Glide.with(tabBind.root.context)
                                glideManager.clear(tabBind.pvImage)
                                val url = yFile.info.previewUrl
                                if (url.isNotEmpty()) {
                                    val headers = LazyHeaders.Builder()
                                        .addHeader("Authorization", "OAuth ${yandexUtil.token}")
                                        .build()

                                    val glideUrl = GlideUrl(url, headers)

                                    Glide.with(tabBind.root.context)
                                        .load(glideUrl)
                                        .placeholder(R.mipmap.ic_file_image)
                                        .error(R.mipmap.ic_file_image)
                                        .override(400, 400)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .listener(previewLoadListener())
                                        .into(tabBind.pvImage)
                                } else {
                                    tabBind.pvImage.setImageResource(R.mipmap.ic_file_image)
                                }

                            }
                            if (yFile.info.mimeType.contains("video")) {
                                LogUtils.w("修复问题", "123", yFile)
                                val glideManager = Glide.with(tabBind.root.context)
                                glideManager.clear(tabBind.pvImage)

                                val url = yFile.info.previewUrl
                                if (url.isNotEmpty()) {
                                    val headers = LazyHeaders.Builder()
                                        .addHeader("Authorization", "OAuth ${yandexUtil.token}")
                                        .build()

                                    val glideUrl = GlideUrl(url, headers)

                                    Glide.with(tabBind.root.context)
                                        .load(glideUrl)
                                        .placeholder(R.mipmap.ic_file_video)
                                        .error(R.mipmap.ic_file_video)
                                        .override(400, 400)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .listener(previewLoadListener())
                                        .into(tabBind.pvImage)
                                } else {
                                    tabBind.pvImage.setImageResource(R.mipmap.ic_file_video)
                                }
                            }

                            LogUtils.w("修复问题", currentFile?.info?.id, yFile.info.id)
                            if(currentFile?.info?.id != yFile.info.id) {
                                LogUtils.w("修复问题", 123)
                                // The old selection is looked up by equality. It is -1 when
                                // nothing was selected or the old file is no longer listed, and
                                // then only the new row is redrawn.
                                val oldIndex = fullDatas.indexOfFirst { it == currentFile }
                                currentFile = yFile
                                oldIndex.takeIf { it != -1 }?.let { notifyItemChanged(it) }
                                notifyItemChanged(fullDatas.indexOfFirst { it == currentFile })
                            } else {
                                yFile.open()
                            }

                            LogUtils.w("修复问题", FileUtils.isFileExists(yFile.localPath))
                            // When the local copy exists, the local options are offered. Otherwise
                            // the status is reset to Normal, so DownLoadPre's not-downloaded
                            // branch downloads the file again.
                            if (FileUtils.isFileExists(yFile.localPath)){
                                val path = yFile.localPath
                                preOption(File(path))
                            } else {
                                yFile.status = YandexFileStatus.Normal
                                DownLoadPre(yFile)
                            }

                        } else {
                            // A file that is not yet downloaded is only selected. Tapping it again
                            // never opens it.
                            if (currentFile?.info?.id != yFile.info.id) {
                                val oldIndex = fullDatas.indexOfFirst { it == currentFile }
                                currentFile = yFile
                                oldIndex.takeIf { it != -1 }?.let { notifyItemChanged(it) }
                                notifyItemChanged(fullDatas.indexOfFirst { it == currentFile })
                            }
                            //显示预览
                            tabBind.pvDetail.children.forEach { it.isVisible = true }
                            tabBind.pvTitle.isVisible = true
                            tabBind.pvTitle.text = yFile.info.name
                            tabBind.pvTitle.isSelected = true
                            tabBind.pvModifyTime.text = String.format(
                                LangKit.getString("pre_modify_time"),
                                yFile.modfiyTime()
                            )
                            val size = Formatter.formatFileSize(
                                tabBind.root.context,
                                yFile.info.fileSize
                            )
                            tabBind.pvSize.text = String.format(LangKit.getString("pre_size"), size)
                            tabBind.pvResolution.isVisible = false
                            tabBind.pvType.text =
                                String.format(LangKit.getString("pre_type"), yFile.info.type())
                            // The duration field is hidden for files that are not yet downloaded.
                            tabBind.pvDuration.isVisible = false
                            //判断是视频还是照片
                            tabBind.pvImage.setImageResource(yFile.info.icon())
                            if (yFile.info.mimeType.contains("image")) {
                                val glideManager = Glide.with(tabBind.root.context)
                                glideManager.clear(tabBind.pvImage)
                                val url = yFile.info.previewUrl
                                if (url.isNotEmpty()) {
                                    val headers = LazyHeaders.Builder()
                                        .addHeader("Authorization", "OAuth ${yandexUtil.token}")
                                        .build()

                                    val glideUrl = GlideUrl(url, headers)

                                    Glide.with(tabBind.root.context)
                                        .load(glideUrl)
                                        .placeholder(R.mipmap.ic_file_image)
                                        .error(R.mipmap.ic_file_image)
                                        .override(400, 400)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .listener(previewLoadListener())
                                        .into(tabBind.pvImage)
                                } else {
                                    tabBind.pvImage.setImageResource(R.mipmap.ic_file_image)
                                }

                            }
                            if (yFile.info.mimeType.contains("video")) {
                                val glideManager = Glide.with(tabBind.root.context)
                                glideManager.clear(tabBind.pvImage)

                                val url = yFile.info.previewUrl
                                if (url.isNotEmpty()) {
                                    val headers = LazyHeaders.Builder()
                                        .addHeader("Authorization", "OAuth ${yandexUtil.token}")
                                        .build()

                                    val glideUrl = GlideUrl(url, headers)

                                    Glide.with(tabBind.root.context)
                                        .load(glideUrl)
                                        .placeholder(R.mipmap.ic_file_video)
                                        .error(R.mipmap.ic_file_video)
                                        .override(400, 400)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .listener(previewLoadListener())
                                        .into(tabBind.pvImage)
                                } else {
                                    tabBind.pvImage.setImageResource(R.mipmap.ic_file_video)
                                }
                            }
                            // Remote options are offered because no local copy is expected for
                            // these files.
                            DownLoadPre(yFile)
                        }
                    }
                }
                // Status text for the row. An upload at 0 progress shows a word instead of "0%",
                // while downloads always show the percentage.
                when (yFile.status) {
                    YandexFileStatus.DeleteFailed -> {
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_delete_failed")
                    }
                    YandexFileStatus.DeleteCompleted -> {
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_deleted")
                    }
                    YandexFileStatus.Deleting -> {
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_deleting")
                    }
                    YandexFileStatus.UploadFailed -> {
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_upload_failed")
                    }
                    YandexFileStatus.UploadCompleted -> {
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_uploaded")
                    }
                    YandexFileStatus.Uploading -> {
                        if(yFile.progress != 0) {
                            bind.itemStatus.text = "${yFile.progress}%"
                        } else {
                            bind.itemStatus.text = LangKit.getString("cloud_file_status_uploading")
                        }
                    }
                    YandexFileStatus.DownloadFailed -> {
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_down_failed")
                    }
                    YandexFileStatus.DownloadCompleted -> {
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_downloaded")
                    }
                    YandexFileStatus.Downloading -> {
                        bind.itemStatus.text = "${yFile.progress}%"
                    }
                    YandexFileStatus.Normal -> {
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_normal")
                    }
                }
            }
        }
    }

    /**
     * Breadcrumb of opened folders. Index 0 is the root, labelled with volumeName, and the last
     * entry is the directory being shown.
     */
    inner class PathAdapter : RecyclerView.Adapter<PathAdapter.ItemHolder>() {
        private val pathList = arrayListOf<YandexFile>()

        @SuppressLint("NotifyDataSetChanged")
        fun initData(data: List<YandexFile>) {
            pathList.clear()
            pathList.addAll(data)
            notifyDataSetChanged()
        }

        @SuppressLint("NotifyDataSetChanged")
        fun forward(data: YandexFile){
            if(pathList.contains(data)) return
            pathList.add(data)
            tabBind.listPath.smoothScrollToPosition(pathList.lastIndex)
            notifyDataSetChanged()
        }

        /**
         * Pops the last crumb unless it is rootPath, then shows and reloads the new last one. For
         * example, [root, Docs, Work] becomes [root, Docs] with currPath = Docs, returning true.
         * [root] returns false, so the caller can handle back itself.
         */
        fun back(): Boolean {
            return if(rootPath == null) {
                LogUtils.w("根目录为空，停止解析path节点")
                return false
            } else {
                val data = pathList.let {
                    val index = it.lastIndex
                    // For a non-empty list this always picks the last crumb. An empty list yields
                    // rootPath and therefore returns false.
                    if (index >= 0 && index <= it.lastIndex)
                        it[index] else rootPath
                }
                if (data != rootPath) {
                    LogUtils.w("移除了Path：${pathList.removeLastOrNull()}")
                    // If popping emptied the list, there is no directory to show and the back
                    // press is not consumed.
                    if(pathList.size <= 0) {
                        LogUtils.w("路径，列表长度为0")
                        return false
                    }
                    currPath = pathList.last()
                    flushCurrDir()
                    notifyDataSetChanged()
                    return true
                } else false
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            // 使用 ViewBinding 创建 ViewHolder
            val inflater = LayoutInflater.from(parent.context)
            val binding =
                ItemSubPathBinding.inflate(inflater, parent, false)
            return ItemHolder(binding)
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            // 绑定 ViewHolder
            val o = pathList[position]
            holder.bind(o, position)
        }

        override fun getItemCount(): Int {
            // 返回列表项数量
            return pathList.size
        }

        inner class ItemHolder(private val binding: ItemSubPathBinding) :
            RecyclerView.ViewHolder(binding.root) {
            /**
             * The first crumb shows volumeName instead of the folder's own name. The cursor view
             * is hidden only on the crumb whose id matches currPath.
             */
            fun bind(path: YandexFile, position: Int) {
                if (position == 0) {
                    binding.tvName.text = volumeName
                } else {
                    binding.tvName.text = path.info.name
                }
                binding.tvName.isSelected = true
                binding.cursor.isVisible = currPath?.info?.id != path.info?.id
                // Tapping a crumb drops every crumb after it and reloads that folder. For example,
                // [root, A, B] with A tapped becomes [root, A] and currPath = A.
                binding.root.setOnClickListener {
                    currPath = path
                    val i = pathList.indexOf(path)
                    pathList.subList(i + 1, pathList.size).clear()
                    notifyDataSetChanged()
                    flushCurrDir()
                }
            }
        }
    }
}
