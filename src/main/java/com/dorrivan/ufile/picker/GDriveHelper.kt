/*
 * Runs a Google Drive tab in a file picker. It wires the tab's buttons to GoogleLoginUtil, asks
 * GDriveUtil to query the account's files, and takes each resulting flat list from
 * GDriveViewModel.fileList. Each list goes first to PathAdapter, which fixes the root and draws
 * the breadcrumb, then to ItemAdapter, which groups files under their parent folders and shows
 * only the children of currPath. Both adapters read and write currPath, rootPath and currentFile
 * on the outer class, so changing folder means setting currPath and then calling flushDir. Upload,
 * download and delete results arrive through the GDriveListener callbacks and are merged into the
 * shown rows by update; a finished download can go on to an online preview or be handed to another
 * app.
 */
package com.dorrivan.ufile.picker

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
import com.dorrivan.ufile.databinding.ItemCardGdriveBinding
import com.dorrivan.ufile.databinding.ItemSubPathBinding
import com.dorrivan.ufile.databinding.TabGdriveBinding
import com.dorrivan.ufile.dialog.CloudImportDialog
import com.dorrivan.ufile.dialog.ConfirmDialog
import com.dorrivan.ufile.dialog.RoundProgressDialog
import com.dorrivan.ufile.icon
import com.dorrivan.ufile.oss.OssShareManager
import com.dorrivan.ufile.open
import com.dorrivan.ufile.toastByLangKit
import com.dorrivan.ufile.type
import com.dorrivan.ufile.utils.CloudManager
import com.dorrivan.ufile.utils.GDriveFile
import com.dorrivan.ufile.utils.GDriveFileStatus
import com.dorrivan.ufile.utils.GDriveUtil
import com.dorrivan.ufile.utils.GetPreviewUrl
import com.dorrivan.ufile.utils.GoogleLoginUtil
import com.dorrivan.ufile.utils.OPCacheUtils
import com.dorrivan.ufile.utils.OnlinePreviewType
import com.dorrivan.ufile.utils.PackName
import com.dorrivan.ufile.utils.previewProcessFun
import com.dorrivan.ufile.utils.WebViewHelper
import com.dorrivan.ufile.vm.GDriveViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/**
 * Holds the state of one Drive tab. Its bindings and helpers are lateinit, so init must run before
 * any other member; otherwise Kotlin throws UninitializedPropertyAccessException on first use.
 */
class GDriveHelper : GoogleLoginUtil.GoogleLoginListener, GDriveUtil.GDriveListener {
    /**
     * Text of the first breadcrumb entry: PathAdapter labels position 0 with this name instead of
     * the folder's own name.
     */
    lateinit var volumeName: String
    /**
     * Shows the children of currPath. back delegates to it, and every GDriveListener callback ends
     * in its update.
     */
    internal val adapter = ItemAdapter()
    private lateinit var tabBind: TabGdriveBinding
    private lateinit var lifecycleScope: LifecycleCoroutineScope
    private lateinit var googleLoginUtil: GoogleLoginUtil
    private lateinit var gDriveUtil: GDriveUtil
    private lateinit var gDriveVM: GDriveViewModel
    /**
     * Folder at the top of the breadcrumb. setPathList sets it from the first non-empty list, and
     * googleLogoutSuccess clears it. While it is null, back returns false and flushPath has no
     * folder to stop at.
     */
    private var rootPath: GDriveFile? = null
    /**
     * Folder whose children are shown. It is the key looked up in folderMap, and uploads in
     * progress take its id as their parent, so they appear in this folder.
     */
    internal var currPath: GDriveFile? = null
    /**
     * Row the user last selected, matched by file id when a row is bound. A second tap on the same
     * downloaded file opens it instead of selecting it again.
     */
    private var currentFile: GDriveFile? = null
    /**
     * Counts calls to tabNeedRefresh. Only the call that brings it to 1 can refresh. For example,
     * if the first flush happens while logged out, the count is already 1, so a flush after login
     * makes it 2 and does not reload.
     */
    private var thisTabClickCount = 0
    private val pathAdapter = PathAdapter()

