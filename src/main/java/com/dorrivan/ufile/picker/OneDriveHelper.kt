/*
 * Drives the OneDrive tab of the picker. It browses folders, shows file details, and passes
 * upload, download, delete, login and online-preview actions to a OneDriveUtil, whose results come
 * back through the MSLoginListener and OneDriveListener overrides. Folder listings and the root
 * folder come from OneDriveViewModel observers, which fill ItemAdapter (file rows, folders first)
 * and reset PathAdapter (the breadcrumb from root to the open folder). rootPath, currPath and
 * currentFile are shared by both adapters and the callbacks, and every action treats a non-empty
 * CloudManager.oneDriveIsLogin as being logged in. init must run before any other call, because
 * the binding, the utility and the view model are lateinit. Preview and UMind import of files not
 * yet on disk work through flags set on OneDriveUtil before a download and read back in onSuccess.
 */
package com.dorrivan.ufile.picker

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
import androidx.lifecycle.Observer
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
import com.dorrivan.ufile.R
import com.dorrivan.ufile.icon
import com.dorrivan.ufile.open
import com.dorrivan.ufile.toastByLangKit
import com.dorrivan.ufile.type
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/**
 * Implements both OneDriveUtil listener interfaces, so OneDriveUtil results land in the override
 * methods below. Those methods touch tabBind, oneDriveUtil and oDriveVM, which throw
 * UninitializedPropertyAccessException until init has assigned them.
 */
class OneDriveHelper: OneDriveUtil.MSLoginListener, OneDriveUtil.OneDriveListener {
    internal lateinit var tabBind: TabOnedriveBinding
    private lateinit var oneDriveUtil:OneDriveUtil
    private lateinit var oDriveVM: OneDriveViewModel
    /**
     * Text shown for the first breadcrumb entry instead of the root folder's own name.
     */
    lateinit var volumeName:String
    /**
     * Counts calls to tabNeedRefresh. Only the call that raises it to 1 can start the first root
     * load.
     */
    private var thisTabClickCount = 0
    private var lifecycleScope: LifecycleCoroutineScope? = null
    /**
     * Kept so that a later init can detach these observers from the previous view model. They are
     * registered with observeForever, which no lifecycle owner removes on its own.
     */
    private var fileListObserver: Observer<List<OneDriveFile>>? = null
    private var rootFolderObserver: Observer<OneDriveFile>? = null

    /**
     * The drive root from the view model's rootFolder. It stays null until queryRoot has answered,
     * and back returns false while it is null.
     */
    private var rootPath: OneDriveFile? = null
    /**
     * Folder whose contents are listed. Uploads go into it, flushCurrDir queries it, and
     * onProgressUpdate ignores upload progress aimed at any other folder.
     */
    internal var currPath: OneDriveFile? = null

    internal val adapter = ItemAdapter()
    private val pathAdapter = PathAdapter()
    /**
     * Compared by file id to highlight one row. A second tap on the same downloaded file opens it
     * instead of re-selecting it.
     */
    private var currentFile:OneDriveFile? = null // 当前展示详情的文件

    /**
     * Wires the tab view to the given scope, binding, utility and view model. It may be called
     * again: each call installs fresh click listeners and observers on the binding it receives.
     */
    fun init(lifecycleScope: LifecycleCoroutineScope,bind:TabOnedriveBinding,name:String,oneDriveUtil:OneDriveUtil,oDriveVM: OneDriveViewModel){
        this.lifecycleScope = lifecycleScope
        tabBind = bind
        volumeName = name
        this.oneDriveUtil = oneDriveUtil
        // On the first init, oDriveVM is unset and there is nothing to detach. On later calls, the
        // saved observers are still attached to the previous view model, and removeObserver must
        // reach that instance.
        if (::oDriveVM.isInitialized) {
            fileListObserver?.let { this.oDriveVM.fileList.removeObserver(it) }
            rootFolderObserver?.let { this.oDriveVM.rootFolder.removeObserver(it) }
        }
        // Assigned only after the old observers are detached. If the order were reversed,
        // removeObserver would target the new view model, and the old one would keep pushing lists
        // into this helper.
        this.oDriveVM = oDriveVM
        tabBind.apply {
            //标题栏图标
            storageIcon.setImageResource(R.mipmap.ic_storage_onedrive)
            // 操作栏
            upload.text = LangKit.getString("cloud_upload")
            searchBox.hint = LangKit.getString("search")
            searchBox.isEnabled = false

            //文件列表&路径列表
            listFile.adapter = adapter
            listPath.adapter = pathAdapter

            //操作
            optionBar.setOnClickListener { PickerManager.hindKB() }

            preview.setOnClickListener { PickerManager.hindKB() }
            // 点击menu的图标刷新root path
            storageIcon.setOnClickListener {
                // currPath is pointed back at the root before flushRoot, so the tab stops
                // referring to the folder that was open. The rootFolder observer sets it again
                // once queryRoot answers.
                swipeLayout.isRefreshing = true
                currPath = rootPath
                flushRoot()
            }

            // A pull-to-refresh relists currPath. Without a login it shows the login toast and
            // posts an empty list, which also ends the spinner.
            swipeLayout.setOnRefreshListener {
                flushCurrDir()
            }

            // Every list the view model publishes replaces the rows and ends the refresh spinner.
            // This includes the empty list posted on logout or when no user is logged in.
            fileListObserver = Observer<List<OneDriveFile>> {
                // refresh file list
                adapter.setData(it)
                adapter.notifyDataSetChanged()
                swipeLayout.isRefreshing = false
            }.also { oDriveVM.fileList.observeForever(it) }

            // The root answer resets navigation: rootPath and currPath become the root, the
            // breadcrumb shrinks to that one entry, and its contents are queried. The listing then
            // arrives through the fileList observer.
            rootFolderObserver = Observer<OneDriveFile> {
                rootPath = it
                currPath = rootPath
                pathAdapter.initData(listOf(it))
                LogUtils.w("拿到了根目录：$rootPath","再刷新Root下的文件列表")
                // 拿到root path后，刷新root path
                oneDriveUtil.queryDir(rootPath)
            }.also { oDriveVM.rootFolder.observeForever(it) }

            // Uploads require a login. currPath is read inside fConfirm, so the file goes to the
            // folder that is open when the dialog is confirmed, not when it was opened.
            upload.setOnClickListener {
                if(CloudManager.oneDriveIsLogin.isEmpty()){
                    toastByLangKit("cloud_login_first")
                    LogUtils.d("请先登录")
                    return@setOnClickListener
                }

                CloudImportDialog(ActivityUtils.getTopActivity()).apply {
                    fConfirm = { oneDriveUtil.uploadFile(it, currPath) }
                }.show()
            }
            // Login starts only when no user name is stored; otherwise the toast names the
            // signed-in user. The outcome arrives in msLoginSuccess or msLoginFail.
            login.setOnClickListener {
                if(CloudManager.oneDriveIsLogin.isNotEmpty()){
                    toastByLangKit("cloud_login_as",CloudManager.oneDriveIsLogin)
                    return@setOnClickListener
                }
                oneDriveUtil.logIn()
            }
            // The logout result arrives in msLogoutSuccess or msLogoutFail. The stored user name
            // is cleared only in the success callback.
            logout.setOnClickListener {
                if(CloudManager.oneDriveIsLogin.isEmpty()){
                    toastByLangKit("cloud_login_first")
                    LogUtils.d("请先登录")
                    return@setOnClickListener
                }
                oneDriveUtil.logOut()
            }
            // init pv detail
            pvDetail.children.forEach { it.visibility = View.GONE }
            // init pv menu
            preOption.children.forEach { it.visibility = View.GONE }
        }
    }

