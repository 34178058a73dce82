/*
 * Drives the cloud storage tab by listing a device folder tree from the cloud, showing a
 * breadcrumb trail and a file list, previewing a tapped file, and downloading, uploading or
 * deleting entries. init must run first, because it binds the views, sets the root folder from the
 * device MAC address and starts the first load. Every reload goes through GetFileList, which runs
 * queryFileList on the IO dispatcher, and the list it produces comes back through ossCloudList and
 * CloudListHandler into ItemAdapter. ItemAdapter and PathAdapter are inner classes that share
 * currPath and preViewPath with the helper, so folder taps, breadcrumb taps and back presses must
 * keep both adapters and currPath in step. Preview actions either reuse a cached preview, upload
 * the file to get one, or hand the file path to an external app.
 */
package com.dorrivan.ufile.tab

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dorrivan.lang.kit.LangKit.getString
import com.dorrivan.ufile.Manager
import com.dorrivan.ufile.R
import com.dorrivan.ufile.databinding.ItemCardCloudBinding
import com.dorrivan.ufile.databinding.ItemSubPathBinding
import com.dorrivan.ufile.databinding.TabCloudBinding
import com.dorrivan.ufile.dialog.CloudImportDialog
import com.dorrivan.ufile.dialog.ConfirmDialog
import com.dorrivan.ufile.dialog.ProgressCycleDialog
import com.dorrivan.ufile.dialog.RoundProgressDialog
import com.dorrivan.ufile.net.api.NetUtil
import com.dorrivan.ufile.oss.OssCloud
import com.dorrivan.ufile.oss.OssShareManager
import com.dorrivan.ufile.oss.default_
import com.dorrivan.ufile.open
import com.dorrivan.ufile.utils.GetPreviewUrl
import com.dorrivan.ufile.utils.OPCacheUtils
import com.dorrivan.ufile.utils.OnlinePreviewType
import com.dorrivan.ufile.utils.PackName
import com.dorrivan.ufile.utils.WebViewHelper
import com.dorrivan.ufile.utils.previewProcessFun
import java.io.File
import java.io.IOException
import java.nio.file.Path
import java.nio.file.Paths
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Holds the tab state; most members touch the lateinit fields, so any call before init throws
 * UninitializedPropertyAccessException.
 */
class CloudHelper {
    /**
     * The tab layout binding, given by init; every view update in this class and its adapters goes
     * through it.
     */
    private lateinit var tabBind: TabCloudBinding
    private val cs = CoroutineScope(Dispatchers.IO)
    /**
     * The list item currently shown in the preview pane, or null when the pane is cleared; bind
     * compares its path to highlight the matching row.
     */
    private var preViewPath: OssCloud? = null
    /**
     * Scope that GetFileList launches the list query in, so queries are tied to the owner's
     * lifecycle.
     */
    lateinit var lifecycleScope: LifecycleCoroutineScope
    lateinit var name: String
    /**
     * Folder being shown; folder paths end with "/" and start from rootPath, and the breadcrumb
     * cursor and back() both compare against it.
     */
    internal lateinit var currPath: String
    /**
     * Top folder for this device; back() refuses to go above it and the storage icon jumps
     * straight to it.
     */
    private lateinit var rootPath: String
    /**
     * Set when the user asked for an online preview of a file that still has to be downloaded; the
     * download dialog's cancel clears it.
     */
    var isPreView = false
    /**
     * Set instead of isPreView when the user asked to insert a not yet downloaded file into the
     * external app.
     */
    var isImportUm = false

    fun getCurrPath(): String {
        return ""
    }

    /**
     * Starts as an empty list so an observer never sees null; init attaches CloudListHandler,
     * which receives each new list.
     */
    val ossCloudList = MutableLiveData<List<OssCloud>>().default_(listOf<OssCloud>())
    val adapter = ItemAdapter()
    val pathadapter = PathAdapter()