    /**
     * Stores the collaborators and binds every control of the tab. It registers fileList with
     * observeForever, which has no lifecycle owner, so the observer stays attached; each further
     * call to init adds another observer.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun init(
        lifecycleScope: LifecycleCoroutineScope,
        bind: TabGdriveBinding,
        name: String,
        googleLoginUtil: GoogleLoginUtil,
        gDriveUtil: GDriveUtil,
        gDriveVM: GDriveViewModel,
    ) {
        this.lifecycleScope = lifecycleScope
        this.tabBind = bind
        this.volumeName = name
        this.googleLoginUtil = googleLoginUtil
        this.gDriveUtil = gDriveUtil
        this.gDriveVM = gDriveVM

        bind.storageIcon.setImageResource(R.mipmap.ic_storage_gdrive)
        bind.upload.text = LangKit.getString("cloud_upload")
        bind.searchBox.hint = LangKit.getString("search")
        // The search box is shown with a hint but takes no input on this tab.
        bind.searchBox.isEnabled = false

        bind.listFile.adapter = adapter
        bind.listPath.adapter = pathAdapter

        // Taps on the option bar or the preview area only close the soft keyboard through
        // PickerManager.
        bind.optionBar.setOnClickListener { PickerManager.hindKB() }
        bind.preview.setOnClickListener { PickerManager.hindKB() }

        // Jumps to the root and queries again. currPath is set before flushList, so when the new
        // list arrives flushDir shows the root's children. If rootPath is still null, setPathList
        // fixes both fields from that list.
        bind.storageIcon.setOnClickListener {
            bind.swipeLayout.isRefreshing = true
            currPath = rootPath
            flushList()
        }

        bind.swipeLayout.setOnRefreshListener {
            this.flushList()
        }

        // setPathList runs before adapter.setData, so rootPath and currPath are set before
        // ItemAdapter looks up currPath in folderMap. Each list ends the refresh spinner,
        // including the empty list sent when logged out.
        this.gDriveVM.fileList.observeForever {
            bind.swipeLayout.isRefreshing = false
            setPathList(it)
            adapter.setData(it)
        }

        // Upload needs a signed-in account. The dialog's confirm action is a GDriveUploadPicked
        // that holds gDriveUtil and this helper.
        bind.upload.setOnClickListener {
            if (CloudManager.gDriveIsLogin.isEmpty()) {
                toastByLangKit("cloud_login_first")
                LogUtils.d("请先登录")
                return@setOnClickListener
            }
            val importDialog = CloudImportDialog(ActivityUtils.getTopActivity())
            importDialog.fConfirm = GDriveUploadPicked(gDriveUtil, this)
            importDialog.show()
        }

        // A non-empty gDriveIsLogin means an account is signed in. In that case the button only
        // shows a toast with that name and does not start a second login.
        bind.login.setOnClickListener {
            val loginName = CloudManager.gDriveIsLogin
            if (loginName.isNotEmpty()) {
                toastByLangKit("cloud_login_as", loginName)
                return@setOnClickListener
            }
            googleLoginUtil.logIn()
        }

        // Logout also needs an account. Its outcome comes back through googleLogoutSuccess or
        // googleLogoutFail.
        bind.logout.setOnClickListener {
            if (CloudManager.gDriveIsLogin.isEmpty()) {
                toastByLangKit("cloud_login_first")
                LogUtils.d("请先登录")
                return@setOnClickListener
            }
            googleLoginUtil.logOut()
        }
    }

    fun getCurrPath(): String = ""

    /**
     * Ignores empty lists, so the root survives until googleLogoutSuccess clears it.
     */
    internal fun setPathList(it: List<GDriveFile>) {
        if (it.isEmpty()) return
        if (rootPath == null) {
            LogUtils.w("设置根目录：${it[0]}")
            // The first non-empty list since the last logout fixes the root as its first element.
            // Later lists never move it, and the empty list sent on logout is ignored by the check above.
            rootPath = it[0]; currPath = it[0]            // 第一次进入，最外层为根目录
        }
        // PathAdapter gets the whole flat list, not just the current folder, because flushPath
        // searches it for every ancestor of currPath.
        pathAdapter.setData(it)
    }

    /**
     * Shows the signed-in name and the stored photo. The view writes are posted to
     * Dispatchers.Main, so they run on the main thread whichever thread calls this. Nothing
     * happens while logged out.
     */
    private fun updateUserProfile() {
        val name = CloudManager.gDriveIsLogin
        if (name.isEmpty()) return
        CoroutineScope(Dispatchers.Main).launch { tabBind.username.text = name }
        val profilePhoto = CloudManager.gDriveProfilePhoto
        LogUtils.w("更新用户头像，头像大小：", profilePhoto.length)
        // An empty stored photo leaves the current avatar in place. A photo that does not decode
        // gives a null bitmap, which is skipped.
        if (profilePhoto.isNotEmpty()) {
            try {
                val bitMap = base64ToBitmap(profilePhoto)
                bitMap?.also { CoroutineScope(Dispatchers.Main).launch { tabBind.login.setImageBitmap(it) } }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.w("更新用户头像失败", e)
            }
        }
    }

    /**
     * Only clears focus from the search box; it does not change the keyboard directly.
     */
    fun hideCursor() {
        tabBind.searchBox.clearFocus()
    }

    /**
     * The menu is refreshed on every call. The profile, the photo request and the file list are
     * reloaded only when tabNeedRefresh reports the first call while logged in.
     */
    fun flush() {
        PickerManager.flushMenu?.invoke()
        if (tabNeedRefresh()) {
            updateUserProfile()
            googleLoginUtil.updateProfilePhoto()
            flushList()
        }
    }

    /**
     * When logged out, it pushes an empty list through the view model: the observer clears the
     * rows and stops the spinner. When logged in, the spinner stays on until the next list reaches
     * the fileList observer.
     */
    fun flushList() {
        if (CloudManager.gDriveIsLogin.isEmpty()) {
            toastByLangKit("cloud_login_first")
            LogUtils.d("请先登录")
            this@GDriveHelper.gDriveVM.updateFileList(listOf())
            return
        }
        PickerManager.flushMenu?.invoke()
        LogUtils.w("刷新Cloud列表")
        tabBind.swipeLayout.isRefreshing = true
        gDriveUtil.query()
    }

    /**
     * Increments the counter before testing, so only the call that brings it to 1 counts, and only
     * if an account is signed in.
     */
    private fun tabNeedRefresh(): Boolean {
        thisTabClickCount++
        return CloudManager.gDriveIsLogin.isNotEmpty() && thisTabClickCount == 1
    }

    /**
     * Returns false until a list has fixed the root, or after logout. Otherwise ItemAdapter.back
     * decides.
     */
    fun back(): Boolean {
        if (rootPath != null && currPath != null) return adapter.back()
        return false
    }