    /**
     * Shows the stored user name and, if there is one, the stored base64 profile photo on the
     * login button. UI writes are launched on the main dispatcher, so msUserPhotoUpdate can call
     * this from any thread. A missing name stops everything, a missing photo leaves only the name,
     * and a photo that does not decode leaves the current image unchanged.
     */
    private fun updateUserProfile(){
        val username = CloudManager.oneDriveIsLogin
        if(username.isEmpty()) return
        CoroutineScope(Dispatchers.Main).launch {
            tabBind.username.text = username
        }
        val profilePhoto = CloudManager.oneDriveProfilePhoto
        if(profilePhoto.isEmpty()) return
        try {
            val photo = base64ToBitmap(profilePhoto)
            photo?.let {
                CoroutineScope(Dispatchers.Main).launch {
                    tabBind.login.setImageBitmap(it)
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
            LogUtils.w("更新用户头像失败",e)
        }
    }

    fun hideCursor(){
        tabBind.searchBox.clearFocus()
    }

    /**
     * Invokes PickerManager.flushMenu when it is set. It then loads the profile and the root only
     * when tabNeedRefresh approves, which happens at most once; later calls only refresh the menu.
     */
    fun flush(){
        PickerManager.flushMenu?.invoke()
        if (tabNeedRefresh()) {
            LogUtils.a("第一次点击OneDrive卡片，需要刷新根目录")
            updateUserProfile()
            flushRoot()
        }
    }
    /**
     * The "root" marker makes flushCurrDir ask for the root folder instead of listing currPath.
     */
    private fun flushRoot(){
        flushCurrDir("root")
    }
    /**
     * Shared refresh used by swipe, navigation, and the upload and delete callbacks. Without a
     * login it posts an empty list, which clears the rows and stops the spinner through the
     * observer. With target "root" only queryRoot runs, and the listing follows from the
     * rootFolder observer. Any other target, including the default empty string, lists currPath.
     */
    private fun flushCurrDir(target:String = ""){
        if(CloudManager.oneDriveIsLogin.isEmpty()){
            toastByLangKit("cloud_login_first")
            LogUtils.d("请先登录")
            oDriveVM.updateFileList(listOf())
            return
        }
        PickerManager.flushMenu?.invoke()

        tabBind.swipeLayout.isRefreshing = true
        if(target == "root"){
            LogUtils.w("先获取Root属性")
            oneDriveUtil.queryRoot()
            return
        }
        LogUtils.w("刷新当前路径列表")
        oneDriveUtil.queryDir(currPath)
    }
    fun getCurrPath():String{
        return ""
    }

    /**
     * The counter grows on every call, so only the first call can return true. If nobody was
     * logged in at that first call, this never returns true afterwards; the root is then loaded by
     * msLoginSuccess or by a manual refresh.
     */
    private fun tabNeedRefresh():Boolean{
        thisTabClickCount ++
        return CloudManager.oneDriveIsLogin.isNotEmpty() && thisTabClickCount == 1
    }
    /**
     * Handles a back press inside the tab. False means nothing moved: there is no root yet, the
     * breadcrumb is already at root, or it is empty. True means the tab moved up one folder and
     * started relisting.
     */
    fun back(): Boolean {
        if(rootPath == null || currPath == null) return false
        return pathAdapter.back()
    }
    /**
     * Breadcrumb of folders from the root at index 0 to the open folder at the end. forward, back,
     * a tap on an entry and the root observer each leave currPath equal to the last entry.
     */
    inner class PathAdapter: RecyclerView.Adapter<PathAdapter.ItemHolder>() {
        private val pathList = arrayListOf<OneDriveFile>()

        fun initData(data:List<OneDriveFile>){
            pathList.clear()
            pathList.addAll(data)
            notifyDataSetChanged()
        }
        /**
         * Appends a folder after a tap on a folder row, then scrolls the breadcrumb so the new
         * entry is visible.
         */
        fun forward(data: OneDriveFile){
            pathList.add(data)
            tabBind.listPath.smoothScrollToPosition(pathList.lastIndex)
            notifyDataSetChanged()
        }
        /**
         * Worked cases: [root, A, B] drops B, sets currPath to A, relists A and returns true.
         * [root] returns false without changes. An empty list leaves navCursor at rootPath, so it
         * also returns false.
         */
        fun back():Boolean{
            if(rootPath == null){
                LogUtils.w("根目录为空，停止解析path节点")
                return false
            }
            var navCursor = rootPath
            val willDeleteIdx = pathList.lastIndex
            if(willDeleteIdx >= 0 && willDeleteIdx <= pathList.lastIndex){
                navCursor = pathList[willDeleteIdx]
            }
            if( navCursor == rootPath) return false

            val oneDriveFile = pathList.removeLastOrNull()
            LogUtils.w("移除了Path：$oneDriveFile")
            // Covers a list whose only entry was removed above, so that pathList.last() below
            // cannot throw NoSuchElementException on an empty list.
            if(pathList.size <= 0){
                LogUtils.w("路径，列表长度为0")
                return false
            }
            currPath = pathList.last()
            flushCurrDir()
            notifyDataSetChanged()
            return true
        }

        inner class ItemHolder(private val binding: ItemSubPathBinding) :
            RecyclerView.ViewHolder(binding.root) {
            /**
             * Index 0 shows volumeName rather than the root folder's name. The cursor view is
             * visible on every entry except the one whose id matches currPath. A tap makes that
             * entry current and drops everything after it: tapping A in [root, A, B, C] clears
             * subList(2, 4), leaves [root, A] and relists A.
             */
            fun bind(path: OneDriveFile,position: Int) {
                if(position == 0) binding.tvName.text = volumeName
                else binding.tvName.text = path.file.name
                binding.tvName.isSelected = true
                binding.cursor.visibility = if(currPath?.file?.id != path.file.id) View.VISIBLE else View.GONE
                binding.root.setOnClickListener {
                    currPath = path
                    val startIdx = pathList.indexOf(path) + 1
                    val endIdx = pathList.size
                    pathList.subList(startIdx,endIdx).clear()
                    notifyDataSetChanged()
                    flushCurrDir()
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            val binding =
                ItemSubPathBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ItemHolder(binding)
        }

        override fun getItemCount(): Int {
            return pathList.size
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val item = pathList[position]
            holder.bind(item,position)
        }
    }

    /**
     * File rows of the open folder, with folders first. Rows are replaced as a whole by setData or
     * patched one at a time by update from the OneDriveListener callbacks.
     */
    inner class ItemAdapter: RecyclerView.Adapter<ItemAdapter.ItemHolder>() {

        private val fullDatas = arrayListOf<OneDriveFile>()
        /**
         * Two filters keep each group in its original order: first the entries with the exact
         * folder mime type, then everything else. The list scrolls back to the top on every call,
         * including the inserts that update makes.
         */
        fun setData(data: List<OneDriveFile>) {
            fullDatas.clear()
            // 文件夹放前面
            fullDatas.addAll(data.filter { it.file.mimeType == "application/onedrive.folder" })
            fullDatas.addAll(data.filter { it.file.mimeType != "application/onedrive.folder" })
            LogUtils.w("当前路径：$currPath")
            tabBind.listFile.smoothScrollToPosition(0)
            notifyDataSetChanged()
        }

        /**
         * Example: [F1, a, b] plus a new file c becomes [c, F1, a, b], and setData regroups it to
         * [F1, c, a, b]. A new file therefore lands first among files, and a new folder lands
         * first among folders.
         */
        private fun insertItem(item: OneDriveFile) {
            val data = ArrayList(fullDatas)
            data.add(0, item)
            setData(data)
        }

        inner class ItemHolder(private val binding: ItemCardOnedriveBinding) :
            RecyclerView.ViewHolder(binding.root) {
            /**
             * Fills one row and installs its click handlers again on each bind, because a recycled
             * holder may have shown a different file before.
             */
            fun bind(oFile: OneDriveFile) {
                binding.itemIcon.setImageResource(oFile.file.icon())
                binding.itemText.text = oFile.file.name ?: ""
                binding.itemText.isSelected = true
                binding.itemCreateTime.text = oFile.localTime()

                // Highlights the row whose id equals currentFile's id. The tap handler below calls
                // notifyItemChanged on the old and new rows, so this check runs again for both.
                binding.root.isSelected = oFile.file?.id == currentFile?.file?.id
                // Folders show "-" as their size and a dimmed, disabled download button. The else
                // branch turns the button back on, because a recycled holder may have been showing
                // a folder.
                if(oFile.file.mimeType == "application/onedrive.folder") {
                    binding.itemSize.text = "-"
                    binding.itemDownload.alpha = 0.5f
                    binding.itemDownload.isEnabled = false
                }else{
                    ConvertUtils.byte2FitMemorySize(oFile.file.size, 1)
                    binding.itemSize.text = Formatter.formatFileSize(tabBind.root.context, oFile.file.fileSize)
                    binding.itemDownload.alpha = 1f
                    binding.itemDownload.isEnabled = true
                    binding.itemDownload.setOnClickListener {
                        download(oFile)
                    }
                }
                // The dialog wording follows the status: Uploading asks to stop the upload,
                // Downloading asks to stop the download, and every other status asks to confirm
                // deletion. Confirming calls delete(oFile) in all three cases.
                binding.itemDelete.setOnClickListener {
                    ConfirmDialog(ActivityUtils.getTopActivity()).apply {
                        fConfirm = { delete(oFile) }
                        val title = LangKit.getString("cshow_title_tip")
                        val ok = LangKit.getString("confirm")
                        val cancel = LangKit.getString("cancel")
                        when(oFile.status){
                            OneDriveFileStatus.Uploading -> {
                                cShow(title,LangKit.getString("cshow_msg_stop_upload"),ok,cancel)
                            }
                            OneDriveFileStatus.Downloading -> {
                                cShow(title,LangKit.getString("cshow_msg_stop_download"),ok,cancel)
                            }
                            else -> {
                                cShow(title,LangKit.getString("cshow_msg_delete_confirm"),ok,cancel)
                            }
                        }
                    }
                }
                // Each tap first clears the detail panel, the preview buttons and the title, so
                // nothing from the previously selected file stays visible.
                binding.root.setOnClickListener {
                    // reset pv detail visiable
                    tabBind.pvDetail.children.forEach { it.visibility = View.GONE }
                    // close pv menu
                    tabBind.preOption.children.forEach { it.visibility = View.GONE }

                    tabBind.pvTitle.visibility = View.GONE

                    // Only a folder becomes currPath.
                    if(oFile.file.mimeType == "application/onedrive.folder"){
                        currPath = oFile
                        pathAdapter.forward(oFile)
                        flushCurrDir()
                        tabBind.swipeLayout.isRefreshing = true
                        return@setOnClickListener
                    }
                    // Downloaded files get the detail panel filled in. Images also show width and
                    // height, videos show their duration, and each asks oneDriveUtil by file id
                    // through queryPhotoByAPI or queryVideoByAPI.
                    if(oFile.status==OneDriveFileStatus.DownloadCompleted){
                        //display detail
                        tabBind.pvDetail.children.forEach { it.visibility = View.VISIBLE }
                        // Title
                        tabBind.pvTitle.visibility = View.VISIBLE
                        tabBind.pvTitle.text = oFile.file.name
                        tabBind.pvTitle.isSelected = true
                        // modify Time
                        tabBind.pvModifyTime.text = String.format(LangKit.getString("pre_modify_time"),oFile.localTime())
                        // size
                        val size = Formatter.formatFileSize(tabBind.root.context, oFile.file.fileSize)
                        tabBind.pvSize.text = String.format(LangKit.getString("pre_size"),size)
                        // resolution
                        tabBind.pvResolution.visibility = View.GONE
                        // type
                        tabBind.pvType.text = String.format(LangKit.getString("pre_type"),oFile.file.type())
                        // duration
                        tabBind.pvDuration.visibility = View.GONE
                        // thumb image
                        tabBind.pvImage.setImageResource(oFile.file.icon())
                        when {
                            oFile.file.mimeType.contains("image") -> {
                                tabBind.pvResolution.visibility = View.VISIBLE
                                tabBind.pvResolution.text = String.format(LangKit.getString("pre_resolution"),oFile.file.width,oFile.file.height)

                                oneDriveUtil.queryPhotoByAPI(oFile.file.id)
                            }
                            oFile.file.mimeType.contains("video") -> {
                                tabBind.pvDuration.visibility = View.VISIBLE
                                // formatElapsedTime takes seconds, so duration is divided by 1000
                                // first: for example, 125000 becomes 125 and is shown as 02:05.
                                val formatted = DateUtils.formatElapsedTime(oFile.file.duration / 1000)
                                tabBind.pvDuration.text = String.format(LangKit.getString("pre_duration"),formatted)

                                oneDriveUtil.queryVideoByAPI(oFile.file.id)
                            }
                        }
                        // The first tap on a downloaded file selects it and repaints the previous
                        // and new rows. A second tap on the same file opens it with open().
                        if(currentFile?.file?.id != oFile.file.id){
                            val old = fullDatas.indexOf(currentFile)
                            currentFile = oFile
                            if(old != -1) notifyItemChanged(old)
                            notifyItemChanged(fullDatas.indexOf(currentFile))
                        }else{
                            // 已经播放了显示的文件，再次点击，直接打开
                            oFile.open()
                        }
                        // The status can say downloaded while the local copy is missing. In that
                        // case the status goes back to Normal, and DownloadPre offers preview and
                        // import buttons that download first, instead of the local-file buttons
                        // from preOption.
                        val downloaded = FileUtils.isFileExists(oFile.localPath)
                        if (downloaded) {
                            preOption(File(oFile.localPath))
                        }else{
                            oFile.status = OneDriveFileStatus.Normal
                            DownloadPre(oFile)
                        }
                    }else{
                        // Not downloaded: the row is selected and the same detail fields are
                        // shown. DownloadPre then sets up buttons that start a download, and the
                        // cloud_open_file_failed toast follows.
                        if(currentFile?.file?.id != oFile.file.id){
                            val old = fullDatas.indexOf(currentFile)
                            currentFile = oFile
                            if(old != -1) notifyItemChanged(old)
                            notifyItemChanged(fullDatas.indexOf(currentFile))
                        }
                        //display detail
                        tabBind.pvDetail.children.forEach { it.visibility = View.VISIBLE }
                        // Title
                        tabBind.pvTitle.visibility = View.VISIBLE
                        tabBind.pvTitle.text = oFile.file.name
                        tabBind.pvTitle.isSelected = true
                        // modify Time
                        tabBind.pvModifyTime.text = String.format(LangKit.getString("pre_modify_time"),oFile.localTime())
                        // size
                        val size = Formatter.formatFileSize(tabBind.root.context, oFile.file.fileSize)
                        tabBind.pvSize.text = String.format(LangKit.getString("pre_size"),size)
                        // resolution
                        tabBind.pvResolution.visibility = View.GONE
                        // type
                        tabBind.pvType.text = String.format(LangKit.getString("pre_type"),oFile.file.type())
                        // duration
                        tabBind.pvDuration.visibility = View.GONE
                        // thumb image
                        tabBind.pvImage.setImageResource(oFile.file.icon())

                        when {
                            oFile.file.mimeType.contains("image") -> {
                                tabBind.pvResolution.visibility = View.VISIBLE
                                tabBind.pvResolution.text = String.format(LangKit.getString("pre_resolution"),oFile.file.width,oFile.file.height)

                                oneDriveUtil.queryPhotoByAPI(oFile.file.id)
                            }
                            oFile.file.mimeType.contains("video") -> {
                                tabBind.pvDuration.visibility = View.VISIBLE
                                val formatted = DateUtils.formatElapsedTime(oFile.file.duration / 1000)
                                tabBind.pvDuration.text = String.format(LangKit.getString("pre_duration"),formatted)

                                oneDriveUtil.queryVideoByAPI(oFile.file.id)
                            }
                        }
                        DownloadPre(oFile)
                        toastByLangKit("cloud_open_file_failed")
                    }
                }
                // Status text: an upload at 0 percent shows the localized uploading text instead
                // of "0%", and every other listed state maps to its own string. A status not
                // listed here leaves whatever text the recycled holder already had.
                when (oFile.status) {
                    OneDriveFileStatus.Uploading -> {
                        binding.itemStatus.text =
                            if(oFile.progress == 0) LangKit.getString("cloud_file_status_uploading")
                            else "${oFile.progress}%"
                    }
                    OneDriveFileStatus.Downloading -> {
                        binding.itemStatus.text = "${oFile.progress}%"
                    }
                    OneDriveFileStatus.Normal -> {
                        binding.itemStatus.text = LangKit.getString("cloud_file_status_normal")
                    }
                    OneDriveFileStatus.DownloadCompleted -> {
                        binding.itemStatus.text = LangKit.getString("cloud_file_status_downloaded")
                    }
                    OneDriveFileStatus.DownloadFailed -> {
                        binding.itemStatus.text = LangKit.getString("cloud_file_status_down_failed")
                    }
                    OneDriveFileStatus.UploadCompleted -> {
                        binding.itemStatus.text = LangKit.getString("cloud_file_status_uploaded")
                    }
                    OneDriveFileStatus.UploadFailed -> {
                        binding.itemStatus.text = LangKit.getString("cloud_file_status_upload_failed")
                    }
                    OneDriveFileStatus.Deleting -> {
                        binding.itemStatus.text = LangKit.getString("cloud_file_status_deleting")
                    }
                    OneDriveFileStatus.DeleteCompleted -> {
                        binding.itemStatus.text = LangKit.getString("cloud_file_status_deleted")
                    }
                    OneDriveFileStatus.DeleteFailed -> {
                        binding.itemStatus.text = LangKit.getString("cloud_file_status_delete_failed")
                    }
                    else -> {}
                }
            }


        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            val binding =
                ItemCardOnedriveBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ItemHolder(binding)
        }

        override fun getItemCount(): Int {
            return fullDatas.size
        }

        /**
         * getOrNull skips a position past the end of the list. The alternating even and odd
         * backgrounds depend on position, so they are set here rather than in bind.
         */
        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val item = fullDatas.getOrNull(position) ?: return
            holder.bind(item)
            holder.itemView.setBackgroundResource(
                if (position % 2 == 0) R.drawable.share_oss_item_s1
                else R.drawable.share_oss_item_s2
            )
            // With a D-pad, pressing right on a row moves focus to that row's download button and
            // consumes the key; every other key passes through.
            holder.itemView.setOnKeyListener { _, keyCode, event ->
                if(event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    holder.itemView.findViewById<ImageView>(R.id.item_download).requestFocus()
                    true
                } else false
            }
        }

        /**
         * Applies a callback's OneDriveFile to the list. A known row (same file, or same non-empty
         * id) is replaced and repainted alone. An unknown file goes through insertItem, which
         * regroups and repaints every row.
         */
        fun update(
            oFile: OneDriveFile
        ) {
          val insertFlag =  update(fullDatas,oFile)
            if(!insertFlag){
                val idxTarget = fullDatas.indexOfFirst { it.file == oFile.file ||(it.file.id.isNotEmpty() && it.file.id == oFile.file.id) }
                notifyItemChanged(idxTarget)
            }else{
                LogUtils.w("列表变动，刷新全局Item")
                insertItem(oFile)
            }
            // Looked up again only for the log line, because an insert may have moved the entry.
            val idxTarget = fullDatas.indexOfFirst { it.file == oFile.file ||(it.file.id.isNotEmpty() && it.file.id == oFile.file.id) }
            LogUtils.d("oFile更新：下标：$idxTarget",oFile.file.name,Gson().toJson(oFile))
        }
    }



    // if no insert message into item, and return true
    fun update(datas: ArrayList<OneDriveFile>,message: OneDriveFile):Boolean {
        // A match is either an equal file object or the same non-empty id, so files without an id
        // match only by equality. On a match, the stored entry is overwritten in place and false
        // is returned; true tells the caller to insert.
        val idxTarget = datas.firstOrNull { it.file == message.file ||(it.file.id.isNotEmpty() && it.file.id == message.file.id) }
        if(idxTarget != null) {
            val gson = Gson()
            // Uses full equality with message and serves only the log; -1 here is expected when
            // message differs from the stored entry.
            val oldIdx = datas.indexOfFirst { it == message }
            LogUtils.d("找到并更新->替换条目：$oldIdx",
                "filename: ${idxTarget.file.name}",
                "fileID: ${idxTarget.file.id}",
                gson.toJson(message))
            val newIdx = datas.indexOf(idxTarget)
            if (newIdx != -1) datas[newIdx] = message
            return false
        }
        return true
    }

    fun download(file: OneDriveFile){
        oneDriveUtil.downloadFile(file)
    }

    fun delete(file: OneDriveFile) {
        oneDriveUtil.deleteFile(file)
    }

    /**
     * Returns null when the text is not valid base64, since Base64.decode throws
     * IllegalArgumentException for that. BitmapFactory.decodeByteArray also returns null when the
     * bytes are not an image.
     */
    private fun base64ToBitmap(base64String: String): Bitmap? {
        return try {
            val decodedBytes = Base64.decode(base64String, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Storing the user name marks the session as logged in for every check in this class.
     * queryProfilePhoto is requested (msUserPhotoUpdate is the callback that stores and shows a
     * photo), and the root is loaded right away.
     */
    override fun msLoginSuccess(userName: String) {
        toastByLangKit("cloud_login_success")
        LogUtils.d("登录成功")

        CloudManager.oneDriveIsLogin = userName
        tabBind.username.text = userName
        oneDriveUtil.queryProfilePhoto()

        flushRoot()
    }

    override fun msLoginFail(e: String) {
        tabBind.swipeLayout?.isRefreshing = false
        toastByLangKit("cloud_login_failed",e)
        LogUtils.w("登录失败: $e")
    }

    /**
     * Clears the rows, the avatar and the name, then asks whether to also sign out from the
     * device. The login name is cleared right after the dialog is shown, not in its confirm, so
     * the session counts as logged out whatever the user answers.
     */
    override fun msLogoutSuccess() {
        toastByLangKit("cloud_logout_success")
        LogUtils.d("登出成功")
        oDriveVM.updateFileList(listOf())
        tabBind.login.setImageResource(R.mipmap.ic_cloud_login)
        tabBind.username.text = ""

        ConfirmDialog(ActivityUtils.getTopActivity()).apply {
            fConfirm = { oneDriveUtil.logOutFromDevice() }

            val tip = context.getString(R.string.cloud_logout_form_browser_tip)
            val message = context.getString(R.string.cloud_logout_form_devices_message)
            val ok = context.getString(R.string.cloud_logout_form_devices_ok)
            val cancel = context.getString(R.string.cloud_logout_form_devices_cancel)
            cShow(tip, message, ok, cancel)
        }

        CloudManager.oneDriveIsLogin = ""
    }

    override fun msLogoutFail(e: String) {
        toastByLangKit("cloud_logout_failed",e)
        LogUtils.w("登出失败: $e")
    }

    /**
     * The photo is stored first, so updateUserProfile reads the new value from CloudManager.
     */
    override fun msUserPhotoUpdate(base64Png: String) {
        CloudManager.updateOneDriveProfilePhoto(base64Png)
        updateUserProfile()
    }

    /**
     * The Glide load is launched on the main dispatcher, so it starts on the main thread whichever
     * thread calls this.
     */
    override fun getThumb(url: String) {
        CoroutineScope(Dispatchers.Main).launch {
            Glide.with(tabBind.pvImage).load(url).into(tabBind.pvImage)
        }
    }

    /**
     * Same as getThumb, for video thumbnails, and it also writes into pvImage.
     */
    override fun getVedioThumb(url: String) {
        CoroutineScope(Dispatchers.Main).launch {
            Glide.with(tabBind.pvImage).load(url).into(tabBind.pvImage)
        }
    }

    override fun querySuccess() {
        if (CloudManager.oneDriveIsLogin.isNotEmpty()) {
            LogUtils.w("查询用户文件列表成功")
        }
    }

    /**
     * Always stops the spinner. The toast appears only while a user is logged in, so a failed
     * query after logout stays silent apart from the log.
     */
    override fun queryFail(e: String) {
        tabBind.swipeLayout?.isRefreshing = false
        if (CloudManager.oneDriveIsLogin.isNotEmpty()) {
            LogUtils.a("查询用户文件列表失败: ", e)
            toastByLangKit("cloud_query_list_failed",e)
        }
    }

    /**
     * An upload's parents field is stamped once with the folder open at its first progress. With
     * no current folder, toString gives the text "null".
     */
    override fun onProgressUpdate(oFile: OneDriveFile) {
        when(oFile.status){
            OneDriveFileStatus.Downloading -> {
                LogUtils.w("下载中：${oFile.file.name}","下载进度：${oFile.progress}%")
            }
            OneDriveFileStatus.Uploading -> {
                if (oFile.file.parents.isNullOrEmpty()) {
                    oFile.file.parents = currPath?.file?.id.toString()
                }
                LogUtils.w("上传中：${oFile.file.name}","上传进度：${oFile.progress}%")
                // Progress for an upload aimed at another folder stops here. It therefore never
                // inserts a row into the folder currently on screen.
                if (oFile.file.parents != currPath?.file?.id.toString()) return
            }
            OneDriveFileStatus.Deleting -> {
                LogUtils.w("删除中：${oFile.file.name}")
            }
            else -> {}
        }
        LogUtils.w("任务进度 更新")
        adapter.update(oFile)
    }

    /**
     * Finishes tasks by status. A finished download may also be the pending preview or UMind
     * import set up in DownloadPre, recognized by matching file ids against preGfile or
     * importFile. The flags are cleared before acting, so each request runs once. Uploads and
     * deletes relist the folder instead of patching a row.
     */
    override fun onSuccess(oFile: OneDriveFile) {
        when(oFile.status){
            OneDriveFileStatus.DownloadCompleted -> {
                LogUtils.w("下载成功: ${oFile.file.name}")
                toastByLangKit("cloud_download_success",oFile.localPath)

                if(oneDriveUtil.preGfile != null && oneDriveUtil.isPreView){
                    if(oFile.file.id == oneDriveUtil.preGfile?.file?.id){
                        oneDriveUtil.isPreView = false
                        oneDriveUtil.preGfile = null
                        val roundProgressDialog =
                            RoundProgressDialog(ActivityUtils.getTopActivity())
                                .setText(LangKit.getString("cloud_file_status_uploading"))
                        roundProgressDialog.show()

                        // A cached preview URL for this local path skips the upload: the page
                        // opens at once and the method returns. That early return also skips the
                        // import check below for this call.
                        val url = OPCacheUtils.isInOPCache(oFile.localPath)
                        if(url!=null){
                            roundProgressDialog.dismiss()
                            val getPreviewUrl = GetPreviewUrl(url)
                            val toBase64 = getPreviewUrl.toBase64
                            WebViewHelper(ActivityUtils.getTopActivity()).openUrl(toBase64)
                            LogUtils.w("任务成功 更新")
                            adapter.update(oFile)
                            return
                        }

                        // Without a cache entry, the local file is uploaded, and both callbacks
                        // receive the progress dialog that was just shown.
                        OssShareManager.createUpload(
                            oFile.localPath,
                            PreOptionUrlCallback(
                                File(oFile.localPath),
                                roundProgressDialog
                            ),
                            PreOptionErrorCallback(roundProgressDialog)

                        )
                    }
                }
                if(oneDriveUtil.importFile != null && oneDriveUtil.isImportUm){
                    if(oFile.file.id == oneDriveUtil.importFile?.file?.id){
                        oneDriveUtil.isImportUm = false
                        oneDriveUtil.importFile = null
                        adapter.update(oFile)

                        // The activity is started by its explicit component. The extras carry the
                        // local path and the cached preview URL, which is null when that path is
                        // not cached.
                        if(AppUtils.isAppInstalled(PackName.umind)){
                            val intent = Intent(Intent.ACTION_MAIN)
                            intent.component = ComponentName(
                                PackName.umind,
                                "com.dazzle.whiteboard.ui.UMindMainActivity"
                            )
                            val bundle = Bundle()
                            intent.addCategory(Intent.CATEGORY_LAUNCHER)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                            bundle.putString("insert_online_support_file", oFile.localPath)
                            bundle.putString("insert_online_support_file_cache", OPCacheUtils.isInOPCache(oFile.localPath))
                            intent.putExtras(bundle)
                            ActivityUtils.startActivity(intent)
                        }else{
                            ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.")
                        }
                    }
                }
            }
            // Returning skips adapter.update, because the relist replaces all rows. The
            // UploadCompleted branch below does the same.
            OneDriveFileStatus.DeleteCompleted -> {
                LogUtils.w("删除成功")
                toastByLangKit("cloud_delete_success")
                flushCurrDir()
                return
            }
            OneDriveFileStatus.UploadCompleted -> {
                LogUtils.w("上传成功")
                toastByLangKit("cloud_upload_success")
                flushCurrDir()
                return
            }
            else -> {}
        }
        LogUtils.w("任务成功 更新")
        adapter.update(oFile)
    }

    /**
     * Failures are toasted with the task's errMsg. Every status, including ones not listed, still
     * repaints the matching row through adapter.update.
     */
    override fun onFail(oFile: OneDriveFile) {
        when(oFile.status){
            OneDriveFileStatus.DownloadFailed -> {
                LogUtils.w("下载失败: ", oFile.file.name, oFile.errMsg)
                toastByLangKit("cloud_download_failed",oFile.errMsg)
            }
            OneDriveFileStatus.DeleteFailed -> {
                LogUtils.w("删除失败: ", oFile.file.name, oFile.errMsg)
                toastByLangKit("cloud_delete_failed",oFile.errMsg)
            }
            OneDriveFileStatus.UploadFailed -> {
                LogUtils.w("上传失败: ", oFile.file.name, oFile.errMsg)
                toastByLangKit("cloud_upload_failed",oFile.errMsg)
            }
            else -> {}
        }
        LogUtils.w("任务失败 更新")
        adapter.update(oFile)
    }


    /**
     * Sets up the preview buttons for a file already on disk. Online preview refuses files over
     * 1024*1024*100 bytes (104,857,600); otherwise it opens a cached preview URL or uploads the
     * file to get one. Insert-into-UMind starts that app with the path and any cached URL. Buttons
     * are only made visible here; the next row tap hides them again.
     */
    private fun preOption(file: File){
        if(OnlinePreviewType.isOnlineSupport(file)){
            tabBind.poOnlinePv.visibility = View.VISIBLE
            tabBind.poOnlinePv.setOnClickListener {
                if(file.length() > 1024*1024*100){
                    ToastUtils.showShort("File size too large")
                    return@setOnClickListener
                }
                val roundProgressDialog =
                    RoundProgressDialog(ActivityUtils.getTopActivity())
                        .setText(LangKit.getString("cloud_file_status_uploading"))
                roundProgressDialog.show()
                // When previewProcessFun returns true, the handler stops here; that function
                // receives the dialog that is already showing.
                if(previewProcessFun(file,roundProgressDialog)) return@setOnClickListener
                val path = file.path

                val cache = OPCacheUtils.isInOPCache(path)
                if(cache != null){
                    roundProgressDialog.dismiss()
                    WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(cache).toBase64)
                    return@setOnClickListener
                }

                OssShareManager.createUpload(file.path,
                    PreOptionUrlCallback(file,roundProgressDialog),
                    PreOptionErrorCallback(roundProgressDialog))
            }
        }
        if(OnlinePreviewType.isAllSupport(file)){
            tabBind.poInsertUm.visibility = View.VISIBLE
            tabBind.poInsertUm.setOnClickListener {
                if(!AppUtils.isAppInstalled(PackName.umind)) {
                    ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.")
                    return@setOnClickListener
                }
                val intent = Intent(Intent.ACTION_MAIN)
                intent.component = ComponentName(
                    PackName.umind,
                    "com.dazzle.whiteboard.ui.UMindMainActivity"
                )
                val bundle = Bundle()
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                bundle.putString("insert_online_support_file", file.path)
                bundle.putString("insert_online_support_file_cache", OPCacheUtils.isInOPCache(file.path))
                intent.putExtras(bundle)
                ActivityUtils.startActivity(intent)
                // exitApp runs right after startActivity, so this app closes as soon as the
                // hand-off is made.
                AppUtils.exitApp()
            }
        }
    }

    /**
     * Sets up the same two buttons for a file that may not be on disk yet, chosen by the name's
     * extension: "report.pdf" gives "pdf", and a name without a dot gives "", which shows neither
     * button. The limit here is 1024*1024*10 bytes (10,485,760), checked against the remote size.
     * A missing local copy is downloaded with the preview or import flags set, and onSuccess
     * finishes the job when that download reports DownloadCompleted.
     */
    private fun DownloadPre(file:OneDriveFile){
        LogUtils.w("修复问题",file.status)
        val ext = file.file.name.substringAfterLast('.', "")
        if(ext.isNotEmpty() && OnlinePreviewType.isExtenOnlineSupport(ext)){
            tabBind.poOnlinePv.visibility = View.VISIBLE
            tabBind.poOnlinePv.setOnClickListener {
                if(file.status == OneDriveFileStatus.DownloadCompleted){
                    if(file.file.size > 1024*1024*10){
                        ToastUtils.showShort("File size too large")
                        return@setOnClickListener
                    }
                    if(!FileUtils.isFileExists(file.localPath)){
                        if(file.file.size > 1024*1024*10){
                            ToastUtils.showShort("File size too large")
                            return@setOnClickListener
                        }
                        // The flags must be set before downloadFilePre, so that onSuccess
                        // recognizes the finished download by its id and opens the preview.
                        oneDriveUtil.isPreView = true
                        oneDriveUtil.preGfile = file
                        oneDriveUtil.downloadFilePre(file)
                        return@setOnClickListener
                    }

                    val roundProgressDialog =
                        RoundProgressDialog(ActivityUtils.getTopActivity())
                            .setText(LangKit.getString("cloud_file_status_uploading"))
                    roundProgressDialog.show()

                    // Same cache-or-upload step as in onSuccess, used here for a copy that is
                    // already on disk.
                    val url = OPCacheUtils.isInOPCache(file.localPath)
                    if(url!=null){
                        roundProgressDialog.dismiss()
                        val getPreviewUrl = GetPreviewUrl(url)
                        val toBase64 = getPreviewUrl.toBase64
                        WebViewHelper(ActivityUtils.getTopActivity()).openUrl(toBase64)
                        return@setOnClickListener
                    }

                    OssShareManager.createUpload(
                        file.localPath,
                        PreOptionUrlCallback(
                            File(file.localPath),
                            roundProgressDialog
                        ),
                        PreOptionErrorCallback(roundProgressDialog)

                    )
                }else{
                    if(file.file.size > 1024*1024*10){
                        ToastUtils.showShort("File size too large")
                        return@setOnClickListener
                    }
                    oneDriveUtil.isPreView = true
                    oneDriveUtil.preGfile = file
                    oneDriveUtil.downloadFilePre(file)
                }
            }
        }
        if(ext.isNotEmpty() && OnlinePreviewType.isAllExtenSupport(ext)){
            tabBind.poInsertUm.visibility = View.VISIBLE
            tabBind.poInsertUm.setOnClickListener {
                if(file.status == OneDriveFileStatus.DownloadCompleted){
                    if(!FileUtils.isFileExists(file.localPath)){
                        if(file.file.size > 1024*1024*10){
                            ToastUtils.showShort("File size too large")
                            return@setOnClickListener
                        }
                        // Set before downloadFileImportUm, so that onSuccess matches the finished
                        // download against importFile and launches UMind.
                        oneDriveUtil.isImportUm = true
                        oneDriveUtil.importFile = file
                        oneDriveUtil.downloadFileImportUm(file)
                        return@setOnClickListener
                    }
                    if(!AppUtils.isAppInstalled(PackName.umind)) {
                        ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.")
                        return@setOnClickListener
                    }
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.component = ComponentName(
                        PackName.umind,
                        "com.dazzle.whiteboard.ui.UMindMainActivity"
                    )
                    val bundle = Bundle()
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                    bundle.putString("insert_online_support_file", file.localPath)
                    bundle.putString("insert_online_support_file_cache", OPCacheUtils.isInOPCache(file.localPath))
                    intent.putExtras(bundle)
                    ActivityUtils.startActivity(intent)
                    AppUtils.exitApp()
                }else{
                    if(file.file.size > 1024*1024*10){
                        ToastUtils.showShort("File size too large")
                        return@setOnClickListener
                    }
                    // Not downloaded yet: the same import request is queued, and launching UMind
                    // is left to onSuccess.
                    oneDriveUtil.isImportUm = true
                    oneDriveUtil.importFile = file
                    oneDriveUtil.downloadFileImportUm(file)
                }
            }
        }
    }
}
