/*
 * Runs a tab that browses remote resources: a list of cards, the folders and files inside them, a
 * breadcrumb bar, a preview pane, and downloads to external storage. init must run first. It wires
 * the views and observes Resource.ossCardList and Resource.ossFileList, and each update of those
 * lists refreshes the adapters and resets the preview and cursor. The current position is held in
 * two places: the currPath string, and the pathListTest breadcrumb stack, whose first entry is the
 * root String and whose later entries are OssCard or OssFile. flushList and PathAdapter reload
 * from that stack. Clicking a file fills the preview pane and then offers preview or import
 * buttons, through downloadPre before a local copy exists and through preOption after. Downloads
 * run as asynchronous OkHttp calls that post UI updates back to the main thread.
 */
package com.dorrivan.ufile.picker

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.core.view.children
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.Manager
import com.dorrivan.ufile.R
import com.dorrivan.ufile.databinding.ItemCardCloudBinding
import com.dorrivan.ufile.databinding.ItemSubPathBinding
import com.dorrivan.ufile.databinding.TabResourceBinding
import com.dorrivan.ufile.dialog.ProgressCycleDialog
import com.dorrivan.ufile.dialog.ResourceLoginDialog
import com.dorrivan.ufile.dialog.RoundProgressDialog
import com.dorrivan.ufile.net.api.NetUtil
import com.dorrivan.ufile.oss.OssCloud.FileStatus
import com.dorrivan.ufile.oss.OssShareManager
import com.dorrivan.ufile.open
import com.dorrivan.ufile.toastByLangKit
import com.dorrivan.ufile.utils.CloudManager
import com.dorrivan.ufile.utils.GetPreviewUrl
import com.dorrivan.ufile.utils.OPCacheUtils
import com.dorrivan.ufile.utils.OnlinePreviewType
import com.dorrivan.ufile.utils.OssCard
import com.dorrivan.ufile.utils.OssFile
import com.dorrivan.ufile.utils.PackName
import com.dorrivan.ufile.utils.Resource
import com.dorrivan.ufile.utils.WebViewHelper
import com.dorrivan.ufile.utils.previewProcessFun
import java.io.File
import java.io.IOException
import java.nio.file.Path
import java.nio.file.Paths
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Holds the state of one resource tab. tabBind, currPath, rootPath and name are lateinit and are
 * first set in init, so most methods throw UninitializedPropertyAccessException if they are called
 * before init.
 */
class ResourceHelper {
    private lateinit var tabBind: TabResourceBinding
    /**
     * Path string of the location being shown. ItemAdapter.back compares it with rootPath, and the
     * breadcrumb holders compare it with each entry's path to decide where to show the cursor.
     */
    private lateinit var currPath: String
    private lateinit var rootPath: String
    /**
     * Set to true when the online-preview button is pressed before a local copy exists. When
     * downloadfile completes, it calls preOption if this flag or isImportUm is set.
     */
    var isPreView = false
    /**
     * Both adapters use the same ItemAdapter class. The runtime type of each item (OssCard or
     * OssFile) decides how a row is drawn.
     */
    val cardAdapter = ItemAdapter<OssCard>()
    val fileAdapter = ItemAdapter<OssFile>()
    private var lifecycleScope: LifecycleCoroutineScope? = null
    lateinit var name: String
    /**
     * The file currently shown in the preview pane. It highlights the matching row in bindOssFile,
     * and a second click on it opens the downloaded copy.
     */
    private var preViewPath: OssFile? = null
    private val pathAdapter = PathAdapter()
    private val cs = CoroutineScope(Dispatchers.IO)
    /**
     * Written on every row bind with the first item of the adapter being bound, so the most
     * recently bound adapter wins. ItemAdapter.back reads it with when, which throws if no row has
     * been bound yet.
     */
    private lateinit var currData: Any
    /**
     * Set when the import button is pressed before a local copy exists, so that the finished
     * download shows the option buttons.
     */
    var isImportUm = false
    /**
     * Breadcrumb stack. Index 0 is the root label String, and forwardTest appends OssCard or
     * OssFile entries. flushList, logout and PathAdapter all rely on the root String staying
     * first.
     */
    var pathListTest = arrayListOf<Any>("Resource")