    // region adapter
    inner class ItemAdapter : RecyclerView.Adapter<ItemAdapter.ItemHolder>() {
        /**
         * The full flat list from the last setData. It includes files from every folder.
         */
        private val fullDatas = arrayListOf<GDriveFile>()
        /**
         * Rows on screen: the children of currPath, with folders first.
         */
        private val subDatas = arrayListOf<GDriveFile>()
        /**
         * Maps each folder to its direct children. It is keyed by GDriveFile, so finding currPath
         * depends on GDriveFile's equality.
         */
        private val folderMap = mutableMapOf<GDriveFile, List<GDriveFile>>()

        @SuppressLint("NotifyDataSetChanged")
        fun setData(data: List<GDriveFile>) {
            fullDatas.clear(); fullDatas.addAll(data)
            initDirMap()
        }

        /**
         * Puts the item at the front of the full list and rebuilds everything, so the new row
         * shows at the top of its folder.
         */
        private fun insertItem(item: GDriveFile) {
            val oldList = fullDatas.toMutableList()
            val newList = oldList.apply { add(0, item) }
            setData(newList)
        }

        @SuppressLint("NotifyDataSetChanged")
        private fun initDirMap() {
            folderMap.clear()
            for (parents in fullDatas) {
                if (parents.file.mimeType == "application/vnd.google-apps.folder") {
                    val parentsId = parents.file.id
                    val listFiles = mutableListOf<GDriveFile>()
                    for (file in fullDatas) {
                        // A folder with a null or empty id still gets a map entry, but the entry
                        // is empty, because every child is skipped here.
                        if (parentsId.isNullOrEmpty()) continue
                        if (file.file.parents?.contains(parentsId) == true) {
                            listFiles.add(file)
                        }
                    }
                    folderMap[parents] = listFiles.toMutableList()
                }
            }
            // 刷新目录
            this.flushDir()
        }

        @SuppressLint("NotifyDataSetChanged")
        fun flushDir() {
            subDatas.clear()
            folderMap[currPath]?.apply {
                subDatas.addAll(filter { it.file.mimeType == "application/vnd.google-apps.folder" })
                subDatas.addAll(filter { it.file.mimeType != "application/vnd.google-apps.folder" })
            }
            LogUtils.w("当前路径：$currPath" ,"subDatas size: ${subDatas.size}")
            // The breadcrumb is redrawn on every directory change, so callers do not need to call
            // flushPath themselves.
            pathAdapter.flushPath()
            // Scrolls back to the top, so a new folder does not open at the old folder's scroll
            // offset.
            tabBind.listFile.smoothScrollToPosition(0)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            val bind = ItemCardGdriveBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ItemHolder(bind)
        }

        override fun getItemCount(): Int {
            return subDatas.size
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            // getOrNull leaves the holder untouched if the position is beyond the current rows.
            val gFile = subDatas.getOrNull(position) ?: return
            holder.bind(gFile)

            // Alternates two backgrounds by position: even rows get the first and odd rows the
            // second.
            holder.itemView.setBackgroundResource(
                if (position % 2 == 0) R.drawable.share_oss_item_s1 else R.drawable.share_oss_item_s2
            )

            // D-pad right on a row moves focus to that row's download button and consumes the key.
            // Other keys fall through.
            holder.itemView.setOnKeyListener { v, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    holder.itemView.findViewById<ImageView>(R.id.item_download).requestFocus()
                    true
                } else false
            }
        }

