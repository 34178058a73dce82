/*
 * Drives a OneDrive tab: it wires the tab's buttons, shows the signed-in user, lists one folder's
 * items with folders first, keeps a breadcrumb of opened folders and offers preview or insert
 * actions for a tapped file. Listing flows one way: an action calls flushCurrDir, which asks
 * OneDriveUtil for the root or for currPath, and results come back through the view model's
 * rootFolder and fileList observers registered in init. Uploads, downloads and deletes run in
 * OneDriveUtil and report through the listener callbacks, which patch single rows through
 * ItemAdapter.update or reload the folder when a task finishes. currPath, rootPath and currentFile
 * are shared by the helper and both adapters, and init must run first because it sets the lateinit
 * fields. Preview and insert requests set flags on OneDriveUtil before a download so that
 * onSuccess can finish them once the file is local.
 */
package com.dorrivan.ufile.tab

import android.annotation.SuppressLint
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

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.Manager
import com.dorrivan.ufile.R
import com.dorrivan.ufile.databinding.ItemCardOnedriveBinding
import com.dorrivan.ufile.databinding.ItemSubPathBinding
import com.dorrivan.ufile.databinding.TabOnedriveBinding
import com.dorrivan.ufile.dialog.CloudImportDialog
import com.dorrivan.ufile.dialog.ConfirmDialog
import com.dorrivan.ufile.dialog.RoundProgressDialog
import com.dorrivan.ufile.oss.OssShareManager
import com.dorrivan.ufile.utils.CloudManager
import com.dorrivan.ufile.utils.GetPreviewUrl
import com.dorrivan.ufile.utils.OPCacheUtils
import com.dorrivan.ufile.utils.OneDriveFile
import com.dorrivan.ufile.utils.OneDriveFileStatus
import com.dorrivan.ufile.utils.OneDriveUtil
import com.dorrivan.ufile.utils.OnlinePreviewType
import com.dorrivan.ufile.utils.PackName
import com.dorrivan.ufile.utils.previewProcessFun
import com.dorrivan.ufile.utils.WebViewHelper
import com.dorrivan.ufile.vm.OneDriveViewModel
import com.dorrivan.ufile.icon
import com.dorrivan.ufile.open
import com.dorrivan.ufile.toastByLangKit
import com.dorrivan.ufile.type

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Acts as both the login listener and the file-task listener of OneDriveUtil, so the callbacks
 * below are where asynchronous results re-enter the UI.
 */
class OneDriveHelper: OneDriveUtil.MSLoginListener, OneDriveUtil.OneDriveListener {
    private lateinit var tabBind:  TabOnedriveBinding
    lateinit var  volumeName:String
    private lateinit var lifecycleScope: LifecycleCoroutineScope
    /**
     * Folder whose contents the list shows; null until the first root folder arrives, which is
     * what upload() tests to decide whether to defer a file.
     */
    private var currPath:OneDriveFile?=null
    //  其他应用请求上传的文件，等到根目录确定后再上传
    private var uploadPath: String? = null
    /**
     * Root folder from the latest rootFolder emission; back() and PathAdapter.back() treat null as
     * no navigation possible and compare against it to detect the top.
     */
    private var rootPath:OneDriveFile?=null
    private lateinit var oneDriveUtil: OneDriveUtil
    private lateinit var oDriveVM: OneDriveViewModel
    private val adapter = ItemAdapter()
    private val pathAdapter = PathAdapter()
    /**
     * Row last tapped as a file; drives the selected highlight in bind and decides whether a tap
     * selects the row or opens the file.
     */
    private var currentFile:OneDriveFile? = null

    /**
     * Must run before any other member because it sets every lateinit field; it also registers
     * observeForever observers, so each call adds another pair of them.
     */
    fun init(
        lifecycleScope: LifecycleCoroutineScope,
        bind: TabOnedriveBinding,
        name: String,
        oneDriveUtil: OneDriveUtil,
        oDriveVM: OneDriveViewModel){
        this.lifecycleScope = lifecycleScope
        this.tabBind = bind
        this.volumeName = name
        this.oneDriveUtil = oneDriveUtil
        this.oDriveVM = oDriveVM


        with(bind){
            storageIcon.setImageResource(R.mipmap.ic_storage_onedrive)
            upload.text = LangKit.getString("cloud_upload")
            searchBox.hint = LangKit.getString("search")
            searchBox.isEnabled = false

            listFile.adapter = adapter
            listPath.adapter = pathAdapter
            optionBar.setOnClickListener {
                Manager.hindKB()
            }
            preview.setOnClickListener {
                Manager.hindKB()
            }

            // Returns to the top: currPath is pointed at the known root and flushRoot re-queries
            // it, and when a root folder is posted again the rootFolder observer resets the
            // breadcrumb to that root alone.
            storageIcon.setOnClickListener {
                swipeLayout.isRefreshing = true
                currPath = rootPath
                flushRoot()
            }

            // Pull-to-refresh reloads currPath, not the root.
            swipeLayout.setOnRefreshListener {
                flushCurrDir()
            }
        }

        // Each posted list ends the refresh spinner and replaces the adapter contents.
        oDriveVM.fileList.observeForever { files->
            bind.swipeLayout.isRefreshing = false
            adapter.setData(files)
        }

        // A new root resets navigation: root and current path both become it, the breadcrumb holds
        // only that entry, a parked upload is sent into it, and its children are queried.
        oDriveVM.rootFolder.observeForever {
            this.rootPath = it
            this.currPath = it
            pathAdapter.initData(listOf(it))
            // uploadPath is cleared before the upload starts, so the parked file is sent once even
            // if the root is posted again.
            uploadPath?.let { path -> uploadPath = null; oneDriveUtil.uploadFile(path, currPath) }

            LogUtils.w("拿到了根目录：$rootPath","再刷新Root下的文件列表")
            oneDriveUtil.queryDir(rootPath)
        }

        bind.upload.setOnClickListener {
            if (CloudManager.oneDriveIsLogin.isNullOrEmpty()) {
                toastByLangKit("cloud_login_first")
                LogUtils.d("请先登录")
                return@setOnClickListener
            }
            // The lambda reads currPath when the dialog is confirmed, so the file goes into
            // whatever folder is shown at that moment.
            CloudImportDialog(ActivityUtils.getTopActivity()).apply {
                fConfirm = { oneDriveUtil.uploadFile(it, currPath) }
            }.show()
        }

//      登录
        bind.login.setOnClickListener {
            // Tapping login while a name is stored only reports who is logged in.
            if(CloudManager.oneDriveIsLogin.isNotEmpty() == true){
                toastByLangKit("cloud_login_as", CloudManager.oneDriveIsLogin)
                return@setOnClickListener
            }

            this.oneDriveUtil.logIn()
        }

//      登出
        bind.logout.setOnClickListener {
            if( CloudManager.oneDriveIsLogin.isNullOrEmpty() == true){
                toastByLangKit("cloud_login_first")
                LogUtils.d("请先登录")
                return@setOnClickListener
            }

            this.oneDriveUtil.logOut()
        }


        // 恢复默认状态，隐藏预览详情和操作项
        tabBind.pvDetail.run {
            repeat(childCount) { i ->
                getChildAt(i).visibility = View.GONE
            }
        }

        tabBind.preOption.run {
            repeat(childCount){ i->
                getChildAt(i).visibility = View.GONE
            }
        }
    }
    fun getCurrPath(): String {
        return ""
    }