    /**
     * Binds the tab views and listeners, then loads the root folder, which is also the only load
     * that happens without user action.
     */
    fun init(lifecycleScope: LifecycleCoroutineScope, tabBind: TabCloudBinding, name: String) {
        this.lifecycleScope = lifecycleScope
        this.tabBind = tabBind
        this.name = name
        // Colons are stripped from the MAC address, so the root is client/mac/ followed by its hex
        // digits and a trailing slash.
        this.rootPath = "client/mac/${NetUtil.getMacAddress().replace(":", "")}/"
        this.currPath = this.rootPath
        tabBind.storageIcon.setImageResource(R.mipmap.ic_storage_cloud)
        tabBind.upload.setText(getString("cloud_upload"))
        tabBind.searchBox.hint = getString("search")
        // The search button starts disabled; nothing shown here enables it.
        tabBind.searchButton.isEnabled = false
        tabBind.listFile.adapter = adapter
        tabBind.listPath.adapter = pathadapter
        tabBind.optionBar.setOnClickListener {
            Manager.hindKB()
        }

        tabBind.preview.setOnClickListener {
            Manager.hindKB()
        }


        // Tapping the storage icon returns to the root: the spinner is shown right away and flush
        // reloads from the top.
        tabBind.storageIcon.setOnClickListener {
            tabBind.swipeLayout.isRefreshing = true
            this.currPath = this.rootPath
            flush()
        }
        // Pull-to-refresh reloads the folder currently shown, not the root.
        tabBind.swipeLayout.setOnRefreshListener {
            flushList(currPath)
        }
        // observeForever is not tied to a lifecycle, so the handler stays attached for as long as
        // ossCloudList lives.
        ossCloudList.observeForever(CloudListHandler(tabBind, this))
        // The import dialog hands the chosen files to FileChosenHandler, which gets this helper so
        // it can reach the adapters.
        tabBind.upload.setOnClickListener {
            val dialog = CloudImportDialog(ActivityUtils.getTopActivity())
            dialog.fConfirm = FileChosenHandler(this)
            dialog.show()
        }
        // Initial load of the root folder, since currPath was just set to rootPath.
        flushList(currPath)
    }

    /**
     * Drops focus from the search box, which hides its text cursor.
     */
    fun hideCursor() {
        tabBind.searchBox.clearFocus()
    }

    /**
     * Runs the menu refresh hook, then GetFileList with no argument, which queries the root
     * folder, and finally resets currPath to the root.
     */
    fun flush() {
        Manager.flushMenu?.invoke()
        GetFileList()
        this.currPath = this.rootPath
    }


    /**
     * Same load as GetFileList but also runs the menu refresh hook; the swipe layout spinner stays
     * on until the result handling turns it off.
     */
    fun flushList(path: String = "") {
        Manager.flushMenu?.invoke()
        tabBind.swipeLayout.isRefreshing = true
        GetFileList(path)
    }

    /**
     * An empty path means the root folder, rebuilt here from the MAC address; queryFileList
     * receives both the raw argument and the resolved folder.
     */
    fun GetFileList(path: String = "") {
        val macAddress = NetUtil.getMacAddress().replace(":", "")
        var selectedPath = if (path == "") "client/mac/$macAddress/" else path
        tabBind.swipeLayout.isRefreshing = true
        // The query runs on the IO dispatcher inside lifecycleScope, so it is cancelled together
        // with that scope.
        lifecycleScope.launch(Dispatchers.IO) {
            queryFileList(this@CloudHelper, path, selectedPath)
        }
    }

    /**
     * Returns true when the tab handled the back press by moving up a folder, false when already
     * at the root so the caller can handle it.
     */
    fun back(): Boolean {
        return adapter.back()
    }

    /**
     * Paths.get drops the trailing slash, so "client/mac/X/docs/a/" gives parent
     * "client/mac/X/docs", and the slash is added back to match folder paths.
     */
    fun getParentWithSlash(path: String?): String {
        // A path with no parent, such as a single segment, makes parent null and the next line
        // throws; back() only calls this below the root.
        val p: Path = Paths.get(path)
        val parent: Path = p.parent
        return parent.toString() + "/"
    }

    /**
     * Returns false for identical strings; otherwise both paths are resolved on the local file
     * system, so a path that does not exist throws IOException.
     */
    @Throws(IOException::class)
    fun isSubPath(basePath: String?, subPath: String?): Boolean {
        if (basePath == subPath) {
            return false
        }
        // toRealPath follows symbolic links, so the prefix check compares resolved locations
        // rather than the text of the paths.
        val base: Path = Paths.get(basePath).toRealPath()
        val sub: Path = Paths.get(subPath).toRealPath()
        return sub.startsWith(base)
    }