        /**
         * Rebinds every view and listener on each bind, because holders are recycled between
         * folders and files.
         */
        inner class ItemHolder(private val bind: ItemCardGdriveBinding) : RecyclerView.ViewHolder(bind.root) {
            @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
            fun bind(gFile: GDriveFile) {
                bind.itemIcon.setImageResource(gFile.file.icon())
                bind.itemText.text = gFile.file.name ?: ""
                bind.itemText.isSelected = true
                bind.itemCreateTime.text = gFile.localTime()
                // Row selection follows currentFile by file id, not by object, so it survives list
                // reloads that replace the GDriveFile objects.
                bind.root.isSelected = currentFile?.file?.id == gFile.file?.id

                // The download listener is set only in the file branch. When a recycled holder
                // shows a folder, the old listener may remain, but disabling the button stops it
                // from firing.
                if (gFile.file.mimeType == "application/vnd.google-apps.folder") {
                    bind.itemSize.text = "-"
                    bind.itemDownload.alpha = 0.5f
                    bind.itemDownload.isEnabled = false
                } else {
                    gFile.file.getSize()?.let { ConvertUtils.byte2FitMemorySize(it, 1) }
                    // Formats bytes in the device locale's units: for example, 1536000 bytes shows
                    // as about 1.5 MB.
                    val bb = Formatter.formatFileSize(tabBind.root.context, gFile.file.getSize())
                    bind.itemSize.text = bb
                    bind.itemDownload.alpha = 1f
                    bind.itemDownload.isEnabled = true
                    bind.itemDownload.setOnClickListener { gFile.download() }
                }

                // The dialog text depends on the row's status (stop upload, stop download, or
                // delete). The confirm action is a GDriveItemDeleteAction built with this helper
                // and the file.
                bind.itemDelete.setOnClickListener {
                    val cDialog = ConfirmDialog(ActivityUtils.getTopActivity())
                        .apply { fConfirm = GDriveItemDeleteAction(this@GDriveHelper, gFile) }
                    val tip = LangKit.getString("cshow_title_tip")
                    val ok = LangKit.getString("confirm")
                    val cancel = LangKit.getString("cancel")

                    when (gFile.status) {
                        GDriveFileStatus.Uploading ->
                            cDialog.cShow(tip, LangKit.getString("cshow_msg_stop_upload"), ok, cancel)

                        GDriveFileStatus.Downloading ->
                            cDialog.cShow(tip, LangKit.getString("cshow_msg_stop_download"), ok, cancel)

                        else -> cDialog.cShow(tip, LangKit.getString("cshow_msg_delete_confirm"), ok, cancel)
                    }
                }

                // Hides every preview detail and option view first, so only the views the chosen
                // branch turns back on are shown. Folders navigate; downloaded files show details;
                // uploads are ignored; everything else shows details and offers a download.
                bind.root.setOnClickListener {
                    tabBind.pvDetail.children.forEach { it.visibility = View.GONE }
                    tabBind.preOption.children.forEach { it.visibility = View.GONE }
                    if (gFile.file.mimeType == "application/vnd.google-apps.folder") {
                        // flushDir also redraws the breadcrumb.
                        currPath = gFile    // 改变当前路径
                        this@ItemAdapter.flushDir()
                        pathAdapter.flushPath()
                    } else if (gFile.status == GDriveFileStatus.DownloadCompleted) {
                        tabBind.pvDetail.children.forEach {
                            it.visibility = View.VISIBLE
                        }
                        tabBind.pvTitle.visibility = View.VISIBLE
                        tabBind.pvTitle.text = gFile.file.name
                        tabBind.pvTitle.isSelected = true

                        tabBind.pvModifyTime.text = String.format(
                            LangKit.getString("pre_modify_time"),
                            gFile.localTime(),
                        )

                        // The size shown is Drive's size, not the size of the local file.
                        val bb = Formatter.formatFileSize(tabBind.root.context, gFile.file.getSize())
                        tabBind.pvSize.text = String.format(LangKit.getString("pre_size"), bb)
                        tabBind.pvResolution.visibility = View.GONE
                        tabBind.pvType.text = String.format(LangKit.getString("pre_type"), gFile.file.type())
                        tabBind.pvDuration.visibility = View.GONE
                        tabBind.pvImage.setImageResource(gFile.file.icon())
                        // Chooses by substring of the MIME type, so "image/png" takes the image
                        // branch and "video/mp4" the video branch. Any other type keeps the
                        // generic icon set just above.
                        when {
                            gFile.file.mimeType.contains("image") -> {
                                // Drive gives no image metadata for an SVG, nor in the record of a fresh upload.
                                tabBind.pvResolution.visibility = if (gFile.file.imageMediaMetadata != null) View.VISIBLE else View.GONE
                                // Width and height are null when there is no metadata; the line is
                                // hidden in that case.
                                tabBind.pvResolution.text = String.format(
                                    LangKit.getString("pre_resolution"),
                                    gFile.file.imageMediaMetadata?.width,
                                    gFile.file.imageMediaMetadata?.height
                                )
                                // Clearing the view cancels any Glide load still pending from a
                                // previous file, so a late result cannot replace this file's
                                // preview.
                                Glide.with(tabBind.root.context)
                                    .clear(tabBind.pvImage)

                                // Loads Drive's thumbnail link scaled to 400 px. The type icon
                                // shows while loading and on error, and the type icon alone is
                                // used when there is no link.
                                if (gFile.file.thumbnailLink != null) {
                                    Glide.with(tabBind.root.context)
                                        .load(gFile.file.thumbnailLink)
                                        .placeholder(R.mipmap.ic_file_image)
                                        .error(R.mipmap.ic_file_image)
                                        .override(400)
                                        .fitCenter()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(tabBind.pvImage)
                                } else {
                                    tabBind.pvImage.setImageResource(R.mipmap.ic_file_image)
                                }
                            }
                            gFile.file.mimeType.contains("video") -> {
                                tabBind.pvDuration.visibility = View.VISIBLE
                                if (gFile.file.videoMediaMetadata != null) {
                                    // Converts milliseconds to whole seconds for
                                    // formatElapsedTime: for example, 125000 ms gives 125 s, shown
                                    // as "02:05".
                                    val duration = DateUtils.formatElapsedTime(
                                        gFile.file.videoMediaMetadata.durationMillis / 1000
                                    )
                                    tabBind.pvDuration.text = String.format(
                                        LangKit.getString("pre_duration"),
                                        duration
                                    )
                                } else {
                                    tabBind.pvDuration.visibility = View.GONE
                                }
                                Glide.with(tabBind.root.context)
                                    .clear(tabBind.pvImage)

                                if (gFile.file.thumbnailLink != null) {
                                    Glide.with(tabBind.root.context)
                                        .load(gFile.file.thumbnailLink)
                                        .placeholder(R.mipmap.ic_file_video)
                                        .error(R.mipmap.ic_file_video)
                                        .override(400)
                                        .fitCenter()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(tabBind.pvImage)
                                } else {
                                    tabBind.pvImage.setImageResource(R.mipmap.ic_file_video)
                                }
                            }
                        }
                        // The first tap selects the row and repaints both the old and the new
                        // selection. A tap on the already selected row opens the file.
                        if (currentFile?.file?.id != gFile.file.id) {
                            // Gives -1 when nothing was selected or the old selection is not in
                            // this folder. In that case only the new row is repainted.
                            val index = subDatas.indexOf(currentFile)
                            currentFile = gFile
                            if (index != -1) notifyItemChanged(index)               // 刷新被取消选择的Item
                            notifyItemChanged(subDatas.indexOf(gFile))         // 刷新选中的Item
                        } else {
                            // 打开文件
                            gFile.open()
                        }

                        // With a local copy, preOption offers actions on that file. Without one,
                        // the status goes back to Normal so DownloadPre's buttons download the
                        // file again before acting.
                        if (FileUtils.isFileExists(gFile.localPath)) {
                            val file = File(gFile.localPath)
                            preOption(file)
                            return@setOnClickListener
                        } else {
                            gFile.status = GDriveFileStatus.Normal
                            DownloadPre(gFile)
                        }
                    } else if (gFile.status == GDriveFileStatus.Uploading) {
                        // 上传中不处理
                        return@setOnClickListener
                    } else {
                        // Selects the row, but a repeated tap here does not open anything, because
                        // the file is not downloaded.
                        if (currentFile?.file?.id != gFile.file.id) {
                            val index = subDatas.indexOf(currentFile)
                            currentFile = gFile
                            if (index != -1) notifyItemChanged(index)               // 刷新被取消选择的Item
                            notifyItemChanged(subDatas.indexOf(gFile))          // 刷新选中的Item
                        }

                        tabBind.pvDetail.children.forEach {
                            it.visibility = View.VISIBLE
                        }
                        tabBind.pvTitle.visibility = View.VISIBLE
                        tabBind.pvTitle.text = gFile.file.name
                        tabBind.pvTitle.isSelected = true
                        tabBind.pvModifyTime.text = String.format(
                            LangKit.getString("pre_modify_time"),
                            gFile.localTime(),
                        )
                        val bb = Formatter.formatFileSize(tabBind.root.context, gFile.file.getSize())
                        tabBind.pvSize.text =
                            String.format(
                                LangKit.getString("pre_size"),
                                bb,
                            )
                        tabBind.pvResolution.visibility = View.GONE
                        tabBind.pvType.text = String.format(LangKit.getString("pre_type"), gFile.file.type())
                        tabBind.pvDuration.visibility = View.GONE
                        tabBind.pvImage.setImageResource(gFile.file.icon())
                        when {
                            gFile.file.mimeType.contains("image") -> {
                                // Drive gives no image metadata for an SVG, nor in the record of a fresh upload.
                                tabBind.pvResolution.visibility = if (gFile.file.imageMediaMetadata != null) View.VISIBLE else View.GONE
                                tabBind.pvResolution.text = String.format(
                                    LangKit.getString("pre_resolution"),
                                    gFile.file.imageMediaMetadata?.width,
                                    gFile.file.imageMediaMetadata?.height
                                )
                                Glide.with(tabBind.root.context)
                                    .clear(tabBind.pvImage)

                                if (gFile.file.thumbnailLink != null) {
                                    Glide.with(tabBind.root.context)
                                        .load(gFile.file.thumbnailLink)
                                        .placeholder(R.mipmap.ic_file_image)
                                        .error(R.mipmap.ic_file_image)
                                        .override(400)
                                        .fitCenter()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(tabBind.pvImage)
                                } else {
                                    tabBind.pvImage.setImageResource(R.mipmap.ic_file_image)
                                }
                            }
                            gFile.file.mimeType.contains("video") -> {
                                tabBind.pvDuration.visibility = View.VISIBLE
                                if (gFile.file.videoMediaMetadata != null) {
                                    val duration = DateUtils.formatElapsedTime(
                                        gFile.file.videoMediaMetadata.durationMillis / 1000
                                    )
                                    tabBind.pvDuration.text = String.format(
                                        LangKit.getString("pre_duration"),
                                        duration
                                    )
                                } else {
                                    tabBind.pvDuration.visibility = View.GONE
                                }
                                Glide.with(tabBind.root.context)
                                    .clear(tabBind.pvImage)

                                if (gFile.file.thumbnailLink != null) {
                                    Glide.with(tabBind.root.context)
                                        .load(gFile.file.thumbnailLink)
                                        .placeholder(R.mipmap.ic_file_video)
                                        .error(R.mipmap.ic_file_video)
                                        .override(400)
                                        .fitCenter()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(tabBind.pvImage)
                                } else {
                                    tabBind.pvImage.setImageResource(R.mipmap.ic_file_video)
                                }
                            }
                        }
                        // Sets up the preview and insert buttons, which download first, then shows
                        // the cannot-open toast.
                        DownloadPre(gFile)
                        toastByLangKit("cloud_open_file_failed")
                    }
                }

                // Shows status text. An upload at 0 % shows the uploading word instead of "0%";
                // for example, progress 37 shows "37%".
                when (gFile.status) {
                    GDriveFileStatus.Uploading ->
                        bind.itemStatus.text =
                            if (gFile.progress == 0)
                                LangKit.getString("cloud_file_status_uploading")
                            else
                                "${gFile.progress}%"
                    GDriveFileStatus.Downloading ->
                        bind.itemStatus.text = "${gFile.progress}%"
                    GDriveFileStatus.Normal ->
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_normal")
                    GDriveFileStatus.DownloadCompleted ->
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_downloaded")
                    GDriveFileStatus.DownloadFailed ->
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_down_failed")
                    GDriveFileStatus.UploadCompleted ->
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_uploaded")
                    GDriveFileStatus.UploadFailed ->
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_upload_failed")
                    GDriveFileStatus.Deleting ->
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_deleting")
                    GDriveFileStatus.DeleteCompleted ->
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_deleted")
                    GDriveFileStatus.DeleteFailed ->
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_delete_failed")
                    else -> {}
                }
            }
        }