    /**
     * Stores the binding and scope, sets labels and click handlers, registers the two list
     * observers and requests the first card list. observeForever ties the observers to no
     * lifecycle, and each call to init adds another pair.
     */
    fun init(lifecycleScope: LifecycleCoroutineScope, bind: TabResourceBinding, name: String) {
        this.lifecycleScope = lifecycleScope
        tabBind = bind
        this.name = name
        NetUtil.getMacAddress().replace(":", "")
        // rootPath and currPath start equal, so ItemAdapter.back returns false until a navigation
        // changes currPath.
        rootPath = "Resource"
        currPath = "Resource"
        bind.storageIcon.setImageResource(R.mipmap.ic_storage_resource)
        bind.upload.text = LangKit.getString("cloud_upload")
        bind.searchBox.hint = LangKit.getString("search")
        bind.searchButton.isEnabled = false
        bind.listPath.adapter = pathAdapter
        // Taps on the option bar and on the preview area only hide the soft keyboard.
        bind.optionBar.setOnClickListener {
            Manager.hindKB()
        }
        bind.preview.setOnClickListener {
            Manager.hindKB()
        }
        // Shows the refresh spinner, jumps back to the root path and reloads the card list. The
        // card-list observer clears the spinner when the data arrives.
        bind.storageIcon.setOnClickListener {
            bind.swipeLayout.isRefreshing = true
            currPath = rootPath
            flush()
        }
        // Pull-to-refresh reloads whatever the last breadcrumb entry points at, not necessarily
        // the root.
        bind.swipeLayout.setOnRefreshListener {
            flushList()
        }
        bind.login.setOnClickListener {
            LogUtils.a("当前登录账号", CloudManager.getResourceIsLogin())
            // A non-empty string from getResourceIsLogin means a user is already logged in, so the
            // handler only shows a toast with that value.
            if (CloudManager.getResourceIsLogin() != "") {
                toastByLangKit("cloud_login_as", CloudManager.getResourceIsLogin())
                return@setOnClickListener
            }
            // hasAccountLogin returns a string, compared here with "true". When it matches, an
            // explicit intent opens the settings app on its account fragment; otherwise the local
            // login dialog is shown.
            if (CloudManager.hasAccountLogin() == "true") {
                val loginIntent = Intent().apply {
                    setClassName("com.dorrivan.setting", "com.dorrivan.setting.MainActivity")
                    putExtra("fragment", "account")
                }

                ActivityUtils.startActivity(loginIntent)
            } else {
                showDialog(Gravity.CENTER)
            }
        }
        // When the account login is in use, the logout button is hidden, so a logout can only come
        // from elsewhere.
        if (CloudManager.hasAccountLogin() == "true") {
            bind.logout.visibility = View.GONE
        }
        bind.logout.setOnClickListener {
            if (CloudManager.getResourceIsLogin() != "") {
                // Clears the stored login and posts an empty card list so the grid empties at
                // once. It then requests a fresh list for the logged-out state.
                CloudManager.setResourceIsLogin("")
                Resource.ossCardList.postValue(listOf())
                Resource.getCardList()
                // retainAll keeps only entries equal to the first one, so for example ["Resource",
                // card, folder] becomes ["Resource"], a breadcrumb at the root.
                pathListTest.retainAll(listOf(pathListTest.first()))
                pathAdapter.notifyDataSetChanged()
                toastByLangKit("cloud_logout_success")
            } else {
                toastByLangKit("cloud_login_first")
            }
        }
        // For each new card list, the list goes to CardListCallback together with the binding and
        // this helper. The observer then redraws both adapters, stops the spinner and clears the
        // preview pane.
        Resource.ossCardList.observeForever { p1 ->
            CardListCallback(bind, this)(p1)
            cardAdapter.notifyDataSetChanged()
            pathAdapter.notifyDataSetChanged()
            bind.swipeLayout.isRefreshing = false
            // Unlike the file-list observer, a new card list always drops the preview selection,
            // because no file can be shown at card level.
            preViewPath = null
            val llPreview = bind.pvDetail
            for (i in 0 until llPreview.childCount) {
                llPreview.getChildAt(i).visibility = View.GONE
            }
            bind.pvTitle.text = ""
            // An empty list moves the cursor with a single argument. Otherwise Manager.r and
            // Manager.c are zeroed and the cursor goes to (0, 0).
            if (p1.isEmpty()) {
                Manager.setCursor(0)
            } else {
                Manager.r = 0
                Manager.c = 0
                Manager.setCursor(0, 0)
            }
        }
        // A null value is ignored. Any other list goes through ResourceFileListCallback and then
        // the same refresh and reset as the card list.
        Resource.ossFileList.observeForever(Observer { l ->
            if (l == null) return@Observer
            ResourceFileListCallback(bind, this)(l)
            fileAdapter.notifyDataSetChanged()
            pathAdapter.notifyDataSetChanged()
            bind.swipeLayout.isRefreshing = false
            // The preview selection survives only if the new list still holds an item with the
            // same localpath. For example, a refresh of the same folder keeps it, and moving to
            // another folder drops it.
            if (l.none { it.localpath == preViewPath?.localpath }) {
                preViewPath = null
            }
            val llPreview = bind.pvDetail
            for (i in 0 until llPreview.childCount) {
                llPreview.getChildAt(i).visibility = View.GONE
            }
            bind.pvTitle.text = ""
            if (l.isEmpty()) {
                Manager.setCursor(0)
            } else {
                Manager.r = 0
                Manager.c = 0
                Manager.setCursor(0, 0)
            }
        })
        // At this point the breadcrumb holds only the root String, so flushList also ends in
        // Resource.getCardList.
        flushList()
        Resource.getCardList()
    }

    /**
     * Always returns an empty string; currPath is not read here.
     */
    fun getCurrPath(): String {
        return ""
    }

    /**
     * Taking focus away from the search box hides its text cursor.
     */
    fun hideCursor() {
        tabBind.searchBox.clearFocus()
    }

    /**
     * Calls PickerManager.flushMenu if one is set, resets currPath to the root and requests the
     * card list. The breadcrumb list itself is not trimmed here.
     */
    fun flush() {
        PickerManager.flushMenu?.invoke()
        currPath = rootPath
        Resource.getCardList()
        pathAdapter.notifyDataSetChanged()
    }