    //刷新用户名和头像(在获得了头像后再调更新)
    private fun updateUserProfile(){
        val username = CloudManager.oneDriveIsLogin
        if(username.isEmpty()){
            return
        }

        //更新登录用户名
        CoroutineScope(Dispatchers.Main).launch {
            tabBind.username.setText(username)
        }

        //更新登录用户头像
        val profilePhoto = CloudManager.oneDriveProfilePhoto
        if(profilePhoto.isNotEmpty()){
            try {
                // base64ToBitmap returns null for unusable data, so let skips the avatar update in
                // that case.
                base64ToBitmap(profilePhoto)?.let {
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

    fun hideCursor(){
        tabBind.searchBox.clearFocus()
    }

    /**
     * The menu is refreshed on every call, but the profile and root are loaded only when
     * tabNeedRefresh reports the first call made while logged in.
     */
    fun flush(){
        Manager.flushMenu?.invoke()

        //第一次点击OneDrive卡片，且用户已登录，需要刷到Root目录
        if (tabNeedRefresh()) {
            LogUtils.a("第一次点击OneDrive卡片，需要刷新根目录")

            updateUserProfile() //登录后再调更新
            flushRoot()
        }
    }

    /**
     * Passing "root" makes flushCurrDir ask for the root folder itself instead of listing
     * currPath.
     */
    private fun flushRoot() {
        flushCurrDir("root")
    }

    //  上传其他应用请求的文件，未登录时与上传按钮提示相同
    fun upload(path: String) {
        if (CloudManager.oneDriveIsLogin.isNullOrEmpty()) {
            toastByLangKit("cloud_login_first")
            return
        }
        // Before a root folder has arrived currPath is null, so the path is parked in uploadPath;
        // a second call before then replaces the first parked path.
        if (currPath == null) uploadPath = path else oneDriveUtil.uploadFile(path, currPath)
    }

    /**
     * Single entry point for reloads. Logged out: toast, empty the list and stop. Logged in:
     * refresh the menu, start the spinner, then either query the root or list currPath.
     */
    private fun flushCurrDir(target:String = ""){
        if (CloudManager.oneDriveIsLogin.isNullOrEmpty() == true) {
            toastByLangKit("cloud_login_first")
            LogUtils.d("请先登录")

            oDriveVM.updateFileList(emptyList())
            return
        }

        // 更新工具栏 按钮状态
        Manager.flushMenu?.invoke()

        // 开启刷新动画
        tabBind.swipeLayout.isRefreshing = true

        // 用户登录后的第一次刷新
        if (target == "root") {
            LogUtils.w("先获取Root属性")
            oneDriveUtil.queryRoot()
            return
        }

        LogUtils.w("刷新当前路径列表")
        oneDriveUtil.queryDir(currPath)
    }

    /** 用户已登录且是第一次点击时，需要刷新文件列表**/
    private var thisTabClickCount: Int = 0
    /**
     * Only the very first call can return true: if that first call happens while logged out, the
     * count is already 1 and later calls return false, so the root is then loaded by
     * msLoginSuccess instead.
     */
    private fun tabNeedRefresh(): Boolean {
        thisTabClickCount++
        return (CloudManager.oneDriveIsLogin.isNotEmpty() == true && thisTabClickCount == 1)
    }

    /**
     * Returns true when a breadcrumb level was popped and the parent is being loaded; returns
     * false at the top or before a root is known, so the press is reported as not consumed.
     */
    fun back():Boolean{
        if(rootPath!=null && currPath!=null){
            return pathAdapter.back()
        }
        return false
    }

    /**
     * Declared as member extensions so the row holder can call oFile.delete() and oFile.download()
     * while the work still goes through this helper's oneDriveUtil.
     */
    fun OneDriveFile.delete(){
        oneDriveUtil.deleteFile(this)
    }

    fun OneDriveFile.download(){
        oneDriveUtil.downloadFile(this)
    }

    /**
     * 找到对应条目则替换它并返回false，调用方只刷新这一条Item
     *
     * 没找到则返回true，调用方插入该条目并刷新全局Item
     * */
    fun ArrayList<OneDriveFile>.update(new:OneDriveFile):Boolean {
        // Match rule: equal file objects, or the same non-empty id; an entry whose id is null or
        // empty matches only by equality. Example: a list entry with id "A1" matches a progress
        // object carrying a different file instance with id "A1".
        val found = find { it.file == new.file || (it.file.id?.isNotEmpty() == true && it.file.id == new.file.id)}

        return if (found == null) {
            true
        }  else {
            val index = indexOfFirst { it == new}
            LogUtils.d("找到并更新->替换条目：$index", "filename: ${found.file.name}", "fileID: ${found.file.id}",Gson().toJson(new))

            // Replacement uses the found element's own index, so the entry keeps its place and the
            // folder-first order is untouched.
            val foundIndex = this.indexOf(found)
            if(foundIndex != -1){
                this[foundIndex] = new
            }

            false
        }
    }

    /**
     * Malformed Base64 throws IllegalArgumentException and yields null; valid Base64 that is not
     * an image also yields null because BitmapFactory returns null for bytes it cannot decode.
     */
    private fun base64ToBitmap(base64String: String): Bitmap? {
        try {
            val decodedString = Base64.decode(base64String, Base64.DEFAULT)
            return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Stores the name first, because flushRoot and flushCurrDir refuse to work while
     * oneDriveIsLogin is empty; then it requests the avatar and loads the root.
     */
    override fun msLoginSuccess(userName: String) {
        toastByLangKit("cloud_login_success")
        LogUtils.d("登录成功")

        CloudManager.oneDriveIsLogin = userName
        tabBind.username.setText(userName)

        oneDriveUtil.queryProfilePhoto()
        flushRoot()
    }

    /**
     * Stops a spinner that may have been started by a refresh awaiting the login.
     */
    override fun msLoginFail(e: String) {
        tabBind.swipeLayout?.isRefreshing = false
        toastByLangKit("cloud_login_failed", e)
        LogUtils.w("登录失败: $e")
    }

    //用户退出登录成功：1.删除缓存的用户名，2.更新下上方的Name和Login
    override fun msLogoutSuccess() {
        toastByLangKit("cloud_logout_success")
        LogUtils.d("登出成功")

        //更新列表&用户信息
        oDriveVM.updateFileList(emptyList())
        tabBind.login.setImageResource(R.mipmap.ic_cloud_login)
        tabBind.username.setText("")

        // 去浏览器 登出的tip
        ConfirmDialog(ActivityUtils.getTopActivity()).apply {
            fConfirm = { oneDriveUtil.logOutFromDevice() }
            cShow(
                context.getString(R.string.cloud_logout_form_browser_tip),
                context.getString(R.string.cloud_logout_form_devices_message),
                context.getString(R.string.cloud_logout_form_devices_ok),
                context.getString(R.string.cloud_logout_form_devices_cancel)
            )
        }

        // The name is cleared last; from here on flushCurrDir, upload and the upload button refuse
        // to act.
        CloudManager.oneDriveIsLogin = ""
    }

    override fun msLogoutFail(e: String) {
        toastByLangKit("cloud_logout_failed", e)
        LogUtils.w("登出失败: $e")
    }

    //用户头像更新时，更新onedrive照片缓存，并更新上方用户头像
    override fun msUserPhotoUpdate(base64Png: String) {
        CloudManager.updateOneDriveProfilePhoto(base64Png)

        updateUserProfile() //更新用户头像
    }

    /** Glide加载 异步请求缩略图 **/
    override fun getThumb(url: String) {
        CoroutineScope(Dispatchers.Main)
            .launch {
                Glide.with(tabBind.pvImage).load(url).into(tabBind.pvImage)
            }
    }

    /** Glide加载 异步请求缩略图(视频) **/
    override fun getVedioThumb(url: String) {
        CoroutineScope(Dispatchers.Main)
            .launch {
                Glide.with(tabBind.pvImage).load(url).into(tabBind.pvImage)
            }
    }

    /** 查询用户文件列表成功 **/
    override fun querySuccess() {
        if(CloudManager.oneDriveIsLogin.isNotEmpty() == true ){
            LogUtils.w("查询用户文件列表成功")
        }
    }

    /** 查询用户文件列表失败 **/
    override fun queryFail(e: String) {
        tabBind.swipeLayout?.isRefreshing = false
        if(CloudManager.oneDriveIsLogin.isNotEmpty() == true ){
            LogUtils.a("查询用户文件列表失败: ", e)
            toastByLangKit("cloud_query_list_failed", e)
        }
    }

    /** 任务进度回调 **/
    override fun onProgressUpdate(oFile: OneDriveFile) {
        when (oFile.status) {
            OneDriveFileStatus.Uploading -> {
                // Tags the uploading item once with the id of the folder shown at its first
                // progress. When currPath or its id is null, Kotlin's toString yields the text "null".
                if (oFile.file.parents.isNullOrEmpty()) {
                    oFile.file.parents = (currPath?.file?.id).toString()   //记录在哪个路径下传的，生成此条目
                }
                LogUtils.w("上传中：${oFile.file.name}", "上传进度：${oFile.progress}%")
                // Progress for an upload started in another folder is dropped here, so it never
                // shows up in the listing of the folder now displayed.
                if (oFile.file.parents != (currPath?.file?.id).toString()) return
            }

            OneDriveFileStatus.Downloading -> {
                LogUtils.w("下载中：${oFile.file.name}", "下载进度：${oFile.progress}%")
            }

            OneDriveFileStatus.Deleting -> {
                LogUtils.w("删除中：${oFile.file.name}")
            }

            else -> {}
        }
        LogUtils.w("任务进度 更新")

        // An item the list has not seen, such as a new upload's first event, is inserted; a known
        // one is replaced and redrawn.
        adapter.update(oFile)
    }

    /** 任务成功回调 **/
    override fun onSuccess(oFile: OneDriveFile) {
        when(oFile.status){
            OneDriveFileStatus.DeleteCompleted -> {
                LogUtils.w("删除成功")
                toastByLangKit("cloud_delete_success")

                flushCurrDir()//删除成功，刷新当前目录
                return
            }

            OneDriveFileStatus.DownloadCompleted -> {
                LogUtils.w("下载成功: ${oFile.file.name}")
                toastByLangKit("cloud_download_success", oFile.localPath)

                //打开预览
                if(oneDriveUtil.preGfile != null){
                    if(oneDriveUtil.isPreView && oFile.file.id == oneDriveUtil.preGfile?.file?.id){
                        oneDriveUtil.isPreView = false
                        oneDriveUtil.preGfile = null

                        val progress2 = RoundProgressDialog(ActivityUtils.getTopActivity()).setText(LangKit.getString("cloud_file_status_uploading"))
                        progress2.show()
                        // A cached preview URL for this local file skips the upload; this branch
                        // returns after updating the row, so the insert check below is not
                        // reached.
                        val uploadPreCache = OPCacheUtils.isInOPCache(oFile.localPath)
                        if (uploadPreCache != null) {
                            progress2.dismiss()
                            WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(uploadPreCache).toBase64)
                            LogUtils.w("任务成功 更新")
                            adapter.update(oFile)
                            return
                        }
                        // Otherwise the local file is uploaded and the returned URL opened in a
                        // WebView; both callbacks close the progress dialog.
                        OssShareManager.createUpload(oFile.localPath, { url ->
                            progress2.dismiss()
                            WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(url).toBase64)
                            System.out.println("上传成功，文件URL: " + url)
                        }) { errorMessage ->
                            progress2.dismiss()
                            toastByLangKit("common_upload_fails")
                            System.out.println("上传失败，错误信息: " + errorMessage)
                        }

                    }
                }
                // Insert request, matched the same way through isImportUm and importFile; the
                // local path and any cached preview URL are handed to the external app as extras.
                if(oneDriveUtil.importFile != null) {
                    if (oneDriveUtil.isImportUm && oFile.file.id == oneDriveUtil.importFile?.file?.id) {
                        oneDriveUtil.isImportUm = false
                        oneDriveUtil.importFile = null
                        adapter.update(oFile)
                        if (AppUtils.isAppInstalled(PackName.umind)) {
                            val intent = Intent(Intent.ACTION_MAIN)
                            intent.component = ComponentName(PackName.umind, "com.dazzle.whiteboard.ui.UMindMainActivity")
                            val bundle = Bundle()
                            intent.addCategory(Intent.CATEGORY_LAUNCHER)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            bundle.putString("insert_online_support_file", oFile.localPath)
                            bundle.putString(
                                "insert_online_support_file_cache",
                                OPCacheUtils.isInOPCache(oFile.localPath)
                            )
                            intent.putExtras(bundle)
                            ActivityUtils.startActivity(intent)
                        } else {
                            ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.")
                        }
                    }
                }
            }

            OneDriveFileStatus.UploadCompleted -> {
                LogUtils.w("上传成功")
                toastByLangKit("cloud_upload_success")

                flushCurrDir() //上传完后，刷新当前列表
                return
            }
            else -> {}
        }
        LogUtils.w("任务成功 更新")

        adapter.update(oFile)
    }

    /** 任务失败回调 **/
    override fun onFail(oFile: OneDriveFile) {
        when(oFile.status){
            OneDriveFileStatus.DownloadFailed -> {
                LogUtils.w("下载失败: ",oFile.file.name ,oFile.errMsg)
                toastByLangKit("cloud_download_failed",oFile.errMsg)
            }
            OneDriveFileStatus.UploadFailed -> {
                LogUtils.w("上传失败: ",oFile.file.name, oFile.errMsg)
                toastByLangKit("cloud_upload_failed",oFile.errMsg)
            }
            OneDriveFileStatus.DeleteFailed -> {
                LogUtils.w("删除失败: ",oFile.file.name, oFile.errMsg)
                toastByLangKit("cloud_delete_failed", oFile.errMsg)
            }
            else ->{}
        }
        LogUtils.w("任务失败 更新")

        adapter.update(oFile)
    }

    //本地文件预览入口
    private fun preOption(file: File) {
        // Shows the online preview button when the file type supports it and the insert button
        // when the type is supported for insertion; the row click hid both beforehand.
        if(OnlinePreviewType.isOnlineSupport(file)) {
            tabBind.poOnlinePv.visibility = View.VISIBLE
            tabBind.poOnlinePv.setOnClickListener {
                // Local files above 100 MiB (104857600 bytes) are refused before any upload.
                if(file.length()> (100*1024*1024)){
                    ToastUtils.showShort("File size too large")
                    return@setOnClickListener
                }
                val progress: RoundProgressDialog = RoundProgressDialog(ActivityUtils.getTopActivity()).setText(LangKit.getString("cloud_file_status_uploading"))
                progress.show()
                // previewProcessFun returns true when it has taken over the file; the open
                // progress dialog was passed to it.
                if(previewProcessFun(file,progress)){
                    return@setOnClickListener
                }
                val path = file.path
                // A cached preview URL avoids uploading the same file again.
                val isInCache = OPCacheUtils.isInOPCache(path)
                if (isInCache != null) {
                    progress.dismiss()
                    WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(isInCache).toBase64)
                    return@setOnClickListener
                }
                OssShareManager.createUpload(path, { url ->
                    progress.dismiss()
                    WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(url).toBase64)
                    System.out.println("上传成功，文件URL: " + url)
                }) { errorMessage ->
                    progress.dismiss()
                    toastByLangKit("common_upload_fails")
                    System.out.println("上传失败，错误信息: " + errorMessage)
                }
            }

        }
        if (OnlinePreviewType.isAllSupport( file)){
            tabBind.poInsertUm.visibility = View.VISIBLE
            tabBind.poInsertUm.setOnClickListener {
                if(AppUtils.isAppInstalled(PackName.umind)){
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.component = ComponentName(PackName.umind, "com.dazzle.whiteboard.ui.UMindMainActivity")
                    val bundle = Bundle()
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    bundle.putString("insert_online_support_file", file.path)
                    bundle.putString("insert_online_support_file_cache", OPCacheUtils.isInOPCache(file.path))
                    intent.putExtras(bundle)
                    ActivityUtils.startActivity(intent)
                    // The app exits right after handing the file over.
                    AppUtils.exitApp()
                }else{
                    ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.")
                }
            }
        }
    }

    //onedrive预览入口
    private fun DownloadPre(file: OneDriveFile) {
        LogUtils.w("修复问题",file.status)
        // The extension is the text after the last dot: "report.docx" gives "docx", while "README"
        // gives "", which shows neither button.
        val extensionWithoutDot = run {
            val name = file.file.name
            name.substringAfterLast('.', "")
        }
        if (extensionWithoutDot.isNotEmpty() && OnlinePreviewType.isExtenOnlineSupport(extensionWithoutDot)) {
            tabBind.poOnlinePv.visibility = View.VISIBLE
            tabBind.poOnlinePv.setOnClickListener {
                // Files over 10 MiB (10485760 bytes) are refused. A DownloadCompleted item whose
                // local copy has vanished is downloaded again, and the isPreView and preGfile
                // flags let onSuccess open the preview when that download finishes.
                if(file.status == OneDriveFileStatus.DownloadCompleted){
                    if(file.file.size > (10*1024*1024)){
                        ToastUtils.showShort("File size too large")
                        return@setOnClickListener
                    }
                    if(!FileUtils.isFileExists(file.localPath)){
                        if(file.file.size > (10*1024*1024)){
                            ToastUtils.showShort("File size too large")
                            return@setOnClickListener
                        }
                        oneDriveUtil.isPreView = true
                        oneDriveUtil.preGfile = file
                        oneDriveUtil.downloadFilePre(file)
                        return@setOnClickListener
                    }
                    // With the local copy present, a cached preview URL is used or the file is
                    // uploaded, as in preOption.
                    val progress: RoundProgressDialog = RoundProgressDialog(ActivityUtils.getTopActivity()).setText(LangKit.getString("cloud_file_status_uploading"))
                    progress.show()
                    val isInCache = OPCacheUtils.isInOPCache(file.localPath)
                    if (isInCache != null) {
                        progress.dismiss()
                        WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(isInCache).toBase64)
                        return@setOnClickListener
                    }
                    OssShareManager.createUpload(file.localPath, { url ->
                        progress.dismiss()
                        WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(url).toBase64)
                        System.out.println("上传成功，文件URL: " + url)
                    }) { errorMessage ->
                        progress.dismiss()
                        toastByLangKit("common_upload_fails")
                        System.out.println("上传失败，错误信息: " + errorMessage)
                    }
                } else {
                    if(file.file.size > (10*1024*1024)){
                        ToastUtils.showShort("File size too large")
                        return@setOnClickListener
                    }
                    oneDriveUtil.isPreView = true
                    oneDriveUtil.preGfile = file
                    oneDriveUtil.downloadFilePre(file)
                }
            }
        }
        if (extensionWithoutDot.isEmpty()) return
        // Insert works like preview: an existing local copy goes straight to the external app,
        // otherwise a download tagged with isImportUm and importFile starts and onSuccess finishes
        // the handoff.
        if (OnlinePreviewType.isAllExtenSupport(extensionWithoutDot)) {
            tabBind.poInsertUm.visibility = View.VISIBLE
            tabBind.poInsertUm.setOnClickListener {
                if(file.status == OneDriveFileStatus.DownloadCompleted){
                    if(!FileUtils.isFileExists(file.localPath)){
                        if(file.file.size > (10*1024*1024)){
                            ToastUtils.showShort("File size too large")
                            return@setOnClickListener
                        }
                        oneDriveUtil.isImportUm = true
                        oneDriveUtil.importFile = file
                        oneDriveUtil.downloadFileImportUm(file)
                        return@setOnClickListener
                    }
                    if(AppUtils.isAppInstalled(PackName.umind)) {
                        val intent = Intent(Intent.ACTION_MAIN)
                        intent.component = ComponentName(PackName.umind, "com.dazzle.whiteboard.ui.UMindMainActivity")
                        val bundle = Bundle()
                        intent.addCategory(Intent.CATEGORY_LAUNCHER)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        bundle.putString("insert_online_support_file", file.localPath)
                        bundle.putString("insert_online_support_file_cache", OPCacheUtils.isInOPCache(file.localPath))
                        intent.putExtras(bundle)
                        ActivityUtils.startActivity(intent)
                        AppUtils.exitApp()
                    } else {
                        ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.")
                    }
                }else {
                    if(file.file.size > (10*1024*1024)){
                        ToastUtils.showShort("File size too large")
                        return@setOnClickListener
                    }
                    oneDriveUtil.isImportUm = true
                    oneDriveUtil.importFile = file
                    oneDriveUtil.downloadFileImportUm(file)
                }

            }
        }
    }