    /**
     * Breadcrumb trail above the file list; entry 0 is the root and each later entry is a folder
     * entered from the list.
     */
    inner class PathAdapter() : RecyclerView.Adapter<PathAdapter.ItemHolder>() {

        /**
         * Last folder pushed or tapped in the trail; only written here, the helper's currPath
         * drives what is highlighted.
         */
        private var currentpath: OssCloud? = null
        private var pathList = ArrayList<OssCloud>()
        /**
         * Replaces the whole trail with a single root entry.
         */
        fun setRootData(list: OssCloud) {
            pathList.clear()
            pathList.add(list)
            currentpath = list
            notifyDataSetChanged()
        }

        /**
         * Pushes a folder and scrolls the trail so the new last entry is visible.
         */
        fun forward(data: OssCloud) {
            pathList.add(data)
            tabBind.listPath.smoothScrollToPosition(pathList.lastIndex)
            currentpath = data
            notifyDataSetChanged()
        }

        /**
         * Pops the last entry; with an empty trail pathList[-1] throws, so callers only call it
         * after moving up from a subfolder.
         */
        fun back() {
            pathList.remove(pathList[pathList.size - 1])
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            val binding = ItemSubPathBinding.inflate(
                LayoutInflater.from(parent.context),
                parent, false
            )
            return ItemHolder(binding)
        }

        override fun getItemCount(): Int {
            return pathList.size
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            holder.bind(pathList[position], position)
        }

        /**
         * Folder paths end with "/", so the name is the second-to-last piece: "a/b/c/" splits into
         * a, b, c and "" and gives "c".
         */
        fun extractLastSegmentWithSlash(path: String): String {
            val segments = path.split('/')
            return if (segments.size >= 2) segments[segments.size - 2] else ""
        }

        inner class ItemHolder(private val binding: ItemSubPathBinding) :
            RecyclerView.ViewHolder(binding.root) {
            /**
             * Entry 0 shows the tab name passed to init instead of a path segment.
             */
            fun bind(path: OssCloud, position: Int) {
                if (position == 0) {
                    binding.tvName.text = name.removeSuffix("/")
                } else {
                    binding.tvName.text = extractLastSegmentWithSlash(path.path)
                }
                binding.tvName.isSelected = true

                // Every entry except the one matching currPath shows the cursor view.
                if (currPath != path.path) {
                    binding.cursor.visibility = View.VISIBLE
                } else {
                    binding.cursor.visibility = View.GONE
                }
                // Tapping an entry jumps back to that folder: it clears the preview pane, cuts the
                // trail after the entry and reloads that folder.
                binding.root.setOnClickListener {
                    val idx = pathList.indexOf(path)
                    currentpath = path
                    // Cuts everything after the tapped entry: with [root, a, b, c] and a tapped,
                    // idx is 1 and entries 2 to 3 are removed, leaving [root, a].
                    pathList.subList(idx + 1, pathList.size).clear()
                    currPath = path.path
                    preViewPath = null
                    // Hides every child of the detail and option panels, so the preview buttons
                    // from the previous file disappear until a new file is tapped.
                    tabBind.pvDetail.let { p ->
                        (0 until p.childCount).forEach { index ->
                            p.getChildAt(index).visibility = View.GONE
                        }
                    }
                    tabBind.preOption.let { p ->
                        (0 until p.childCount).forEach { index ->
                            p.getChildAt(index).visibility = View.GONE
                        }
                    }
                    tabBind.pvTitle.text = ""
                    var selectPath = currPath

                    // Loads the tapped folder; the result reaches the list through ossCloudList.
                    GetFileList(selectPath)
                    var pathtemp = currPath
                    LogUtils.w("修复问题", pathtemp)
                    notifyDataSetChanged()
                }
            }

        }

    }