    /**
     * Chooses what to reload from the type of the last breadcrumb entry. A String reloads the
     * cards, and an OssCard or OssFile reloads that entry's file list with its card_id as a
     * string. Any other type does nothing.
     */
    fun flushList() {
        PickerManager.flushMenu?.invoke()
        if (pathListTest.last() is String) {
            Resource.getCardList()
        } else if (pathListTest.last() is OssCard) {
            val data = pathListTest.last() as OssCard
            Resource.getFileList(data.card_id.toString(), data.file_type, data.path, data.download_able)
        } else if (pathListTest.last() is OssFile) {
            val data = pathListTest.last() as OssFile
            Resource.getFileList(data.card_id.toString(), data.file_type, data.path, data.download_able)
        }
    }

    /**
     * Returns true when the file adapter handled the back step, and false at the root so the
     * caller can handle back itself.
     */
    fun back(): Boolean {
        return fileAdapter.back()
    }

    /**
     * Uses java.nio to take the parent path and appends "/". For example, "Resource/a/b/" becomes
     * "Resource/a/". A single segment such as "Resource" has no parent, so the result is "null/".
     * Paths.get throws on a null argument.
     */
    fun getParentWithSlash(path: String?): String {
        val directory: Path? = Paths.get(path).parent
        return "$directory/"
    }