    /**
     * Holds the rows of the folder shown; rows are patched in place by update from task callbacks
     * or replaced wholesale by setData from the view model.
     */
    inner class ItemAdapter: RecyclerView.Adapter<ItemAdapter.ItemHolder>() {

        private val fullDatas = ArrayList<OneDriveFile>()

        /**
         * Rebuilds the list with folders first, keeping each group's incoming order: [b.txt, Docs,
         * a.png, Pics] becomes [Docs, Pics, b.txt, a.png]. It always scrolls back to the top.
         */
        fun setData(data: List<OneDriveFile>){
            fullDatas.run {
                clear()
                addAll(data.filter { it.file.mimeType == "application/onedrive.folder"})
                addAll(data.filter { it.file.mimeType != "application/onedrive.folder"})
            }
            LogUtils.w("当前路径：$currPath")
            tabBind.listFile.smoothScrollToPosition(0)
            notifyDataSetChanged()
        }

        /**
         * Works on a copy because setData clears fullDatas before reading its argument, so passing
         * fullDatas itself would empty the list. The item is placed at index 0, but setData then
         * moves a file behind all folders.
         */
        private fun insertItem(item: OneDriveFile){
            val newData= ArrayList(fullDatas).also {
                it.add(0, item)
            }
            setData(newData)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            return ItemHolder(
                ItemCardOnedriveBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

        override fun getItemCount(): Int {
            return fullDatas.size
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            // getOrNull returns null for a position outside the list, and the bind is skipped.
            val item = fullDatas.getOrNull(position) ?: return

            holder.bind(item)
            // Backgrounds alternate by position: even rows use s1, odd rows s2.
            holder.itemView.setBackgroundResource(
                if (position % 2 == 0)
                    R.drawable.share_oss_item_s1 else
                    R.drawable.share_oss_item_s2)

            // On key down, DPAD right moves focus to the row's download button and consumes the
            // event; every other key is left to default handling.
            holder.itemView.setOnKeyListener { _, keyCode, event ->
                if(event.action == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        holder.itemView.findViewById<ImageView>(R.id.item_download).requestFocus()
                        true
                    } else {
                        false
                    }
                } else { false }
            }


        }

        /**
         * When the extension finds no match, the item is inserted and the list rebuilt; otherwise
         * the row matched by the same rule is redrawn.
         */
        fun update(oFile: OneDriveFile) {
            if (fullDatas.update(oFile)) {
                LogUtils.w("列表变动，刷新全局Item")
                insertItem(oFile)
            } else {
                notifyItemChanged(fullDatas.indexOfFirst {
                    it.file == oFile.file || (it.file.id?.isNotEmpty() == true && it.file.id == oFile.file.id)
                })
            }
            val index = fullDatas.indexOfFirst {
                it.file == oFile.file || (it.file.id?.isNotEmpty() == true && it.file.id == oFile.file.id)
            }
            LogUtils.d("oFile更新：下标：$index", oFile.file.name, Gson().toJson(oFile))
        }

        inner class ItemHolder(private val bind: ItemCardOnedriveBinding): RecyclerView.ViewHolder(bind.root) {
            @SuppressLint("SetTextI18n")
            fun bind(oFile: OneDriveFile) {

                bind.itemIcon.setImageResource(oFile.file.icon())

                bind.itemText.text = oFile.file.name?:""
                bind.itemText.isSelected = true


                bind.itemCreateTime.text = oFile.localTime()

                // The row is highlighted when its id equals the selected file's id.
                bind.root.isSelected = (oFile.file?.id == currentFile?.file?.id)
                //是文件夹就 显示“-”
                if(oFile.file.mimeType == "application/onedrive.folder"){
                    bind.itemSize.text =  "-"

                    // Both branches set alpha and the enabled state because holders are reused
                    // between folder rows and file rows.
                    bind.itemDownload.alpha = 0.5f
                    bind.itemDownload.isEnabled = false
                }
                else{
                    //不同内存大小 格式化
                    ConvertUtils.byte2FitMemorySize(oFile.file.size,1)
                    // The displayed size comes from fileSize, formatted by the platform Formatter.
                    val fileSize =
                        Formatter.formatFileSize(tabBind.root.context, oFile.file.fileSize.toLong())
                    bind.itemSize.text = fileSize

                    bind.itemDownload.alpha = 1.0f
                    bind.itemDownload.isEnabled = true
                    bind.itemDownload.setOnClickListener {
                        oFile.download()
                    }
                }


                // Delete always asks first; the message depends on whether the item is uploading,
                // downloading or idle, but confirming calls delete in each case.
                bind.itemDelete.setOnClickListener {
                    val dialog = ConfirmDialog(ActivityUtils.getTopActivity()).apply {
                        fConfirm = { oFile.delete() }
                    }
                    val title = LangKit.getString("cshow_title_tip")
                    val confirm = LangKit.getString("confirm")
                    val cancel = LangKit.getString("cancel")

                    when(oFile.status){
                        OneDriveFileStatus.Uploading -> {
                            //上传中要删除
                            dialog.cShow(title, LangKit.getString("cshow_msg_stop_upload"), confirm, cancel)
                        }
                        OneDriveFileStatus.Downloading -> {
                            //下载中要删除
                            dialog.cShow(title, LangKit.getString("cshow_msg_stop_download"), confirm, cancel)
                        }
                        else -> {
                            dialog.cShow(title, LangKit.getString("cshow_msg_delete_confirm"), confirm, cancel)
                        }
                    }
                }

                bind.root.setOnClickListener{
                    //清空文件详情列表
                    tabBind.pvDetail.run {
                        repeat(childCount) { i ->
                            getChildAt(i).visibility = View.GONE
                        }
                    }
                    tabBind.preOption.run {
                        repeat(childCount){ i->
                            getChildAt(i).visibility = View.GONE
                        }
                    }
                    // Every tap starts from an empty detail pane with no action buttons; the
                    // branches below turn on what applies.
                    tabBind.pvTitle.visibility = View.GONE


                    //记录当前点击的条目为当前路径
                    if(oFile.file.mimeType == "application/onedrive.folder"){
                        // The folder is made current and pushed onto the breadcrumb before the
                        // reload, so flushCurrDir lists the new folder.
                        currPath = oFile
                        pathAdapter.forward(oFile)
                        //如果是文件夹，则刷新新列表
                        flushCurrDir()

                        //开启刷新动画
                        tabBind.swipeLayout.isRefreshing = true
                        return@setOnClickListener
                    }



                    //如果item是文件。把图标 数据，填入预览详情里
                    if (oFile.status == OneDriveFileStatus.DownloadCompleted) {
                        // Downloaded file: show its details, then the first tap selects it and a
                        // second tap on the same row opens it.
                        with(tabBind) {
                            pvDetail.run {
                                repeat(childCount) { i ->
                                    getChildAt(i).visibility = View.VISIBLE
                                }
                            }
                            pvTitle.visibility = View.VISIBLE

                            pvTitle.text = oFile.file.name
                            pvTitle.isSelected = true
                            pvModifyTime.text = String.format(LangKit.getString("pre_modify_time"), oFile.localTime())

                            //分段 文件大小
                            val fileSize =
                                Formatter.formatFileSize(root.context, oFile.file.fileSize.toLong())
                            pvSize.text = String.format(LangKit.getString("pre_size"), fileSize)

                            pvResolution.visibility = View.GONE

                            //类型
                            pvType.text = String.format(LangKit.getString("pre_type"), oFile.file.type())

                            //时长
                            pvDuration.visibility = View.GONE

                            //预览图
                            pvImage.setImageResource(oFile.file.icon())

                            // For images and videos a thumbnail is requested as well; a result
                            // delivered through getThumb or getVedioThumb replaces the icon.
                            if (oFile.file.mimeType.contains("image")){
                                //如果是图片格式 显示 分辨率
                                pvResolution.visibility = View.VISIBLE
                                pvResolution.text = String.format(LangKit.getString("pre_resolution"),oFile.file.width,oFile.file.height)


                                oneDriveUtil.queryPhotoByAPI(oFile.file.id)

                            }else if(oFile.file.mimeType.contains("video")){
                                //如果是视频格式 显示 时长
                                pvDuration.visibility = View.VISIBLE
                                // formatElapsedTime takes seconds, so duration is divided by 1000:
                                // 125000 becomes 125 and shows as 02:05.
                                val duration = DateUtils.formatElapsedTime(oFile.file.duration/1000)
                                pvDuration.text = String.format(LangKit.getString("pre_duration"), duration)

                                oneDriveUtil.queryVideoByAPI(oFile.file.id)
                            }
                        }

                        // Selecting another file redraws the old and new rows; lastIndex is -1
                        // when nothing was selected or the old row is gone, and then only the new
                        // row is redrawn.
                        if (currentFile?.file?.id != oFile.file.id){
                            val lastIndex = fullDatas.indexOf(currentFile)
                            currentFile = oFile
                            if(lastIndex != -1){
                                notifyItemChanged(lastIndex)
                            }
                            notifyItemChanged(fullDatas.indexOf(currentFile))
                        } else {
                            oFile.open()
                        }

                        // With the local copy present the actions use the local file; otherwise
                        // the status drops back to Normal and the actions go through a new
                        // download.
                        if(FileUtils.isFileExists(oFile.localPath)) {
                            preOption(File(oFile.localPath))
                        } else {
                            oFile.status = OneDriveFileStatus.Normal
                            DownloadPre(oFile)
                        }
                        return@setOnClickListener
                    }

                    // A file not marked downloaded gets the same selection and details, but a
                    // second tap does not open it.
                    if (currentFile?.file?.id != oFile.file.id){
                        val lastIndex = fullDatas.indexOf(currentFile)
                        currentFile = oFile
                        if(lastIndex != -1){
                            notifyItemChanged(lastIndex)
                        }
                        notifyItemChanged(fullDatas.indexOf(currentFile))
                    }

                    with(tabBind) {
                        pvDetail.run {
                            repeat(childCount) { i ->
                                getChildAt(i).visibility = View.VISIBLE
                            }
                        }
                        pvTitle.visibility = View.VISIBLE

                        pvTitle.text = oFile.file.name
                        pvTitle.isSelected = true
                        pvModifyTime.text = String.format(LangKit.getString("pre_modify_time"), oFile.localTime())

                        //分段 文件大小
                        val fileSize =
                            Formatter.formatFileSize(root.context, oFile.file.fileSize.toLong())
                        pvSize.text = String.format(LangKit.getString("pre_size"), fileSize)

                        pvResolution.visibility = View.GONE

                        //类型
                        pvType.text = String.format(LangKit.getString("pre_type"), oFile.file.type())

                        //时长
                        pvDuration.visibility = View.GONE

                        //预览图
                        pvImage.setImageResource(oFile.file.icon())

                        if (oFile.file.mimeType.contains("image")){
                            //如果是图片格式 显示 分辨率
                            pvResolution.visibility = View.VISIBLE
                            pvResolution.text = String.format(LangKit.getString("pre_resolution"),oFile.file.width,oFile.file.height)


                            oneDriveUtil.queryPhotoByAPI(oFile.file.id)

                        }else if(oFile.file.mimeType.contains("video")){
                            //如果是视频格式 显示 时长
                            pvDuration.visibility = View.VISIBLE
                            val duration = DateUtils.formatElapsedTime(oFile.file.duration/1000)
                            pvDuration.text = String.format(LangKit.getString("pre_duration"), duration)

                            oneDriveUtil.queryVideoByAPI(oFile.file.id)
                        }
                    }

                    // Offers preview and insert through a download; the cloud_open_file_failed
                    // toast that follows appears on each tap of such a file.
                    DownloadPre(oFile)

                    toastByLangKit("cloud_open_file_failed")
                }

                // Status text is rebuilt on every bind; an upload at 0 shows the uploading label,
                // later the percentage, such as 42%.
                when(oFile.status){
                    OneDriveFileStatus.Normal ->{
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_normal")
                    }
                    OneDriveFileStatus.Uploading -> {
                        if(oFile.progress == 0)
                            bind.itemStatus.text = LangKit.getString("cloud_file_status_uploading")
                        else
                            bind.itemStatus.text = "${oFile.progress}%"
                    }
                    OneDriveFileStatus.UploadCompleted ->{
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_uploaded")
                    }
                    OneDriveFileStatus.UploadFailed ->{
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_upload_failed")
                    }
                    OneDriveFileStatus.Downloading -> {
                        bind.itemStatus.text = "${oFile.progress}%"
                    }
                    OneDriveFileStatus.DownloadCompleted ->{
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_downloaded")
                    }
                    OneDriveFileStatus.DownloadFailed -> {
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_down_failed")
                    }
                    OneDriveFileStatus.Deleting -> {
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_deleting")
                    }
                    OneDriveFileStatus.DeleteCompleted -> {
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_deleted")
                    }
                    OneDriveFileStatus.DeleteFailed -> {
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_delete_failed")
                    }
                    else -> {}
                }


            }
        }
    }


    /**
     * Breadcrumb stack of opened folders with the root at index 0 and the current folder last;
     * forward, back and crumb taps each leave currPath on the last entry.
     */
    inner class PathAdapter: RecyclerView.Adapter<PathAdapter.ItemHolder>(){
        private val pathList = ArrayList<OneDriveFile>()


        /**
         * Replaces the whole stack; the rootFolder observer calls it with the single root folder.
         */
        fun initData(data: List<OneDriveFile>){
            pathList.clear()
            pathList.addAll(data)
            notifyDataSetChanged()
        }

        /**
         * Pushes a folder and scrolls the bar so the new crumb is visible.
         */
        fun forward(data: OneDriveFile){

            pathList.add(data)
            tabBind.listPath.smoothScrollToPosition(pathList.lastIndex)
            notifyDataSetChanged()
        }

        fun back():Boolean{
            if(rootPath == null){ //根目录为空，停止解析path节点
                LogUtils.w("根目录为空，停止解析path节点")
                return false
            }


            //用pathList最后的路径是否为root，判断是否到了根目录
            val lastPathFile = with(pathList.lastIndex) {
                if(this in 0..pathList.lastIndex)
                    pathList[this]
                else
                    rootPath
            }

            when{
                (lastPathFile != rootPath) -> {
                    LogUtils.w("移除了Path：${pathList.removeLastOrNull()}")

                    // If the pop emptied the stack there is no folder to show and false is
                    // returned.
                    if (pathList.size > 0) {
                        currPath = pathList.last()

                        flushCurrDir()

                        notifyDataSetChanged()

                        return true
                    } else {
                        LogUtils.w("路径，列表长度为0")
                        return false
                    }
                }

                else -> { //到了根目录
                    return false
                }
            }
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            return ItemHolder(
                ItemSubPathBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

        override fun getItemCount(): Int {
            return pathList.size
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val path = pathList[position]

            holder.bind(path, position)
        }

        inner class ItemHolder(private val binding: ItemSubPathBinding): RecyclerView.ViewHolder(binding.root) {
            fun bind(path: OneDriveFile, position: Int) {
                // The first crumb shows the volume name rather than the root folder's own name.
                if(position == 0){
                    binding.tvName.text = volumeName
                } else {
                    binding.tvName.text = path.file.name
                }
                binding.tvName.isSelected = true


                // The cursor is hidden on the crumb of the folder being shown.
                binding.cursor.visibility = if(currPath?.file?.id == path.file.id) View.GONE else View.VISIBLE

                // Tapping a crumb jumps to it and drops every crumb after it: tapping Docs in
                // [root, Docs, Work, Old] clears subList(2, 4) and leaves [root, Docs].
                binding.root.setOnClickListener {
                    currPath = path

                    //裁切掉后方路径
                    val index = pathList.indexOf(path)

                    pathList.subList(index + 1, pathList.size).clear()
                    notifyDataSetChanged()

                    flushCurrDir()
                }
            }
        }
    }
}