    /**
     * File list for the current folder; datas is what is shown, and pending uploads are kept
     * separately so that a reload does not drop them.
     */
    inner class ItemAdapter() : RecyclerView.Adapter<ItemAdapter.ItemHolder>() {
        /**
         * Rows shown on screen: the server list from setData plus any pending uploads that it does
         * not contain.
         */
        val datas = ArrayList<OssCloud>()
        /**
         * Upload placeholders added through InsertItem, kept until removeUpload finds them in a
         * server list.
         */
        private val uploaddatas = ArrayList<OssCloud>()
        /**
         * Replaces the rows with a fresh server list, then findInsert appends any pending upload
         * that is not yet listed.
         */
        fun setData(data: List<OssCloud>) {
            datas.clear()
            datas.addAll(data)
            LogUtils.w("修复问题", uploaddatas.size, uploaddatas, currPath)
            findInsert()
            notifyDataSetChanged()
        }

        /**
         * Adds a placeholder row marked Uploading unless a row equal to it or with the same name
         * exists; a duplicate name is silently ignored.
         */
        @SuppressLint("NotifyDataSetChanged")
        fun InsertItem(data: OssCloud) {
            val matchedElement = datas.firstOrNull { it == data || it.name == data.name }
            // 如果未找到具有相同名称的元素，则执行插入操作
            if (matchedElement == null) {
                data.file_status = OssCloud.FileStatus.Uploading
                datas.add(data) // 将元素添加到datas列表中
                uploaddatas.add(data) // 将元素添加到uploaddatas列表中
                LogUtils.w("修复问题", data, uploaddatas.size)
                notifyDataSetChanged() // 通知适配器更新
            }

        }

        /**
         * A pending upload is re-added when no row equals it or shares its name, so a refresh
         * during an upload keeps the uploading row visible.
         */
        fun findInsert() {
            LogUtils.w("修复问题", uploaddatas, datas)
            uploaddatas.forEach { item ->
                val matchedElement = datas.firstOrNull { it == item || it.name == item.name }
                if (matchedElement == null) {
                    LogUtils.w("修复问题", item.name)
                    datas.add(item)
                    notifyDataSetChanged()
                }
            }
        }

        /**
         * Forgets pending uploads that the current rows already contain by equality or name, so
         * later reloads stop re-adding them.
         */
        fun removeUpload() {
            // iterate over a copy, since matched items are removed from uploaddatas
            uploaddatas.toList().forEach { item ->
                val matchedElement = datas.firstOrNull { it == item || it.name == item.name }
                if (matchedElement != null) {
                    uploaddatas.remove(item)
                }
            }
        }

        /**
         * Clears the preview pane; below the root it moves currPath to its parent, reloads, pops
         * one breadcrumb and returns true, at the root it returns false.
         */
        @SuppressLint("NotifyDataSetChanged")
        fun back(): Boolean {
            preViewPath = null
            tabBind.pvDetail.let { p ->
                (0 until p.childCount).forEach { index ->
                    p.getChildAt(index).visibility = View.GONE
                }
            }
            tabBind.preOption.let { p ->
                (0 until p.childCount).forEach { index ->
                    p.getChildAt(index).visibility = View.GONE
                }
            }
            tabBind.pvTitle.text = ""
            // For "client/mac/X/docs/" the parent is "client/mac/X/", which equals rootPath, so
            // the next back press returns false.
            if (currPath != rootPath) {
                currPath = getParentWithSlash(currPath)
                flushList(currPath)
                pathadapter.back()
                notifyDataSetChanged()
                return true
            }
            return false
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            val binding = ItemCardCloudBinding.inflate(
                LayoutInflater.from(parent.context),
                parent, false
            )
            return ItemHolder(binding)
        }

        /**
         * A position past the end of datas binds nothing.
         */
        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val data = datas.getOrNull(position) ?: return
            holder.bind(data)
            // Even and odd rows get different backgrounds, which gives a striped list.
            holder.itemView.setBackgroundResource(if (position % 2 == 0) R.drawable.share_oss_item_s1 else R.drawable.share_oss_item_s2)
            // On a remote or keypad, pressing right on a row moves focus to its download button;
            // other keys keep the default handling.
            holder.itemView.setOnKeyListener { view, i, keyEvent ->
                if ((keyEvent.action == KeyEvent.ACTION_DOWN) && i == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    holder.itemView.findViewById<ImageView>(R.id.item_download).requestFocus()
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }
        }

        @SuppressLint("SetTextI18n")
        @Suppress("DEPRECATION")
        inner class ItemHolder(val binding: ItemCardCloudBinding) :
            RecyclerView.ViewHolder(binding.root) {

            /**
             * Fills one row from an item and sets its click handlers; rows are rebound by
             * position, so every handler captures the item for that bind only.
             */
            fun bind(data: OssCloud) {
                binding.itemIcon.setImageResource(data.icon())
                binding.itemText.text = data.name.removeSuffix("/")
                binding.itemText.isSelected = true
                // The row is marked selected when its path matches the item being previewed.
                binding.root.isSelected = this@CloudHelper.preViewPath?.path == data.path
                // A "-" time or size is shown as "-"; a null or empty size is also shown as "-".
                binding.itemModifyTime.text = if (data.mod_time != "-") data.localTime() else "-"
                binding.itemSize.text =
                    if (!data.file_size.isNullOrEmpty() && data.file_size != "-") data.file_size else "-"
                // Items whose file_type equals the folder value get only a delete button and a "-"
                // status.
                if (data.file_type == "目录") {
                    binding.itemDownload.visibility = View.GONE
                    binding.itemDelete.visibility = View.VISIBLE
                    binding.itemStatus.text = "-"
                } else if (data.file_status == null || data.file_status == OssCloud.FileStatus.Downloaded || data.file_status == OssCloud.FileStatus.None || data.file_status == OssCloud.FileStatus.Downloading) {
                    // Files that are new, downloaded or downloading get a status text and both
                    // buttons; a downloading file shows its progress number followed by "%".
                    if (data.file_status == OssCloud.FileStatus.Downloaded) {
                        binding.itemStatus.text = getString("cloud_file_status_downloaded")
                    } else if (data.file_status == OssCloud.FileStatus.Downloading) {
                        binding.itemStatus.text = (data.process).toString() + "%"
                    } else {
                        binding.itemStatus.text = getString("cloud_file_status_normal")
                    }
                    binding.itemDelete.visibility = View.VISIBLE
                    binding.itemDownload.visibility = View.VISIBLE
                    // Starts a download in the background unless the file is already downloaded
                    // and present, or a download is already running.
                    binding.itemDownload.setOnClickListener {

                        // A Downloaded status whose local file was removed falls through and
                        // downloads again.
                        if (data.file_status == OssCloud.FileStatus.Downloaded && FileUtils.isFileExists(
                                data.localpath
                            )
                        ) {
                            return@setOnClickListener
                        }

                        if (data.file_status == OssCloud.FileStatus.Downloading) {
                            return@setOnClickListener
                        }

                        // The status is set before the request is queued, so a second tap during
                        // the download hits the Downloading check and does nothing.
                        data.file_status = OssCloud.FileStatus.Downloading
                        LogUtils.w("修复问题", "跑这里")

                        // Files are saved in a Cloud folder under external storage, created on
                        // first use.
                        val downloadDirectory =
                            PathUtils.getExternalStoragePath() + "/Cloud"

                        val saveDir = File(downloadDirectory)
                        if (!saveDir.exists()) {
                            saveDir.mkdirs()
                        }
                        // An existing file is never overwritten; a taken name gets a number, as in
                        // generateUniqueFilePath.
                        val destinationPath =
                            generateUniqueFilePath(downloadDirectory, data.name)

                        val client = OkHttpClient()
                        val request = Request.Builder().url(data.url).build()

                        LogUtils.w("开始下载文件", data.url)
                        // enqueue runs the request on OkHttp's own threads; DownloadCallback
                        // receives the target path, the item and this holder.
                        client.newCall(request).enqueue(DownloadCallback(destinationPath, request, data, this))
                    }
                } else {
                    // Any other status, such as Uploading, hides both buttons and shows the
                    // uploading text.
                    binding.itemDownload.visibility = View.GONE
                    binding.itemDelete.visibility = View.GONE
                    binding.itemStatus.text = getString("cloud_file_status_uploading")
                }

                // Tapping a row opens a folder or shows the file in the preview pane.
                binding.root.setOnClickListener {
                    tabBind.pvDetail.let { p ->
                        (0 until p.childCount).forEach { index ->
                            p.getChildAt(index).visibility = View.GONE
                        }
                    }
                    tabBind.preOption.let { p ->
                        (0 until p.childCount).forEach { index ->
                            p.getChildAt(index).visibility = View.GONE
                        }
                    }
                    // Opening a folder pushes a breadcrumb only when it is not the folder already
                    // shown and no load is running, but it reloads in every case.
                    if (data.file_type == "目录") {
                        if (currPath == data.path || tabBind.swipeLayout.isRefreshing) {
                        } else {
                            pathadapter.forward(data)
                        }
                        flushList(data.path)
                        currPath = data.path
                        return@setOnClickListener
                    }
                    // For a file, every child of the detail panel is made visible again before its
                    // fields are filled in.
                    tabBind.pvDetail.let { p ->
                        (0 until p.childCount).forEach { index ->
                            p.getChildAt(index).visibility = View.VISIBLE
                        }
                    }
                    tabBind.pvTitle.visibility = View.VISIBLE
                    tabBind.pvTitle.text = data.name.removeSuffix("/")
                    tabBind.pvTitle.isSelected = true
                    tabBind.pvModifyTime.text =
                        if (data.mod_time != "-") String.format(
                            getString("pre_modify_time"),
                            data.localTime()
                        ) else "-"
                    tabBind.pvSize.text =
                        if (data.file_size != "-") String.format(
                            getString("pre_size"),
                            data.file_size
                        ) else "-"
                    tabBind.pvResolution.visibility = View.GONE
                    tabBind.pvType.text = String.format(getString("pre_type"), data.type())
                    tabBind.pvDuration.visibility = View.GONE
                    tabBind.pvImage.setImageResource(data.icon())
                    // Images and videos get a 400 by 400 thumbnail of their cloud URL, with the
                    // file icon as placeholder and error image; other types keep the type icon.
                    if (data.type() == "Image") {
                        Glide.with(tabBind.root.context).clear(tabBind.pvImage)
                        Glide.with(tabBind.root.context)
                            .load(data.url)
                            .placeholder(R.mipmap.ic_file_image)
                            .error(R.mipmap.ic_file_image)
                            .override(400, 400)
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(tabBind.pvImage)
                    } else if (data.type() == "Video") {
                        LogUtils.w("修复问题", data.type(), data.url)
                        Glide.with(tabBind.root.context)
                            .load(data.url)
                            .placeholder(R.mipmap.ic_file_image)
                            .error(R.mipmap.ic_file_image)
                            .override(400, 400)
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(tabBind.pvImage)
                    }
                    // Tapping the already previewed file a second time opens its local copy if it
                    // is downloaded and present; preViewPath still holds the earlier item here.
                    if (preViewPath == data && data.file_status == OssCloud.FileStatus.Downloaded && FileUtils.isFileExists(
                            data.localpath
                        )
                    ) {
                        File(data.localpath).open()
                    }

                    // Both the previous and the new row are refreshed so the selection highlight
                    // moves from one to the other.
                    val oldIdx = datas.indexOf(preViewPath)
                    preViewPath = data
                    LogUtils.w(preViewPath)
                    if (oldIdx != -1) {
                        notifyItemChanged(oldIdx)
                    }
                    notifyItemChanged(datas.indexOf(data))

                    // A downloaded file with its local copy gets the local file preview options;
                    // if the copy is gone the status goes back to None and the cloud options are
                    // used.
                    if (data.file_status == OssCloud.FileStatus.Downloaded || data.file_status == OssCloud.FileStatus.Downloaded) {
                        if (FileUtils.isFileExists(data.localpath)) {
                            preOption(File(data.localpath))
                        } else {
                            data.file_status = OssCloud.FileStatus.None
                            downloadPre(data)
                        }
                    } else {
                        downloadPre(data)
                    }
                }
                // Tags the row view with the item path.
                binding.root.tag = data.path
                // Deleting asks for confirmation first; DeleteCloudAction gets the item and the
                // helper.
                binding.itemDelete.setOnClickListener {
                    val dialog = ConfirmDialog(ActivityUtils.getTopActivity())
                    dialog.fConfirm = DeleteCloudAction(data, this@CloudHelper)
                    dialog.cShow(
                        getString("cshow_title_tip"),
                        getString("cshow_msg_delete_confirm"),
                        getString("confirm"),
                        getString("cancel")
                    )
                }
            }

        }

        override fun getItemCount(): Int {
            return datas.size
        }

    }