    /**
     * An inner class, so rows can reach the outer helper's binding, preview state and breadcrumb.
     * Only OssCard and OssFile items can be bound; any other type throws IllegalArgumentException
     * in ItemHolder.bind.
     */
    inner class ItemAdapter<T> : RecyclerView.Adapter<ItemAdapter<T>.ItemHolder>() {
        val datas = ArrayList<T>()
            /**
             * Replaces the whole content and redraws every row.
             */
            fun setData(data: List<T>) {
            this.datas.clear()
            this.datas.addAll(data)
            notifyDataSetChanged()
        }
        /**
         * Always clears the preview pane, the option buttons and the title. It returns false
         * without navigating when currPath already equals rootPath.
         */
        fun back(): Boolean {
            preViewPath = null
            tabBind.pvDetail.children.forEach { it.visibility = View.GONE }
            tabBind.preOption.children.forEach { it.visibility = View.GONE }
            tabBind.pvTitle.text = ""

            if (currPath != rootPath) {
                LogUtils.a("currPath-${currPath}" ,"rootPath${rootPath}")
                // The parent path survives only when currData is neither type, because both when
                // branches overwrite currPath with that item's own path.
                currPath = getParentWithSlash(currPath)
                // currData is the first item of the list last bound. An OssFile marked "top" or
                // named ".." reloads its own file list, and anything else leaves the reload to
                // pathAdapter.back().
                when(currData) {
                    is OssFile -> {
                        val data = currData as OssFile
                        if (data.file_type == "top" || data.name == "..") {
                            Resource.getFileList(data.card_id.toString(), data.file_type, data.path, data.download_able)
                            currPath = data.path
                        } else {
                            currPath = data.path
                        }
                    }
                    is OssCard -> {
                        val data = currData as OssCard
                        // An OssCard as the first bound item means the card grid is on screen, so
                        // the card list is reloaded.
                        Resource.getCardList()
                        currPath = data.path
                    }
                }
                // Pops the last breadcrumb entry and requests the list for the new last entry.
                // This runs in addition to any reload the when block above already started.
                pathAdapter.back()
                notifyDataSetChanged()
                return true
            }
            return false
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            return ItemHolder(ItemCardCloudBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        /**
         * getOrNull returns early for a position beyond the data. currData is then refreshed from
         * datas[0], so it always reflects the first row of the list that was just bound.
         */
        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val currItem = datas.getOrNull(position) ?: return
            currData = datas[0]!!
            holder.bind(currItem)
            // Backgrounds alternate by position parity: rows 0 and 2 get share_oss_item_s1, and
            // rows 1 and 3 get share_oss_item_s2.
            holder.itemView.setBackgroundResource(if (position % 2 == 0) R.drawable.share_oss_item_s1 else R.drawable.share_oss_item_s2)
            // D-pad right on a row moves focus to its download icon and consumes the key. Every
            // other key returns false, so default focus handling still applies.
            holder.itemView.setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    val r = holder.itemView.findViewById<ImageView>(R.id.item_download)
                    r.requestFocus()
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        inner class ItemHolder(val bind: ItemCardCloudBinding) : RecyclerView.ViewHolder(bind.root) {
            fun bind(data: T) {
                when (data) {
                    is OssCard -> bindOssCard(data)
                    is OssFile -> bindOssFile(data)
                    else -> throw IllegalArgumentException("Unsupported type")
                }
            }
            /**
             * A non-empty icon_url is loaded through Glide with the folder icon as placeholder and
             * fallback. An empty url uses the card's own icon() resource.
             */
            fun bindOssCard(data: OssCard) {
                if (data.icon_url != "") {
                    Glide.with(bind.root.context)
                        .load(data.icon_url)
                        .placeholder(R.mipmap.ic_file_dir) // 占位图
                        .error(R.mipmap.ic_file_dir) // 错误时的图标
                        .override(400, 400) // 设置图片的固定宽高
                        .fitCenter() // 设置 fitCenter 缩放类型，保持比例并居中显示
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(bind.itemIcon)
                } else {
                    // 如果 url 为空，直接设置默认图片
                    bind.itemIcon.setImageResource(data.icon())
                }
                bind.itemText.text = data.title
                bind.itemText.setSelected(true)
                // Cards have no time or size, so both columns show "-".
                bind.itemModifyTime.text = "-"
                bind.itemSize.text = "-"
                if (data.action_type == "file") {
                    bind.itemDownload.visibility = View.GONE
                    bind.itemDelete.visibility = View.GONE
                    bind.itemStatus.text = "-"
                }
                // Only cards whose action_type is "file" react to a click. forwardTest must run
                // before flushList, because flushList reads the last breadcrumb entry, which is
                // now this card, and so requests the same file list a second time.
                bind.root.setOnClickListener {
                    tabBind.pvDetail.children.forEach { it.visibility = View.GONE }
                    tabBind.preOption.children.forEach { it.visibility = View.GONE }
                    if (data.action_type == "file") {
                        pathAdapter.forwardTest(data)
                        Resource.getFileList(data.card_id.toString(), data.file_type, data.path, data.download_able)
                        flushList()
                        currPath = data.path
                    }
                }
            }

            fun bindOssFile(data: OssFile) {
                // Both an empty thumb and "--" mean there is no thumbnail, and the type icon from
                // icon() is shown instead.
                if (data.thumb != "" && data.thumb != "--") {
                    Glide.with(bind.root.context)
                        .load(data.thumb)
                        .placeholder(R.mipmap.ic_file_unknow) // 占位图
                        .error(R.mipmap.ic_file_unknow) // 错误时的图标
                        .override(400, 400) // 设置图片的固定宽高
                        .fitCenter() // 设置 fitCenter 缩放类型，保持比例并居中显示
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(bind.itemIcon)
                } else {
                    bind.itemIcon.setImageResource(data.icon())
                }
                // A trailing slash is dropped for display, so a folder name such as "docs/" shows
                // as "docs".
                bind.itemText.text = data.name.removeSuffix("/")
                bind.itemText.setSelected(true)
                bind.itemDelete.visibility = View.GONE
                // Highlights the row whose path matches the file currently in the preview pane.
                bind.root.setSelected(preViewPath?.path == data.path)
                if (data.update_time != "--") {
                    bind.itemModifyTime.text = data.localTime()
                } else {
                    bind.itemModifyTime.text = "-"
                }

                // A size is shown only for non-directories that have a file_size that is neither
                // null, empty nor "--".
                if (!data.file_size.isNullOrEmpty() && data.file_size != "--" && data.type != "directory") {
                    bind.itemSize.text = data.size()
                } else {
                    bind.itemSize.text = "-"
                }
                // The status column has three cases: directories show "-" and no download button;
                // any non-null status other than Downloaded, None or Downloading shows the
                // uploading text and hides both buttons; all other cases get a status text and a
                // visible download button.
                if (data.type == "directory") {
                    bind.itemDownload.visibility = View.GONE
                    bind.itemStatus.text = "-"
                } else if (data.file_status != null && data.file_status != FileStatus.Downloaded && data.file_status != FileStatus.None && data.file_status != FileStatus.Downloading) {
                    bind.itemDownload.visibility = View.GONE
                    bind.itemDelete.visibility = View.GONE
                    bind.itemStatus.text = LangKit.getString("cloud_file_status_uploading")
                } else {
                    if (data.file_status == FileStatus.Downloaded) {
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_downloaded")
                    } else if (data.file_status == FileStatus.Downloading) {
                        // During a download the status shows the process value as a percentage,
                        // for example 42 shows "42%".
                        bind.itemStatus.text = "${data.process}%"
                    } else {
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_normal")
                    }
                    bind.itemDownload.visibility = View.VISIBLE
                    bind.itemDownload.setOnClickListener {
// 步骤1: 检查文件状态并决定是否执行下载操作
                        if ((data.file_status == FileStatus.Downloaded && FileUtils.isFileExists(data.localpath)) || (data.file_status == FileStatus.Downloading)) {
                            // 文件已下载，不进行重复下载
                            return@setOnClickListener
                        }
                        // The file is marked Downloading before the request starts, so further
                        // clicks return at the check above while the transfer runs.
                        data.file_status = FileStatus.Downloading
                        LogUtils.w("修复问题", "跑这里")
                        // Downloads go into a Resource folder under external storage, which is
                        // created if it is missing.
                        val downloadDirectory = PathUtils.getExternalStoragePath() + "/Resource"
                        val directory = File(downloadDirectory)
                        if (!directory.exists()) {
                            directory.mkdirs()  // 创建目录
                        }
                        // Picks a name that does not exist yet, so an earlier download with the
                        // same name is not overwritten.
                        val file = generateUniqueFilePath(downloadDirectory, data.name)

                        // 步骤3: 创建下载请求
                        val client = OkHttpClient()
                        val request = Request.Builder().url(data.down_url).build()
                        LogUtils.w("开始下载文件", data.down_url)
                        // OkHttp runs enqueue callbacks on a background thread, which is why every
                        // adapter refresh below is posted through ThreadUtils.runOnUiThread.
                        client.newCall(request).enqueue(object : Callback {
                            override fun onFailure(call: Call, e: IOException) {
                                LogUtils.e(request.url, e)
                                // On failure the status goes back to None and the partly written
                                // file is deleted, so the row offers the download again.
                                data.file_status = FileStatus.None
                                FileUtils.delete(file)
                                ThreadUtils.runOnUiThread { notifyDataSetChanged() }
                            }

                            override fun onResponse(call: Call, response: Response) {
                                val body = response.body
                                // A non-2xx response or a missing body goes through onFailure, so
                                // it gets the same cleanup as a network error.
                                if (!response.isSuccessful || body == null) {
                                    onFailure(call, IOException("HTTP ${response.code}"))
                                    return
                                }
                                // Streams the body straight into the target file; a false return
                                // from writeFileFromIS is treated as a failure.
                                if (!FileIOUtils.writeFileFromIS(file, body.byteStream())) {
                                    onFailure(call, IOException("write failed"))
                                    return
                                }
                                // The generated path becomes localpath, so later clicks find the
                                // copy through FileUtils.isFileExists.
                                data.localpath = file
                                data.file_status = FileStatus.Downloaded
                                ThreadUtils.runOnUiThread { notifyDataSetChanged() }
                            }
                        })
                    }
                }
                bind.root.setOnClickListener {
                    tabBind.pvDetail.children.forEach { it.visibility = View.GONE }
                    tabBind.preOption.children.forEach { it.visibility = View.GONE }
                    // For a directory, the breadcrumb changes only when the target differs from
                    // currPath and no refresh is running. "top" or ".." pops an entry; anything
                    // else is pushed.
                    if (data.type == "directory") {
                        if (currPath != data.path) {
                            if (!tabBind.swipeLayout.isRefreshing) {
                                if (data.file_type == "top" || data.name == "..") {
                                    pathAdapter.back()
                                } else {
                                    pathAdapter.forwardTest(data)
                                }
                            }
                        }

                        // The folder's list is requested, and flushList then requests the list of
                        // whatever is now the last breadcrumb entry.
                        Resource.getFileList(data.card_id.toString(), data.file_type, data.path, data.download_able)
                        flushList()
                        currPath = data.path
                        return@setOnClickListener
                    }
                    // For a file, the preview pane is filled from the item's own fields before any
                    // download happens.
                    tabBind.pvDetail.children.forEach { it.visibility = View.VISIBLE }
                    tabBind.pvTitle.setVisibility(View.VISIBLE)

                    tabBind.pvTitle.text = data.name.removeSuffix("/")
                    tabBind.pvTitle.setSelected(true)
                    if (data.update_time != "--") {
                        tabBind.pvModifyTime.text = String.format(LangKit.getString("pre_modify_time"), data.localTime())
                    } else {
                        tabBind.pvModifyTime.text = "-"
                    }
                    // A size() value of "--" is shown as "-"; otherwise it is formatted through
                    // the pre_size string.
                    if (data.size() != "--") {
                        tabBind.pvSize.text = String.format(LangKit.getString("pre_size"), data.size())
                    } else {
                        tabBind.pvSize.text = "-"
                    }
                    // Resolution and duration are not available here, so those preview rows are
                    // hidden.
                    tabBind.pvResolution.setVisibility(View.GONE)
                    tabBind.pvType.text = String.format(LangKit.getString("pre_type"), data.type())
                    tabBind.pvDuration.setVisibility(View.GONE)
                    tabBind.pvImage.setImageResource(data.icon())
                    LogUtils.a("文件类型", data.type())
                    if (data.type() == "Image") {
                        // Clearing pvImage first stops an earlier pending Glide request from
                        // putting an old image into the pane after the new one.
                        Glide.with(tabBind.root.context).clear(tabBind.pvImage)
                        // 在加载新图片之前，通过 clear() 清除之前的状态

                        Glide.with(tabBind.root.context)
                            .load(data.url)
                            .placeholder(R.mipmap.ic_file_image) // 占位图
                            .error(R.mipmap.ic_file_image)               // 错误时的图标
                            .override(400, 400)                  // 设置图片的固定宽高
                            .fitCenter()                       // 设置 fitCenter 缩放类型，保持比例并居中显示
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(tabBind.pvImage)
                    } else if (data.type() == "Video") {
                        // Video items use the same Glide load of data.url into pvImage as images,
                        // with the image icon as placeholder and fallback.
                        Glide.with(tabBind.root.context)
                            .load(data.url)
                            .placeholder(R.mipmap.ic_file_image) // 占位图
                            .error(R.mipmap.ic_file_image)               // 错误时的图标
                            .override(400, 400)                  // 设置图片的固定宽高
                            .fitCenter()                       // 设置 fitCenter 缩放类型，保持比例并居中显示
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(tabBind.pvImage)
                    }
                    // A second click on the file already in the preview opens its local copy. This
                    // check has to run before preViewPath is reassigned below.
                    if (preViewPath == data && data.file_status == FileStatus.Downloaded && FileUtils.isFileExists(data.localpath)) {
                        File(data.localpath).open()
                    }
                    // The old selection's index is taken before reassigning preViewPath, so both
                    // the old row and the new row are redrawn and the highlight moves.
                    // indexOf<Any?> is needed because datas holds the generic T.
                    val idx = datas.indexOf<Any?>(preViewPath)
                    preViewPath = data
                    LogUtils.w(preViewPath)
                    if (idx != -1) {
                        notifyItemChanged(idx)
                    }
                    notifyItemChanged(datas.indexOf<Any?>(data))
                    // Files that are not downloaded get extension-based buttons from downloadPre.
                    // A downloaded file with an existing copy gets preOption on that copy. A
                    // downloaded file whose copy is gone is reset to None and treated as not
                    // downloaded.
                    if (data.file_status != FileStatus.Downloaded && data.file_status != FileStatus.Downloaded) {
                        downloadPre(data)
                    } else {
                        if (FileUtils.isFileExists(data.localpath)) {
                            preOption(File(data.localpath))
                        } else {
                            data.file_status = FileStatus.None
                            downloadPre(data)
                        }
                    }

                }
                // Tags the row view with the item's path.
                bind.root.tag = data.path
            }
        }
    }

    /**
     * Shows the option buttons that fit a local file: online preview when isOnlineSupport accepts
     * it, and import into another app when isAllSupport does. Each button gets its click handler
     * here.
     */
    private fun preOption(file: File) {
        val isOnlineSupport = OnlinePreviewType.isOnlineSupport(file)
        if (isOnlineSupport) {
            tabBind.poOnlinePv.visibility = View.VISIBLE
            tabBind.poOnlinePv.setOnClickListener {
                // Files larger than 100 * 1024 * 1024 = 104857600 bytes are refused with a toast
                // before any dialog is shown.
                if (file.length() > 100 * 1024 * 1024 ) {
                    ToastUtils.showShort("File size too large")
                    return@setOnClickListener
                }

                val loading = RoundProgressDialog(ActivityUtils.getTopActivity()).setText(LangKit.getString("cloud_file_status_uploading"))
                loading.show()

                // When previewProcessFun returns true, that call has handled the preview itself,
                // so this handler stops there.
                if (previewProcessFun(file, loading)) return@setOnClickListener
                // A cached entry from OPCacheUtils is opened directly. Otherwise the file is
                // uploaded through OssShareManager.createUpload, and the returned url is opened.
                // Either result is wrapped by GetPreviewUrl(...).getToBase64() and shown in a
                // WebViewHelper on the top activity.
                val localPathCF = OPCacheUtils.isInOPCache(file.path)
                if (localPathCF != null) {
                    loading.dismiss()
                    val topActivity = ActivityUtils.getTopActivity()
                    var helper = WebViewHelper(topActivity)
                    helper.openUrl(GetPreviewUrl(localPathCF).getToBase64())
                } else {
                    // Both upload callbacks dismiss the loading dialog on the main thread; only
                    // the success callback opens the web view.
                    OssShareManager.createUpload(
                        path = file.path, successCall = { url ->
                            ThreadUtils.runOnUiThread {
                                LogUtils.i(file.path, url)
                                loading.dismiss()
                                WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(url).getToBase64())
                            }
                        }, errorCall = {
                            ThreadUtils.runOnUiThread { loading.dismiss() }
                        }
                    )
                }
            }
        }
        val isAllSupport = OnlinePreviewType.isAllSupport(file)
        if (isAllSupport) {
            tabBind.poInsertUm.visibility = View.VISIBLE
            tabBind.poInsertUm.setOnClickListener {

                LogUtils.w("修复问题", file)
                // Import is possible only if the app named by PackName.umind is installed;
                // otherwise a toast is shown.
                val isUmindInstall = AppUtils.isAppInstalled(PackName.umind)

                if (isUmindInstall) {
                    // An explicit launcher intent with FLAG_ACTIVITY_NEW_TASK carries the local
                    // path and its cache lookup as extras. The activity is started before
                    // AppUtils.exitApp closes this app.
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.component = ComponentName(
                        PackName.umind, "com.dazzle.whiteboard.ui.UMindMainActivity"
                    )
                    val bundle = Bundle()
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    bundle.putString("insert_online_support_file", file.path)
                    bundle.putString(
                        "insert_online_support_file_cache",
                        OPCacheUtils.isInOPCache(file.path)
                    )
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
     * Downloads a file behind the shared Manager.progressDialog. When the transfer finishes and
     * isPreView or isImportUm was set by a downloadPre button, it continues into preOption.
     */
    private fun downloadfile(data: OssFile) {
        // Returns at once if a local copy already exists. A Downloaded status whose file has since
        // been deleted is downloaded again.
        if ((data.file_status == FileStatus.Downloaded && FileUtils.isFileExists(data.localpath))) {
            return
        }
        data.file_status = FileStatus.None
        val downloadDirectory = PathUtils.getExternalStoragePath() + "/Resource"
        val directory = File(downloadDirectory)
        if (!directory.exists()) {
            directory.mkdirs()  // 创建目录
        }
        val file = generateUniqueFilePath(downloadDirectory, data.name)
        val client = OkHttpClient()
        val request = Request.Builder().url(data.down_url).build()
        LogUtils.w("开始下载文件", data.down_url)
        // 已有进度框在显示时不再重复创建，但仍继续下载
        if (Manager.progressDialog == null || Manager.progressDialog?.isShowing == false) {
            // The dialog is built on the application context, so it uses the
            // TYPE_APPLICATION_OVERLAY window type. On Android that window type needs the overlay
            // permission to be shown.
            Manager.progressDialog = ProgressCycleDialog(Utils.getApp()).apply {
                window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                show()
                // Cancelling the dialog does not stop the HTTP call. It deletes the target path
                // and clears isPreView, so completion does not open the preview options for that
                // flag.
                setOnCancelListener {
                    FileUtils.delete(file)
                    isPreView = false
                }
            }
            Manager.progressDialog?.setText(LangKit.getString("cloud_file_status_downloading"))
        }
        client.newCall(request).enqueue(object : Callback {
            // On failure the status goes back to None, the partial file is deleted, the shared
            // dialog is dismissed and the list is redrawn.
            override fun onFailure(call: Call, e: IOException) {
                LogUtils.e(request.url, e)
                data.file_status = FileStatus.None
                FileUtils.delete(file)
                ThreadUtils.runOnUiThread {
                    Manager.progressDialog?.dismiss()
                    fileAdapter.notifyDataSetChanged()
                }
            }

            // Non-2xx responses, a missing body and write errors all go through onFailure for the
            // same cleanup.
            override fun onResponse(call: Call, response: Response) {
                val body = response.body
                if (!response.isSuccessful || body == null) {
                    onFailure(call, IOException("HTTP ${response.code}"))
                    return
                }
                if (!FileIOUtils.writeFileFromIS(file, body.byteStream())) {
                    onFailure(call, IOException("write failed"))
                    return
                }
                data.localpath = file
                data.file_status = FileStatus.Downloaded
                ThreadUtils.runOnUiThread {
                    Manager.progressDialog?.dismiss()
                    fileAdapter.notifyDataSetChanged()
                    // The flags record which button started the download, so the user gets the
                    // option buttons for the new local file without clicking again.
                    if (isPreView || isImportUm) {
                        preOption(File(file))
                    }
                }
            }
        })
    }

    /**
     * Chooses buttons from the remote file name's extension before any download. For example,
     * "report.final.pdf" gives "pdf". A name without a dot gives an empty extension, and the
     * method returns without showing buttons.
     */
    private fun downloadPre(file: OssFile) {
        val extension = file.name.substringAfterLast('.', "")
        if (extension.isNotEmpty()) {
            if (OnlinePreviewType.isExtenOnlineSupport(extension)) {
                tabBind.poOnlinePv.visibility = View.VISIBLE
                tabBind.poOnlinePv.setOnClickListener {
                    // Items with open_type "web_view" are opened from down_url without
                    // downloading. An "html" extension is opened as is, and other types go through
                    // the GetPreviewUrl wrapper.
                    if (file.open_type == "web_view") {
                        if (file.extension == "html") {
                            val topActivity = ActivityUtils.getTopActivity()
                            val helper = WebViewHelper(topActivity)
                            helper.openUrl(file.down_url)
                        } else {
                            val topActivity = ActivityUtils.getTopActivity()
                            val helper = WebViewHelper(topActivity)
                            helper.openUrl(GetPreviewUrl(file.down_url).getToBase64())
                        }

                    } else {
                        // For a downloaded file, the preview follows the same path as preOption:
                        // use the cached url if OPCacheUtils has one, otherwise upload the file
                        // and open the returned url.
                        if (file.file_status == FileStatus.Downloaded) {
                            // When the status says Downloaded but the copy is gone, this handler
                            // only sets the flags and returns, without starting a download.
                            if (!FileUtils.isFileExists(file.localpath)) {
                                isPreView = true
                                isImportUm = false
                                return@setOnClickListener
                            }
                            val loading = RoundProgressDialog(ActivityUtils.getTopActivity()).setText(LangKit.getString("cloud_file_status_uploading"))
                            loading.show()
                            val localPathCF = OPCacheUtils.isInOPCache(file.localpath)
                            if (localPathCF != null) {
                                loading.dismiss()
                                val topActivity = ActivityUtils.getTopActivity()
                                var helper = WebViewHelper(topActivity)
                                helper.openUrl(GetPreviewUrl(localPathCF).getToBase64())
                            } else {
                                OssShareManager.createUpload(
                                    path = file.localpath, successCall = { url ->
                                        ThreadUtils.runOnUiThread {
                                            LogUtils.i(file.localpath, url)
                                            loading.dismiss()
                                            WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(url).getToBase64())
                                        }
                                    }, errorCall = {
                                        ThreadUtils.runOnUiThread { loading.dismiss() }
                                    }
                                )
                            }
                            return@setOnClickListener
                        } else {
                            // Not yet downloaded: the flags make downloadfile call preOption when
                            // it finishes, and the user presses the button again there.
                            isPreView = true
                            isImportUm = false
                            downloadfile(file)
                        }
                    }
                }
            }
            // The import button follows the same pattern. A downloaded copy is handed to the other
            // app at once; otherwise downloadfile runs with isImportUm set, so preOption appears
            // afterwards.
            if (OnlinePreviewType.isAllExtenSupport(extension)) {
                tabBind.poInsertUm.visibility = View.VISIBLE
                tabBind.poInsertUm.setOnClickListener {
                    LogUtils.w("修复问题", file)
                    // 判断是否下载过
                    if (file.file_status == FileStatus.Downloaded) {
                        if (!FileUtils.isFileExists(file.localpath)) {
                            isImportUm = true
                            isPreView = false
                            return@setOnClickListener
                        }
                        if (AppUtils.isAppInstalled(PackName.umind)) {
                            val intent = Intent(Intent.ACTION_MAIN)
                            intent.component = ComponentName(
                                PackName.umind, "com.dazzle.whiteboard.ui.UMindMainActivity"
                            )
                            val bundle = Bundle()
                            intent.addCategory(Intent.CATEGORY_LAUNCHER)
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            bundle.putString("insert_online_support_file", file.localpath)
                            bundle.putString(
                                "insert_online_support_file_cache",
                                OPCacheUtils.isInOPCache(file.localpath)
                            )
                            intent.putExtras(bundle)
                            ActivityUtils.startActivity(intent)
                            AppUtils.exitApp()
                        } else {
                            // When the app is missing, both the localized toast and a fixed
                            // English toast are shown.
                            toastByLangKit("option_umind_not_install")
                            ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.")
                        }
                    } else {
                        isImportUm = true
                        isPreView = false
                        downloadfile(file)
                    }
                }
            }
        } else return
    }

    /**
     * Builds a free path in downloadDirectory. File(fileName).name strips any directory part of
     * the name. If "a.txt" and "a(1).txt" both exist, the loop returns "a(2).txt";
     * "archive.tar.gz" becomes "archive.tar(1).gz", and "readme" becomes "readme(1)".
     */
    private fun generateUniqueFilePath(downloadDirectory: String, fileName: String): String {
        val entryName = File(fileName).name
        var directoryPath = downloadDirectory + File.separator
        var filePath = directoryPath + entryName
        var baseName = entryName
        var extension = entryName.substringAfterLast(".", "")

        // 如果文件没有扩展名
        if (entryName.substringBeforeLast(".") == entryName) {
            extension = ""  // 空字符串用于追加的始终一致
        }

        var count = 1
        // 如果文件已存在，则循环生成新文件名
        while (File(filePath).exists()) {
            baseName = entryName.substringBeforeLast(".")
            val newFileName = "$baseName($count)" + if (extension.isNotEmpty()) ".$extension" else ""
            filePath = directoryPath + newFileName
            count++
        }
        return filePath
    }

    fun showDialog(gravity: Int) {
        // The login dialog is built on the application context with an overlay window type. When
        // it is dismissed, the card list and the breadcrumb's current list are both reloaded, so a
        // new login shows up.
        val dialog = ResourceLoginDialog(Utils.getApp())
        dialog.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        dialog.window!!.setAttributes(dialog.window!!.attributes)
        dialog.setOnDismissListener {
            Resource.getCardList()
            flushList()
        }
        dialog.show()
    }

    /**
     * Breadcrumb bar adapter that reads pathListTest directly; every change to that list is
     * followed by notifyDataSetChanged.
     */
    inner class PathAdapter : RecyclerView.Adapter<PathAdapter.ItemHolder>() {
        /**
         * Pushes an entry, scrolls to the new last index and redraws the bar.
         */
        fun forwardTest(data: Any) {
            pathListTest.add(data)
            tabBind.listPath.smoothScrollToPosition(pathListTest.size - 1)
            notifyDataSetChanged()
        }
        /**
         * With two or more entries, it reads the second-to-last entry before removing the last
         * one, then loads that entry's list by type. For example, [root, card, folder] becomes
         * [root, card] and loads the card's files. With one entry left, it only reloads the cards.
         */
        fun back() {
            if (pathListTest.size >= 2) {
                val data = pathListTest[(pathListTest.size - 2)]
                pathListTest.removeAt(pathListTest.size - 1)
                if (data is OssCard) {
                    Resource.getFileList(data.card_id.toString(), data.file_type, data.path, data.download_able)
                }
                if (data is OssFile) {
                    Resource.getFileList(data.card_id.toString(), data.file_type, data.path, data.download_able)
                }
                if (data is String) {
                    Resource.getCardList()
                }
            } else {
                Resource.getCardList()
            }
            notifyDataSetChanged()
        }
        // 从以 / 结尾的路径中提取最后一个片段
        fun extractLastSegmentWithSlash(path: String): String {
            val segments = path.split('/')
            if (segments.size < 2) return ""
            return segments[segments.size - 2]
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            return ItemHolder(ItemSubPathBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        override fun getItemCount(): Int {
            return pathListTest.size
        }

        /**
         * Each position binds the breadcrumb entry at the same index of pathListTest.
         */
        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val data = pathListTest[position]
            holder.bind(data)
        }

        inner class ItemHolder(private val binding: ItemSubPathBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind(path: Any) {
                // Every entry type shows its cursor mark unless its path equals currPath. A click
                // truncates the stack after the first entry equal to it. For example, clicking the
                // card in [root, card, f1, f2] leaves [root, card], and that entry's list is
                // loaded.
                if (path is OssFile) {
                    binding.tvName.setText(path.name)
                    binding.tvName.setSelected(true)
                    binding.cursor.visibility = if (currPath != path.path) View.VISIBLE else View.GONE
                    binding.root.setOnClickListener {

                        val index = pathListTest.indexOf(path)
                        pathListTest.subList(index + 1, pathListTest.size).clear()
                        currPath = path.path
                        Resource.getFileList(path.card_id.toString(), path.file_type, path.path, path.download_able)
                        notifyDataSetChanged()
                    }
                }
                if (path is OssCard) {
                    binding.tvName.setText(path.title)
                    binding.tvName.setSelected(true)
                    binding.cursor.visibility = if (currPath != path.path) View.VISIBLE else View.GONE
                    binding.root.setOnClickListener {
                        val index = pathListTest.indexOf(path)
                        pathListTest.subList(index + 1, pathListTest.size).clear()
                        currPath = path.path
                        Resource.getFileList(path.card_id.toString(), path.file_type, path.path, path.download_able)
                        notifyDataSetChanged()
                    }
                }
                // The root String entry reloads the card list instead of a file list, and sets
                // currPath to the label itself.
                if (path is String) {
                    binding.tvName.setText(path)
                    binding.tvName.setSelected(true)
                    binding.cursor.visibility = if (currPath == path) View.GONE else View.VISIBLE
                    binding.root.setOnClickListener {
                        val index = pathListTest.indexOf(path)
                        pathListTest.subList(index + 1, pathListTest.size).clear()
                        currPath = path
                        Resource.getCardList()
                        notifyDataSetChanged()
                    }
                }
            }
        }
    }
}