        /**
         * 添加或更新子列表文件
         */
        @SuppressLint("NotifyDataSetChanged")
        fun update(gFile: GDriveFile) {
            // subDatas.update returns true only for an upload that is not shown yet. insertItem
            // then adds it to the full list and rebuilds, and because onProgressUpdate gave the
            // upload currPath's id as parent, it appears in this folder. In every other case only
            // the matching shown row is repainted.
            if (subDatas.update(gFile)) {
                // 需要插入（上传）
                LogUtils.w("列表变动，刷新全局Item")
                insertItem(gFile)
            } else {
                // 需要更新
                notifyItemChanged(
                    subDatas.indexOfFirst { it.file == gFile.file || (it.file.id != null && it.file.id == gFile.file.id) }
                )
            }
            // Only subDatas receives the new object; this lookup in fullDatas feeds the log line
            // alone.
            val pos = fullDatas.indexOfFirst { it == gFile || it.file.id == gFile.file.id }
            LogUtils.d("GFile更新：下标：$pos", gFile.file.name, Gson().toJson(gFile))
        }

        /**
         * 返回上一级目录，成功时返回 true
         */
        fun back(): Boolean {
            // 当前路径没有父目录时不需要返回
            if (currPath?.file?.parents?.isEmpty() == true) return false
            // 在文件夹中查找当前路径的父目录
            folderMap.keys.forEach {
                // Folders without an id cannot be a parent and are skipped.
                if (it.file.id == null) return@forEach
                // Takes the first folder key whose id is in currPath's parents. For example, if
                // currPath has parents [A] and folder A is in the list, currPath becomes A. If no
                // parent folder is in the list, as for the root, back returns false.
                if (currPath?.file?.parents?.contains(it.file.id) == true) {
                    currPath = it
                    flushDir()
                    return true
                }
            }
            return false
        }

    }

    inner class PathAdapter : RecyclerView.Adapter<PathAdapter.ItemHolder>() {
        /**
         * The full flat list, searched for the ancestors of currPath.
         */
        private val fullDatas = arrayListOf<GDriveFile>()
        /**
         * Breadcrumb entries ordered root first, ending at currPath.
         */
        private val pathList = arrayListOf<GDriveFile>()

        @SuppressLint("NotifyDataSetChanged")
        fun setData(data: List<GDriveFile>) {
            fullDatas.clear(); fullDatas.addAll(data)
            flushPath()
        }

        @SuppressLint("NotifyDataSetChanged")
        fun flushPath() {
            if (currPath == null) return
            pathList.clear(); pathList.add(0, currPath!!)       // 当前节点
            var target = currPath!!
            // Walks up from the current folder to the root by matching parent ids against the
            // folders in fullDatas, prepending each ancestor so that index 0 ends up as the root.
            // If an ancestor up to rootPath is absent from fullDatas, target stops changing and
            // the walk ends there.
            while (target.file.id != rootPath?.file?.id) {
                val previous = target
                for (file in fullDatas) {
                    if (file.file.mimeType != "application/vnd.google-apps.folder") continue
                    if (file.file.id != null && (target.file.parents ?: emptyList()).contains(file.file.id)) {
                        pathList.add(0, file)
                        target = file
                    }
                }
                if (previous === target) break
            }
            // Scrolls to the last entry, which is the current folder.
            tabBind.listPath.smoothScrollToPosition(pathList.lastIndex)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            val bind = ItemSubPathBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ItemHolder(bind)
        }

        override fun getItemCount(): Int {
            return pathList.size
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val item = pathList[position]
            holder.bind(item, position)
        }

        inner class ItemHolder(private val binding: ItemSubPathBinding) : RecyclerView.ViewHolder(binding.root) {

            fun bind(path: GDriveFile, position: Int) {
                if (position == 0) {
                    // 根目录显示卷名
                    binding.tvName.text = volumeName
                } else {
                    binding.tvName.text = path.file.name
                }
                binding.tvName.isSelected = true
                // The current folder's entry hides its cursor view; every other entry shows it.
                binding.cursor.visibility = if (currPath?.file?.id == path.file.id) View.GONE else View.VISIBLE

                // Tapping an ancestor makes it the current folder. The path is rebuilt, ending at
                // that folder.
                binding.root.setOnClickListener {
                    currPath = path
                    adapter.flushDir()
                    this@PathAdapter.flushPath()
                }
            }
        }
    }
    // endregion

    // region Interface
    override fun googleLoginSuccess(userName: String, email: String) {
        toastByLangKit("cloud_login_success")
        LogUtils.d("登录成功")
        // The account is stored before flushList, because flushList queries only when
        // gDriveIsLogin is not empty.
        CloudManager.setGDriveIsLogin(userName, email)
        flushList()
    }

    override fun googleLoginFail(e: String) {
        // Stops the spinner, which a pending refresh may have started.
        tabBind.swipeLayout.isRefreshing = false
        toastByLangKit("cloud_login_failed", e)
        LogUtils.w("登录失败: $e")
    }

    /**
     * Clears the rows, avatar and name. Resetting rootPath and currPath lets the next account's
     * first list fix a new root.
     */
    override fun googleLogoutSuccess() {
        toastByLangKit("cloud_logout_success")
        LogUtils.d("登出成功")
        gDriveVM.updateFileList(listOf())
        tabBind.login.setImageResource(R.mipmap.ic_cloud_login)
        tabBind.username.text = ""
        // The email is read before setGDriveIsLogin clears it, because the device-logout action
        // below needs it later.
        val emailT = CloudManager.gDriveIsLoginEmail
        LogUtils.e("email：$emailT")
        CloudManager.setGDriveIsLogin("", "")
        rootPath = null
        currPath = null

        // Asks whether to also sign the account out of the device. Only the confirm action calls
        // logOutFromDevice with the saved email.
        val cDialog = ConfirmDialog(ActivityUtils.getTopActivity())
            .apply {
                fConfirm = {
                    // 从设备上登出该账号
                    googleLoginUtil.logOutFromDevice(emailT)
                }
            }
        val tip = cDialog.context.getString(R.string.cloud_logout_form_devices_tip)
        val msg = cDialog.context.getString(R.string.cloud_logout_form_devices_message)
        val ok = cDialog.context.getString(R.string.cloud_logout_form_devices_ok)
        val cancel = cDialog.context.getString(R.string.cloud_logout_form_devices_cancel)
        cDialog.cShow(tip, msg, ok, cancel)
    }

    override fun googleLogoutFail(e: String) {
        toastByLangKit("cloud_logout_failed", e)
        LogUtils.w("登出失败: $e")
    }

    /**
     * Stores the new photo first, because updateUserProfile reads it back from CloudManager.
     */
    override fun googleUserPhotoUpdate(base64Png: String) {
        CloudManager.updateGDriveProfilePhoto(base64Png)
        this.updateUserProfile()
    }

    /**
     * Only logs success; this callback does not handle the list itself.
     */
    override fun querySuccess() {
        if (CloudManager.gDriveIsLogin.isNotEmpty()) {
            LogUtils.w("查询用户文件列表成功")
        }
    }

    /**
     * Shows a toast only while an account is signed in, so failures after logout stay silent.
     */
    override fun queryFail(e: String) {
        if (CloudManager.gDriveIsLogin.isNotEmpty()) {
            LogUtils.a("查询用户文件列表失败: ", e)
            toastByLangKit("cloud_query_list_failed", e)
        }
    }


    /**
     * An upload is given currPath's id as its parent, so rebuilding the rows puts it in the open
     * folder. If currPath is null, the "?: return" exits the whole method and the row is not
     * updated.
     */
    override fun onProgressUpdate(gFile: GDriveFile) {
        when (gFile.status) {
            GDriveFileStatus.Uploading -> {
                gFile.file.parents = arrayListOf(currPath?.file?.id ?: return)
                LogUtils.w("上传中：${gFile.file.name}", "上传进度：${gFile.progress}%")
            }
            GDriveFileStatus.Downloading  -> LogUtils.w("下载中：${gFile.file.name}", "下载进度：${gFile.progress}%")
            GDriveFileStatus.Deleting -> LogUtils.w("删除中：${gFile.file.name}")
            else -> {}
        }
        LogUtils.w("任务进度 更新")
        adapter.update(gFile)
    }

    /**
     * A finished upload or delete reloads the whole list instead of updating one row. A finished
     * download may go on to a preview or an app hand-off when its id matches the file GDriveUtil
     * saved for that purpose.
     */
    override fun onSuccess(gFile: GDriveFile) {
        when (gFile.status) {
            GDriveFileStatus.UploadCompleted -> {
                LogUtils.w("上传成功")
                toastByLangKit("cloud_upload_success")
                this.flushList()
                return
            }
            GDriveFileStatus.DownloadCompleted -> {
                LogUtils.w("下载成功: ${gFile.file.name}")
                toastByLangKit("cloud_download_success", gFile.localPath)
                // The preview flags are cleared before any work, so a later, unrelated download
                // does not trigger a preview. A cached preview name opens in WebViewHelper at
                // once; otherwise the file is uploaded with OssShareManager, and the dialog goes
                // to its callbacks.
                if (gDriveUtil.preGfile!=null){
                    if (gDriveUtil.isPreView&&gFile.file.id==gDriveUtil.preGfile?.file?.id){
                        gDriveUtil.isPreView=false;
                        gDriveUtil.preGfile=null;
                        val wd = RoundProgressDialog(ActivityUtils.getTopActivity()).setText(LangKit.getString("cloud_file_status_uploading"))
                        wd.show()
                        val cacheName = OPCacheUtils.isInOPCache(gFile.localPath)
                        if (cacheName != null) {
                            wd.dismiss()
                            WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(cacheName).toBase64)
                            LogUtils.w("任务成功 更新")
                            // Returns after updating the row, so the update at the end of the
                            // method is skipped on this path.
                            adapter.update(gFile)
                            return
                        } else {
                            OssShareManager.createUpload(gFile.localPath, GDriveHelperOnSuccessLink(gFile, wd), GDriveHelperOnSuccessFailure(wd))
                        }
                    }
                }

                // Handles a download started by the insert button. It clears the flags and starts
                // the app named by PackName.umind with the local path and any cache name, or shows
                // a toast if that app is not installed.
                if (gDriveUtil.importFile!=null){
                    if (gDriveUtil.isImportUm&&gFile.file.id==gDriveUtil.importFile?.file?.id){
                        gDriveUtil.isImportUm=false;
                        gDriveUtil.importFile=null;
                        adapter.update(gFile)
                        if (AppUtils.isAppInstalled(PackName.umind)) {
                            val createUpload = OPCacheUtils.isInOPCache(gFile.localPath)

                            val intent = Intent(Intent.ACTION_MAIN)
                            intent.component = ComponentName(
                                PackName.umind,
                                "com.dazzle.whiteboard.ui.UMindMainActivity"
                            )
                            val bundle = Bundle()
                            intent.addCategory(Intent.CATEGORY_LAUNCHER)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                            //document or video
                            bundle.putString("insert_online_support_file", gFile.localPath)
                            bundle.putString("insert_online_support_file_cache", createUpload)
                            intent.putExtras(bundle)
                            ActivityUtils.startActivity(intent)
                        } else {
                            ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.")
                        }
                    }
                }
            }
            // Like an upload, a delete reloads the list instead of repainting the removed row.
            GDriveFileStatus.DeleteCompleted -> {
                LogUtils.w("删除成功")
                toastByLangKit("cloud_delete_success")
                this.flushList()
                return
            }
            else -> {}
        }
        LogUtils.w("任务成功 更新")
        adapter.update(gFile)
    }

    /**
     * Each failure status gets its own toast with gFile.errMsg. The row is then repainted, so the
     * failed status text appears.
     */
    override fun onFail(gFile: GDriveFile) {
        when (gFile.status) {
            GDriveFileStatus.UploadFailed -> {
                LogUtils.w("上传失败: ", gFile.file.name, gFile.errMsg)
                toastByLangKit("cloud_upload_failed", gFile.errMsg)
            }
            GDriveFileStatus.DownloadFailed -> {
                LogUtils.w("下载失败: ", gFile.file.name, gFile.errMsg)
                toastByLangKit("cloud_download_failed", gFile.errMsg)
            }
            GDriveFileStatus.DeleteFailed -> {
                LogUtils.w("删除失败: ", gFile.file.name, gFile.errMsg)
                toastByLangKit("cloud_delete_failed", gFile.errMsg)
            }
            else -> {}
        }
        LogUtils.w("任务失败 更新")
        adapter.update(gFile)
    }
    // endregion

    // region tools

    fun GDriveFile.download() {
        gDriveUtil.downloadFile(this)
    }

    fun GDriveFile.delete() {
        gDriveUtil.deleteFile(this)
    }

    /**
     * 更新或添加（添加在第一个位置）Item
     * @return 返回true时，刷新全局Item；返回false时，仅刷新1条Item
     */
    @SuppressLint("NotifyDataSetChanged")
    fun ArrayList<GDriveFile>.update(new: GDriveFile): Boolean {
        // Two entries match if they are the same file object or share a non-null id. The id rule
        // lets a fresh status object replace an older entry.
        val localFile = this.find { it.file == new.file || (it.file.id != null && it.file.id == new.file.id) }

        if (localFile != null) {
            // 更新列表项
            val curT = Gson()
            var index = -1
            // This search by equality only feeds the log line; the replacement below uses the
            // position of localFile.
            for ((idx, item) in this.withIndex()) {
                if (item == new) {
                    // 对比是否相同
                    index = idx
                    break
                }
            }
            LogUtils.d("找到并更新列表：$index", "filename: ${localFile.file.name}",  "fileID: ${localFile.file.id}"  ,  curT.toJson(new))
            // 更新项的位置
            val fIdx = this.indexOf(localFile)
            // Replaces the entry in place, keeping its position.
            if (fIdx != -1) this[fIdx] = new

        } else {
            // An unknown file is added only when it is uploading, at index 0, and true is
            // returned. Any other unknown status is ignored and false is returned.
            if (new.status == GDriveFileStatus.Uploading) {
                // 新增上传
                val curT = Gson()
                LogUtils.d("新增上传：", "filename: ${new.file.name}",  "fileID: ${new.file.id}",  curT.toJson(new))
                this.add(0, new)
                return true
            }
        }
        return false
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input, which is caught here, and
     * decodeByteArray returns null for bytes that are not an image. Either way the result is null.
     */
    private fun base64ToBitmap(base64String: String): Bitmap? {
        var decodedBytes: ByteArray
        var decodedBitmap: Bitmap? = null
        try {
            decodedBytes = Base64.decode(base64String, Base64.DEFAULT)
            decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        return decodedBitmap
    }
    // endregion

    //online support
    private fun preOption(file: File) {
        // Shows the online preview button for supported types. Files over 100*1024*1024 =
        // 104857600 bytes are refused. When previewProcessFun returns true the tap ends there;
        // otherwise a cached preview name opens directly, or the file is uploaded with
        // OssShareManager.
        if(OnlinePreviewType.isOnlineSupport(file)){
            tabBind.poOnlinePv.visibility=View.VISIBLE
            tabBind.poOnlinePv.setOnClickListener {
                if (file.length()>100*1024*1024){ToastUtils.showShort("File size too large");return@setOnClickListener}
                //增加 loading
                val wd = RoundProgressDialog(ActivityUtils.getTopActivity()).setText(LangKit.getString("cloud_file_status_uploading"))
                wd.show()
                val alreadlyFlag = previewProcessFun(file,wd)
                if (alreadlyFlag) return@setOnClickListener
                val createUpload = OPCacheUtils.isInOPCache(file.path)
                if (createUpload!=null){wd.dismiss();WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(createUpload).toBase64);return@setOnClickListener}
                OssShareManager.createUpload(file.path, GDriveHelperPreOptionLink(file, wd), GDriveHelperPreOptionFailure(wd))
            }
        }
        // Shows the insert button. It starts the app named by PackName.umind with the path and any
        // cache name, then AppUtils.exitApp closes this app.
        if(OnlinePreviewType.isAllSupport(file)){
            // UMind Online Support Insert Button
            tabBind.poInsertUm.visibility=View.VISIBLE
            tabBind.poInsertUm.setOnClickListener {
                if (AppUtils.isAppInstalled(PackName.umind)) {
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.component = ComponentName(PackName.umind, "com.dazzle.whiteboard.ui.UMindMainActivity")
                    val bundle = Bundle()
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    //document or video
                    bundle.putString("insert_online_support_file",file.path)
                    bundle.putString("insert_online_support_file_cache",OPCacheUtils.isInOPCache(file.path))
                    intent.putExtras(bundle)
                    ActivityUtils.startActivity(intent)
                    AppUtils.exitApp()
                } else {
                    ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.")
                }
            }
        }
    }

    /**
     * Sets up the same two buttons for a file with no usable local copy. Each tap downloads the
     * file first, with a 10*1024*1024 = 10485760 byte limit, and sets a flag in GDriveUtil so that
     * onSuccess finishes the action.
     */
    private fun DownloadPre(file: GDriveFile) {
        LogUtils.w("修复问题",file.status)

        // The text after the last dot, or empty if there is no dot: "report.pdf" gives "pdf", and
        // "README" gives "", so neither button is shown.
        val extension = file.file.name.substringAfterLast('.',"")
        if(!extension.isNullOrEmpty()&&( OnlinePreviewType.isExtenOnlineSupport(extension))) {
            tabBind.poOnlinePv.visibility=View.VISIBLE
            tabBind.poOnlinePv.setOnClickListener {
                // A file marked as downloaded whose local copy still exists is previewed directly.
                // If the local copy is missing, it is downloaded again with the preview flag set.
                if(file.status==GDriveFileStatus.DownloadCompleted){
                    if (file.file.getSize()>10*1024*1024){ToastUtils.showShort("File size too large");return@setOnClickListener}
                    // 本地文件不存在时重新下载
                    if (!FileUtils.isFileExists(file.localPath)){
                        if (file.file.getSize()>10*1024*1024){ToastUtils.showShort("File size too large");return@setOnClickListener}
                        // isPreView and preGfile must both be set before downloadFilePre, because
                        // onSuccess checks both and matches preGfile's id.
                        gDriveUtil.isPreView=true
                        gDriveUtil.preGfile=file;
                        gDriveUtil.downloadFilePre(file);
                        return@setOnClickListener
                    }
                    //增加 loading
                    val wd = RoundProgressDialog(ActivityUtils.getTopActivity()).setText(LangKit.getString("cloud_file_status_uploading"))
                    wd.show()
                    val cacheName = OPCacheUtils.isInOPCache(file.localPath)
                    if (cacheName != null) {
                        wd.dismiss()
                        WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(cacheName).toBase64)
                        return@setOnClickListener
                    } else {
                        OssShareManager.createUpload(file.localPath, GDriveHelperDownloadPreSuccess(file, wd), GDriveHelperDownloadPreFailure(wd))
                    }
                    return@setOnClickListener
                }else{
                    if (file.file.getSize()>10*1024*1024){ToastUtils.showShort("File size too large");return@setOnClickListener}
                    gDriveUtil.isPreView=true
                    gDriveUtil.preGfile=file;
                    gDriveUtil.downloadFilePre(file);
                }
            }
        }

        if (extension.isNullOrEmpty()){
            return
        }

        if(OnlinePreviewType.isAllExtenSupport(extension)){
            // UMind Online Support Insert Button
            tabBind.poInsertUm.visibility=View.VISIBLE
            tabBind.poInsertUm.setOnClickListener {
                // If the local copy exists, the file is handed to the other app at once. Otherwise
                // it is downloaded again with isImportUm and importFile set, which onSuccess reads
                // when the download finishes.
                if(file.status==GDriveFileStatus.DownloadCompleted){
                    // 本地文件不存在时重新下载
                    if (!FileUtils.isFileExists(file.localPath)){
                        if (file.file.getSize()>10*1024*1024){ToastUtils.showShort("File size too large");return@setOnClickListener}
                        gDriveUtil.isImportUm=true
                        gDriveUtil.importFile=file;
                        gDriveUtil.downloadFileImportUm(file);
                        return@setOnClickListener
                    }
                    if (AppUtils.isAppInstalled(PackName.umind)) {
                        val intent = Intent(Intent.ACTION_MAIN)
                        intent.component = ComponentName(PackName.umind, "com.dazzle.whiteboard.ui.UMindMainActivity")
                        val bundle = Bundle()
                        intent.addCategory(Intent.CATEGORY_LAUNCHER)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        //document or video
                        bundle.putString("insert_online_support_file",file.localPath)
                        bundle.putString("insert_online_support_file_cache",OPCacheUtils.isInOPCache(file.localPath))
                        intent.putExtras(bundle)
                        ActivityUtils.startActivity(intent)
                        AppUtils.exitApp()
                    } else {
                        ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.")
                    }
                    return@setOnClickListener
                }else{
                    // A file not yet downloaded is fetched first, within the same size limit.
                    // onSuccess then completes the hand-off.
                    if (file.file.getSize()>10*1024*1024){ToastUtils.showShort("File size too large");return@setOnClickListener}
                    gDriveUtil.isImportUm=true
                    gDriveUtil.importFile=file;
                    gDriveUtil.downloadFileImportUm(file);
                }
            }
        }
    }
}