    /**
     * Shows the preview buttons for a file that is on the device; each button appears only when
     * OnlinePreviewType accepts the file.
     */
    private fun preOption(file: File) {
        // The online preview button checks size, then tries the local preview step, then the
        // preview cache, and only then uploads.
        if (OnlinePreviewType.isOnlineSupport(file)) {
            LogUtils.w("修复问题","123")
            tabBind.poOnlinePv.visibility = View.VISIBLE
            tabBind.poOnlinePv.setOnClickListener {
                // Files over 100 * 1024 * 1024 = 104,857,600 bytes are refused with a toast.
                if (file.length() > 100 * 1024 * 1024) {
                    ToastUtils.showShort("File size too large")
                    return@setOnClickListener
                }

                val dialog =
                    RoundProgressDialog(ActivityUtils.getTopActivity()).setText(
                        getString(
                            "cloud_file_status_uploading"
                        )
                    )
                dialog.show()
                // When previewProcessFun returns true the click ends here; the dialog is passed to
                // it.
                if (previewProcessFun(file, dialog)) return@setOnClickListener

                // A cached entry for this path is opened directly in the web view, so the file is
                // not uploaded again.
                val inoppath = OPCacheUtils.isInOPCache(file.path)
                if (inoppath != null) {
                    dialog.dismiss()
                    WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(inoppath).getToBase64(), )
                    return@setOnClickListener
                }

                // Otherwise the file is uploaded; PreOptionUrlCallback gets the file and dialog,
                // and PreOptionErrorCallback gets the dialog.
                OssShareManager.createUpload(
                    file.path,
                    PreOptionUrlCallback(file, dialog),
                    PreOptionErrorCallback(dialog)
                )



            }
        }
        // The insert button hands the file path and its preview cache entry, possibly null, to the
        // external app named by PackName.umind.
        if (OnlinePreviewType.isAllSupport(file)) {
            tabBind.poInsertUm.visibility = View.VISIBLE
            tabBind.poInsertUm.setOnClickListener {
                LogUtils.w("修复问题", file)
                // When that app is not installed, only a toast is shown.
                if (AppUtils.isAppInstalled(PackName.umind)) {
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.component = ComponentName(
                        PackName.umind,
                        "com.dazzle.whiteboard.ui.UMindMainActivity"
                    )
                    val bundle = Bundle()
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    // NEW_TASK lets the activity start in its own task; this app then exits right
                    // after the launch.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    bundle.putString("insert_online_support_file", file.path)
                    bundle.putString("insert_online_support_file_cache", OPCacheUtils.isInOPCache(file.path))
                    intent.putExtras(bundle)
                    ActivityUtils.startActivity(intent)
                    AppUtils.exitApp()
                }else{
                    ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.")
                }
            }
        }
    }

    //下载文件
    private fun downloadfile(data: OssCloud) {
        // Downloads a file for a preview action, showing a shared progress dialog; an already
        // downloaded file that still exists is left alone.
        if (data.file_status == OssCloud.FileStatus.Downloaded && FileUtils.isFileExists(data.localpath)) {
            return
        }
        LogUtils.w("修复问题", "跑了")
        // Unlike the list's download button, this path sets the status to None, not Downloading,
        // before the request starts.
        data.file_status = OssCloud.FileStatus.None

        // Same Cloud folder and unique naming as the list's download button, so both downloads can
        // land side by side.
        val downloadDirectory =
            PathUtils.getExternalStoragePath() + "/Cloud"

        val saveDir = File(downloadDirectory)
        if (!saveDir.exists()) {
            saveDir.mkdirs()
        }
        val destinationPath =
            generateUniqueFilePath(downloadDirectory, data.name)

        val client = OkHttpClient()
        val request = Request.Builder().url(data.url).build()

        LogUtils.w("开始下载文件", data.url)
        // Only one progress dialog is kept in Manager; a new one is made only when none is
        // showing.
        if (Manager.progressDialog == null || Manager.progressDialog?.isShowing != true) {
            Manager.progressDialog = ProgressCycleDialog(Utils.getApp()).also {
                // The dialog is built on the application context, which has no window of its own,
                // so it is shown as an overlay window.
                it.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                it.show()
                // Cancelling the dialog deletes the target file and clears isPreView; the request
                // itself is left running.
                it.setOnCancelListener {
                    FileUtils.delete(destinationPath)
                    isPreView = false
                }
            }
            Manager.progressDialog?.setText(getString("cloud_file_status_downloading"))
        }
        // DownloadFileCallback gets the target path, the item and this helper, so it can act on
        // isPreView and isImportUm.
        client.newCall(request).enqueue(DownloadFileCallback(destinationPath, request, data, this))
    }

    /**
     * Shows the preview buttons for a file that may exist only in the cloud, choosing between its
     * local copy and a download first.
     */
    private fun downloadPre(file: OssCloud) {
        // The extension is the text after the last dot, so "a.tar.gz" gives "gz"; a name with no
        // dot gives "" and no buttons are shown.
        var fileExtension = file.name.substringAfterLast('.', "")
        if (fileExtension.isEmpty()) return
        // The online preview button works from the local copy when the file is downloaded and
        // present, otherwise it downloads first.
        if (OnlinePreviewType.isExtenOnlineSupport(fileExtension)) {
            tabBind.poOnlinePv.visibility = View.VISIBLE
            tabBind.poOnlinePv.setOnClickListener {
                // Cloud files are limited to 10 * 1024 * 1024 = 10,485,760 bytes, a tenth of the
                // limit used in preOption.
                if (file.file_status == OssCloud.FileStatus.Downloaded) {
                    if (file.size() > 10 * 1024 * 1024) {
                        ToastUtils.showShort("File size too large")
                        return@setOnClickListener
                    }
                    // A Downloaded status without a local copy only records the preview request
                    // and returns; nothing is downloaded in this branch.
                    if (!FileUtils.isFileExists(file.localpath)) {

                        if (file.size() > 10 * 1024 * 1024) {
                            ToastUtils.showShort("File size too large")
                            return@setOnClickListener
                        }
                        isPreView = true
                        isImportUm = false
                        return@setOnClickListener
                    }
                    // Same cache check and upload as preOption, but on the local copy's path and
                    // with the download preview callbacks.
                    val dialog =
                        RoundProgressDialog(ActivityUtils.getTopActivity()).setText(getString("cloud_file_status_uploading"))
                    dialog.show()
                    val inoppath = OPCacheUtils.isInOPCache(file.localpath)
                    if (inoppath != null) {
                        dialog.dismiss()
                        WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(inoppath).getToBase64(), )
                        return@setOnClickListener
                    }

                    OssShareManager.createUpload(
                        file.localpath,
                        DownloadPreSuccessCallback(file, dialog),
                        DownloadPreFailureCallback(dialog)
                    )
                } else {
                    // A file not yet downloaded is size checked, marked as a preview request and
                    // then downloaded.
                    if (file.size() > 10 * 1024 * 1024) {
                        ToastUtils.showShort("File size too large")
                        return@setOnClickListener
                    }
                    isPreView = true
                    isImportUm = false
                    downloadfile(file)
                }
            }
        }
        if (fileExtension.isEmpty()) return
        // The insert button follows the same split: use the local copy when present, otherwise
        // download first.
        if (OnlinePreviewType.isAllExtenSupport(fileExtension)) {
            tabBind.poInsertUm.visibility = View.VISIBLE
            tabBind.poInsertUm.setOnClickListener {
                LogUtils.w("修复问题", file)
                if (file.file_status == OssCloud.FileStatus.Downloaded) {
                    // As with the preview button, a missing local copy only records the insert
                    // request and returns.
                    if (!FileUtils.isFileExists(file.localpath)) {
                        if (file.size() > 10 * 1024 * 1024) {
                            ToastUtils.showShort("File size too large")
                            return@setOnClickListener
                        }
                        isImportUm = true
                        isPreView = false
                        return@setOnClickListener
                    }
                    // The launch matches preOption but passes the local copy's path and its cache
                    // entry.
                    if (AppUtils.isAppInstalled(PackName.umind)) {
                        val intent = Intent(Intent.ACTION_MAIN)
                        intent.component = ComponentName(
                            PackName.umind,
                            "com.dazzle.whiteboard.ui.UMindMainActivity"
                        )
                        val bundle = Bundle()
                        intent.addCategory(Intent.CATEGORY_LAUNCHER)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        bundle.putString("insert_online_support_file", file.localpath)
                        bundle.putString("insert_online_support_file_cache", OPCacheUtils.isInOPCache(file.localpath))
                        intent.putExtras(bundle)
                        ActivityUtils.startActivity(intent)
                        AppUtils.exitApp()
                    }else{
                        ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.")
                    }
                } else {
                    // A file not yet downloaded is size checked, marked as an insert request and
                    // then downloaded.
                    if (file.size() > 10 * 1024 * 1024) {
                        ToastUtils.showShort("File size too large")
                        return@setOnClickListener
                    }
                    isImportUm = true
                    isPreView = false
                    downloadfile(file)
                }
            }
        }
    }

    /**
     * Returns directory/fileName, or the first free name with a counter before the extension: with
     * report.pdf taken, report(1).pdf, then report(2).pdf.
     */
    private fun generateUniqueFilePath(directory: String, fileName: String): String {
        val filePath = "$directory/"
        var destinationPath = filePath + fileName

        var file = File(destinationPath)
        // substringAfterLast gives "" for a name with no dot, so "README" becomes README(1) with
        // no extension added.
        var fileExtension = fileName.substringAfterLast(".", "")
        var fileNameWithoutExtension = fileName.substringBeforeLast(".")
        // substringBeforeLast returns the whole name when there is no dot; this keeps the name
        // whole and the extension empty.
        if (fileNameWithoutExtension == fileName) {
            fileExtension = ""
            fileNameWithoutExtension = fileName
        }

        // The counter starts at 1 and only grows, so every loop pass checks a new name until one
        // does not exist.
        var count = 1
        while (file.exists()) {
            destinationPath = "$filePath${fileNameWithoutExtension}($count)${if (fileExtension.isNotEmpty()) ".$fileExtension" else ""}"
            file = File(destinationPath)
            count++
        }
        // The path is only chosen here, not created, so another writer could still take the same
        // name before the download does.
        return destinationPath
    }

}
