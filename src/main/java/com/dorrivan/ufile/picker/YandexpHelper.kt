/*
 * Drives the Yandex Disk tab of the file picker. It wires the tab's views to a YandexUtil,
 * receives that utility's query, transfer, delete and login callbacks, and turns them into list,
 * path-bar and preview-panel updates. Listings reach the screen through YandexDriveViewModel:
 * flushCurrDir and the callbacks publish file lists and the root folder there, and the two
 * observers installed in init feed ItemAdapter and PathAdapter. currPath, rootPath and currentFile
 * are shared by both adapters and the callbacks: currPath picks the folder flushCurrDir reloads,
 * and currentFile marks the selected row. init must run before the other members, since it sets
 * the lateinit fields they read.
 */
package com.dorrivan.ufile.picker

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
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.children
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
import com.dorrivan.ufile.databinding.ItemCardYandexBinding
import com.dorrivan.ufile.databinding.ItemSubPathBinding
import com.dorrivan.ufile.databinding.TabYandexBinding
import com.dorrivan.ufile.dialog.CloudImportDialog
import com.dorrivan.ufile.dialog.ConfirmDialog
import com.dorrivan.ufile.dialog.RoundProgressDialog
import com.dorrivan.ufile.icon
import com.dorrivan.ufile.oss.OssShareManager
import com.dorrivan.ufile.open
import com.dorrivan.ufile.toastByLangKit
import com.dorrivan.ufile.type
import com.dorrivan.ufile.utils.CloudManager
import com.dorrivan.ufile.utils.FileInfo
import com.dorrivan.ufile.utils.GetPreviewUrl
import com.dorrivan.ufile.utils.OPCacheUtils
import com.dorrivan.ufile.utils.OnlinePreviewType
import com.dorrivan.ufile.utils.PackName
import com.dorrivan.ufile.utils.WebViewHelper
import com.dorrivan.ufile.utils.YandexFile
import com.dorrivan.ufile.utils.YandexFileStatus
import com.dorrivan.ufile.utils.YandexFileStatus.DeleteCompleted
import com.dorrivan.ufile.utils.YandexFileStatus.DeleteFailed
import com.dorrivan.ufile.utils.YandexFileStatus.Deleting
import com.dorrivan.ufile.utils.YandexFileStatus.DownloadCompleted
import com.dorrivan.ufile.utils.YandexFileStatus.DownloadFailed
import com.dorrivan.ufile.utils.YandexFileStatus.Downloading
import com.dorrivan.ufile.utils.YandexFileStatus.Normal
import com.dorrivan.ufile.utils.YandexFileStatus.UploadCompleted
import com.dorrivan.ufile.utils.YandexFileStatus.UploadFailed
import com.dorrivan.ufile.utils.YandexFileStatus.Uploading
import com.dorrivan.ufile.utils.YandexUtil
import com.dorrivan.ufile.utils.previewProcessFun
import com.dorrivan.ufile.vm.YandexDriveViewModel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Implements YandexUtil's file and login listener interfaces; the override methods below turn the
 * results of queries, uploads, downloads, deletes and logins started through yandexUtil into
 * toasts, list refreshes and preview actions.
 */
class YandexpHelper : YandexUtil.YandexFileListener, YandexUtil.YandexLoginListener {
    /**
     * Counts calls to tabNeedRefresh, so only the very first call can trigger the initial load.
     */
    private var thisTabClickCount = 0
    /**
     * Label shown for the first path-bar entry in place of the root folder's own name.
     */
    lateinit var volumeName: String
    lateinit var tabBind: TabYandexBinding
    private lateinit var lifecycleScope: LifecycleCoroutineScope
    lateinit var yandexUtil: YandexUtil
    private lateinit var yDriveVM: YandexDriveViewModel
    /**
     * Rows of the folder in currPath, fed by the fileList observer set in init and directly by
     * onQuerySuccess.
     */
    val adapter = ItemAdapter();
    /**
     * Breadcrumb of folders from the root down to the one being listed; back() and path-bar taps
     * trim it.
     */
    private val pathAdapter = PathAdapter();
    /**
     * Row selected in the file list, compared by id; tapping the selected completed download again
     * opens it instead of reselecting.
     */
    private var currentFile: YandexFile? = null

    /**
     * Start folder with path disk:/ and every other FileInfo field at its default; each value
     * published on the rootFolder LiveData replaces it.
     */
    private var rootPath: YandexFile = YandexFile(
        info = FileInfo(
            path = "disk:/",
        )
    );

    /**
     * Folder that a non-root flushCurrDir lists; when it is null, no folder query is sent.
     */
    @JvmField
    var currPath: YandexFile? = null;

    /**
     * Returns true at most once per instance: on the first call, and only if the token is
     * non-empty at that moment. Example: token empty on call 1 gives false with count 1; once the
     * token is set, call 2 still gives false because the count is 2.
     */
    private fun tabNeedRefresh(): Boolean {
        thisTabClickCount++;
        if (CloudManager.yandexToken.isNotEmpty() && thisTabClickCount == 1) {
            return true;

        }
        return false;
    }


    /**
     * Always refreshes the picker menu through PickerManager.flushMenu when it is set, then, if
     * tabNeedRefresh allows it, shows the stored profile and lists the root.
     */
    fun flush() {
        PickerManager.flushMenu?.invoke()

        if (tabNeedRefresh()) {
            updateUserProfile()
            flushRoot()
        }
    }

    /**
     * Starts the root query, then resets currPath at once. The listing arrives later through
     * onQuerySuccess, and the rootFolder observer also resets currPath when the new root is
     * published.
     */
    private fun flushRoot() {
        flushCurrDir(target = "root");
        LogUtils.w("修复问题", rootPath, currPath)
        currPath = rootPath;
    }

    /**
     * Reloads a listing. Without a stored user name it toasts, publishes an empty list and stops.
     * With target "root" it queries the root and publishes a fresh disk:/ folder; otherwise it
     * queries currPath's path. Results come back asynchronously in onQuerySuccess or onQueryFail,
     * and both of those stop the refresh spinner.
     */
    private fun flushCurrDir(target: String = "") {
        LogUtils.w("修复问题", CloudManager.yandexIsLogin.isNullOrEmpty());
        if (CloudManager.yandexIsLogin.isNullOrEmpty()) {
            toastByLangKit("cloud_login_first")
            LogUtils.d("请先登录")
            // The fileList observer turns this empty list into an empty adapter, so rows from a
            // previous session do not stay visible.
            yDriveVM.updateFileList(emptyList());
            return;
        }
        PickerManager.flushMenu?.invoke()
        tabBind.swipeLayout.isRefreshing = true;
        if (target == "root") {
            yandexUtil.queryRoot();
            // Publishing the new root makes the rootFolder observer point rootPath and currPath at
            // it and collapse the path bar to a single entry.
            yDriveVM.updateRootFolder(YandexFile(
                info = FileInfo(
                    path = "disk:/",
                )
            ));
            return
        }

        // When currPath is null the spinner has been started but no query goes out.
        currPath?.info?.path?.let {
            yandexUtil.queryFilesFromDir(it);
        }
    }

    fun getCurrPath(): String {
        return "";
    }

    /**
     * True means the last path entry was popped and its parent is being reloaded. False means the
     * path bar was already at the root or had nothing left to show.
     */
    fun back(): Boolean = pathAdapter.back()

    /**
     * Must be called once before the other members: it fills the lateinit fields, sets the labels
     * and Yandex icon, attaches both adapters and installs every click, refresh and observer hook.
     * The observeForever observers are not removed here, so each extra call to init would add
     * another pair.
     */
    fun init(
        lifecycleScope: LifecycleCoroutineScope,
        tabBind: TabYandexBinding,
        name: String,
        yandexUtil: YandexUtil,
        yandexDriveViewModel: YandexDriveViewModel
    ) {
        this.lifecycleScope = lifecycleScope;
        this.tabBind = tabBind;
        this.volumeName = name;
        this.yandexUtil = yandexUtil;
        this.yDriveVM = yandexDriveViewModel;

        tabBind.storageIcon.setImageResource(R.mipmap.ic_yandex_disk);
        tabBind.upload.text = LangKit.getString("cloud_upload");
        tabBind.searchBox.hint = LangKit.getString("search");
        // The search box is disabled, so this tab offers no search input.
        tabBind.searchBox.isEnabled = false;

        tabBind.listFile.adapter = adapter;
        tabBind.listPath.adapter = pathAdapter;
        // Taps on the option bar and on the preview area only hide the keyboard through
        // PickerManager.
        tabBind.optionBar.setOnClickListener {
            PickerManager.hindKB();
        }
        tabBind.preview.setOnClickListener {
            PickerManager.hindKB();
        }
        // The storage icon jumps back to the root. flushRoot sets currPath to rootPath again after
        // starting the query, and the rootFolder observer then resets the path bar.
        tabBind.storageIcon.setOnClickListener {
            tabBind.swipeLayout.isRefreshing = true;
            currPath = rootPath;
            flushRoot();
        }
        // Pull-to-refresh reloads currPath, not the root.
        tabBind.swipeLayout.setOnRefreshListener {
            flushCurrDir()
        }
        // Each published list stops the spinner and replaces the rows; setData puts folders ahead
        // of files.
        yDriveVM.fileList.observeForever {
            tabBind.swipeLayout.isRefreshing = false
            adapter.setData(it)
        }
        // A new root resets navigation: rootPath and currPath both point to it and the path bar
        // holds only that entry.
        yDriveVM.rootFolder.observeForever {
            rootPath = it;
            currPath = it;
            pathAdapter.initData(listOf(it));
        }

        // Uploading is refused without a login. Otherwise the chosen local file goes into
        // currPath, or into the root when currPath is null. YandexUtil first requests an upload
        // URL, and onGetUploadUrlSuccess then sends the bytes.
        tabBind.upload.setOnClickListener {
            if (CloudManager.yandexIsLogin.isNullOrEmpty()) {
                toastByLangKit("cloud_login_first")
                LogUtils.d("请先登录")
                return@setOnClickListener;
            }

            CloudImportDialog(ActivityUtils.getTopActivity()).let {
                // The remote target is a new YandexFile that carries only the local file's name;
                // the local path travels alongside it for the transfer step.
                it.fConfirm = { filePath -> yandexUtil.getUploadUrl(YandexFile(FileInfo(name = File(filePath).name)), currPath ?: rootPath, filePath) };
                it.show();
            }
        }
        // A second login is blocked while a user name is stored, and the toast shows that name.
        tabBind.login.setOnClickListener {
            if (!CloudManager.yandexIsLogin.isNullOrEmpty()) {
                toastByLangKit("cloud_login_as", CloudManager.yandexIsLogin)
                return@setOnClickListener;
            }
            yandexUtil.login();
        }
        // Logging out needs a stored user name; the result arrives in onLogoutSuccess or
        // onLogoutFail.
        tabBind.logout.setOnClickListener {
            if (CloudManager.yandexIsLogin.isNullOrEmpty()) {
                toastByLangKit("cloud_login_first")
                LogUtils.d("请先登录")
                return@setOnClickListener;
            }
            yandexUtil.logout();

        }
        // Preview details and preview options start hidden; a row tap shows the ones that apply.
        tabBind.pvDetail.children.forEach { it.visibility = View.GONE }
        tabBind.preOption.children.forEach { it.visibility = View.GONE }
    }

    /**
     * Shows the user name and photo kept in CloudManager, without fetching anything. Decoding runs
     * on the calling thread, and the view writes are posted to the main dispatcher. With no stored
     * user name it returns before touching the views.
     */
    private fun updateUserProfile() {
        val isLogin = CloudManager.yandexIsLogin;
        if (isLogin.isNullOrEmpty()) {
            return;
        }
        CoroutineScope(Dispatchers.Main).launch {
            tabBind.username.text = isLogin;
        }

        val profileBase64 = CloudManager.yandexProfilePhoto;
        LogUtils.w("更新用户头像，头像大小：", profileBase64.length)
        if (profileBase64.isNotEmpty()) {
            try {
                // base64ToBitmap gives null for invalid Base64 or undecodable bytes, and in that
                // case the login icon is left as it is.
                val bitmap = base64ToBitmap(profileBase64)
                if (bitmap != null) {
                    CoroutineScope(Dispatchers.Main).launch {
                        tabBind.login.setImageBitmap(bitmap);
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace();
                LogUtils.w("更细用户头像失败", e);
            }
        }
    }

    /**
     * Replaces the first entry in list that has equal info or the same non-empty id, and returns
     * false. Returns true when nothing matches and leaves the list untouched, so the caller can
     * insert item. An item with an empty id can only match through equal info.
     */
    fun update(list: ArrayList<YandexFile>, item: YandexFile): Boolean {
        val gson = Gson();
        val oFile = list.find { it.info == item.info || (it.info.id.isNotEmpty() && it.info.id == item.info.id) };
        if (oFile != null) {

            LogUtils.d(
                "找到并更新->替换条目：${list.indexOf(item)}",
                "filename: ${oFile.info.name}",
                "fileID: ${oFile.info.id}",
                gson.toJson(item)
            )

            // The index is found by equality with oFile, so it is the position of the first
            // element equal to oFile.
            val index = list.indexOf(oFile)
            if (index != -1) { // 检查是否找到了
                list[index] = item // 替换指定位置上的对象
            }
            return false;
        }
        return true;
    }

    fun hideCursor() {
        tabBind.searchBox.clearFocus();
    }

    /**
     * Shows the current folder's entries as cards with icon, name, time, size, status and download
     * and delete buttons. Tapping a card either enters a folder or selects a file and fills the
     * preview panel; the transfer callbacks redraw single rows through getIndex and update.
     */
    inner class ItemAdapter : RecyclerView.Adapter<ItemAdapter.ItemHolder>() {

        /**
         * Backing list, rebuilt by setData with folders ahead of files; each group keeps its
         * incoming order, because filter preserves order.
         */
        private val fullDatas = arrayListOf<YandexFile>();
        /**
         * Rebuilds the rows from data, scrolls to the top and redraws every row. Example: [a.txt,
         * Photos, b.pdf, Docs] becomes [Photos, Docs, a.txt, b.pdf].
         */
        fun setData(data: List<YandexFile>) {
            fullDatas.clear();

            // 文件夹在前
            val dirs = data.filter { it.info.isDir }

            // 文件在后
            val files = data.filter { !it.info.isDir }

            // 将文件夹和文件添加到最终数据源中
            fullDatas.addAll(dirs)
            fullDatas.addAll(files)
            LogUtils.w("当前路径：$currPath");
            tabBind.listFile.smoothScrollToPosition(0);
            notifyDataSetChanged();
        }

        fun insertItem(item: YandexFile) {
            // A copy is required because setData clears fullDatas before reading its argument;
            // passing fullDatas itself would leave the list empty.
            val newList = fullDatas.toCollection(ArrayList());
            newList.let {
                // setData re-sorts after this, so a new file ends up first among the files but
                // after every folder.
                it.add(0, item)
                setData(it);
            }
        }

        /**
         * Position of item by equals, or -1 when it is absent; callers use this to redraw a single
         * row.
         */
        fun getIndex(item: YandexFile): Int {
            return fullDatas.indexOf(item);
        }


        /**
         * Holder for one file card; bind reinstalls every listener, so recycled holders act on the
         * item bound to them last.
         */
        inner class ItemHolder(private val bind: ItemCardYandexBinding) : RecyclerView.ViewHolder(bind.root) {

            /**
             * Fills the card from yFile. Listeners capture yFile, so a later status change on that
             * same object shows up the next time the row is redrawn.
             */
            fun bind(yFile: YandexFile) {
                bind.itemIcon.setImageResource(yFile.info.icon());
                bind.itemText.text = yFile.info.name;
                bind.itemText.isSelected = true;

                bind.itemCreateTime.text = yFile.localTime();
                // The highlight follows currentFile by id, so a refreshed copy of the selected
                // file stays highlighted.
                bind.root.isSelected = currentFile?.info?.id == yFile.info.id
                // Folders show "-" as their size and a dimmed, disabled download button.
                if (yFile.info.isDir) {
                    bind.itemSize.text = "-";
                    bind.itemDownload.alpha = 0.5F;
                    bind.itemDownload.isEnabled = false;
                } else {
                    val size = Formatter.formatFileSize(tabBind.root.context, yFile.info.size);
                    bind.itemSize.text = size;
                    bind.itemDownload.alpha = 1F;
                    bind.itemDownload.isEnabled = true;
                    bind.itemDownload.setOnClickListener {
                        // With a download URL already on the item, the transfer starts at once.
                        // Otherwise YandexUtil fetches the URL first, and onGetDownloadUrlSuccess
                        // routes the result to a plain download.
                        if (yFile.info.downloadUrl.isNotEmpty()) {
                            yandexUtil.downloadFilrByUrl(yFile)
                        } else {
                            yandexUtil.getDownloadUrl(yFile)
                        }
                    }
                }

                // Every status asks for confirmation, and confirming always calls deleteFile. Only
                // the message changes: it warns that an upload or download in progress will be
                // stopped.
                bind.itemDelete.setOnClickListener {
                    ConfirmDialog(ActivityUtils.getTopActivity())
                        .let {
                            it.fConfirm = { yandexUtil.deleteFile(yFile) };
                            when (yFile.status) {
                                Uploading -> it.cShow(
                                    LangKit.getString("cshow_title_tip"),
                                    LangKit.getString("cshow_msg_stop_upload"),
                                    LangKit.getString("confirm"),
                                    LangKit.getString("cancel")
                                )

                                Downloading -> it.cShow(
                                    LangKit.getString("cshow_title_tip"),
                                    LangKit.getString("cshow_msg_stop_download"),
                                    LangKit.getString("confirm"),
                                    LangKit.getString("cancel")
                                )

                                else -> it.cShow(
                                    LangKit.getString("cshow_title_tip"),
                                    LangKit.getString("cshow_msg_delete_confirm"),
                                    LangKit.getString("confirm"),
                                    LangKit.getString("cancel")
                                )
                            }
                        }
                }
                // Hides all preview details and options first, so only those that apply to the
                // tapped entry show again. A folder is entered. A file is selected and described
                // in the preview panel, with a thumbnail fetched for images and videos that have a
                // preview URL.
                bind.root.setOnClickListener {

                    tabBind.pvDetail.children.forEach { it.visibility = View.GONE }
                    tabBind.preOption.children.forEach { it.visibility = View.GONE }
                    tabBind.pvTitle.visibility = View.GONE;
                    // currPath must change before flushCurrDir so the query targets the tapped
                    // folder. forward adds the folder to the path bar unless an equal entry is
                    // already there.
                    if (yFile.info.isDir) {
                        currPath = yFile;
                        pathAdapter.forward(yFile);
                        flushCurrDir();
                        tabBind.swipeLayout.isRefreshing = true;
                    } else {
                        // Identity check against the enum constant. A completed download gets the
                        // full preview panel, and on a second tap it is opened.
                        if (yFile.status === DownloadCompleted) {

                            tabBind.pvDetail.children.forEach { it.visibility = View.VISIBLE }
                            tabBind.pvTitle.visibility = View.VISIBLE;
                            tabBind.pvTitle.text = yFile.info.name;
                            tabBind.pvTitle.isSelected = true;
                            // pre_modify_time and the other pre_ strings are format patterns that
                            // receive the formatted value.
                            tabBind.pvModifyTime.text = String.format(
                                LangKit.getString("pre_modify_time"),
                                yFile.modfiyTime()
                            );
                            val fileSizeStr = Formatter.formatFileSize(
                                tabBind.root.context,
                                yFile.info.fileSize
                            );
                            tabBind.pvSize.text =
                                String.format(LangKit.getString("pre_size"), fileSizeStr);
                            tabBind.pvResolution.visibility = View.GONE;
                            tabBind.pvType.text =
                                String.format(LangKit.getString("pre_type"), yFile.info.type());

                            tabBind.pvImage.setImageResource(yFile.info.icon());
                            // Image thumbnails come from the preview URL, sent with the OAuth
                            // token as the Authorization header, scaled to 400x400 px and cached
                            // on disk. The file-type icon stays as placeholder and error image.
                            if (yFile.info.mimeType.contains("image")) {
                                // Clearing first cancels any load still running for a previously
                                // tapped file, so its late result cannot replace this thumbnail.
                                Glide.with(tabBind.root.context).clear(tabBind.pvImage);
                                if (yFile.info.previewUrl.isNotEmpty()) {

                                    // The header has to travel inside the GlideUrl; loading the
                                    // bare URL string would send no token.
                                    val glideUrl =
                                        GlideUrl(
                                            yFile.info.previewUrl,
                                            LazyHeaders.Builder().addHeader(
                                                "Authorization",
                                                "OAuth " + yandexUtil.token
                                            ).build()
                                        );
                                    Glide.with(tabBind.root.context).load(glideUrl)
                                        .placeholder(R.mipmap.ic_file_image)
                                        .error(R.mipmap.ic_file_image)
                                        .override(400, 400)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .listener(previewLoadListener()).into(tabBind.pvImage);
                                } else {
                                    tabBind.pvImage.setImageResource(R.mipmap.ic_file_image);
                                }
                            }
                            // Same thumbnail logic as for images, with the video icon as fallback.
                            // Both checks run on their own, so a MIME type that contains both
                            // words is handled by both.
                            if (yFile.info.mimeType.contains("video")) {
                                LogUtils.w("修复问题", "123", yFile);
                                Glide.with(tabBind.root.context).clear(tabBind.pvImage);
                                if (yFile.info.previewUrl.isNotEmpty()) {

                                    val glideUrl =
                                        GlideUrl(
                                            yFile.info.previewUrl,
                                            LazyHeaders.Builder().addHeader(
                                                "Authorization",
                                                "OAuth " + yandexUtil.token
                                            ).build()
                                        );
                                    Glide.with(tabBind.root.context).load(glideUrl)
                                        .placeholder(R.mipmap.ic_file_video)
                                        .error(R.mipmap.ic_file_video)
                                        .override(400, 400)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .listener(previewLoadListener()).into(tabBind.pvImage);
                                } else {
                                    tabBind.pvImage.setImageResource(R.mipmap.ic_file_video);
                                }
                            }

                            LogUtils.w(
                                "修复问题",
                                currentFile?.info?.id,
                                yFile.info.id
                            );
                            // When a different file is picked, the old row (if still listed) and
                            // the new row are redrawn so only one is highlighted. Picking the
                            // already selected file opens it instead.
                            if (currentFile?.info?.id != yFile.info.id) {
                                LogUtils.w("修复问题", 123);
                                // With nothing selected yet, indexOf(null) gives -1, so only the
                                // new row is redrawn.
                                val i1 = fullDatas.indexOf(currentFile);
                                currentFile = yFile;
                                if (i1 != -1) {
                                    notifyItemChanged(i1);
                                }
                                notifyItemChanged(fullDatas.indexOf(currentFile));
                            } else {
                                yFile.open();
                            }
                            LogUtils.w("修复问题", FileUtils.isFileExists(yFile.localPath));
                            // If the downloaded copy is still on disk, the preview options are
                            // built from that file. Otherwise the status drops back to Normal, and
                            // DownLoadPre offers options that download the file again when they
                            // are used.
                            if (FileUtils.isFileExists(yFile.localPath)) {
                                val filPath = yFile.localPath;
                                preOption(File(filPath));
                            } else {
                                yFile.status = Normal;
                                DownLoadPre(yFile)
                            }
                        } else {
                            // Not a completed download: the row is selected and the same details
                            // are shown, with duration hidden. The options come from DownLoadPre,
                            // which decides by extension and downloads on demand.
                            if (currentFile?.info?.id != yFile.info.id) {
                                val i1 = fullDatas.indexOf(currentFile);
                                currentFile = yFile;
                                if (i1 != -1) {
                                    notifyItemChanged(i1);
                                }
                                notifyItemChanged(fullDatas.indexOf(currentFile));
                            }
                            tabBind.pvDetail.children.forEach { it.visibility = View.VISIBLE }
                            tabBind.pvTitle.visibility = View.VISIBLE;
                            tabBind.pvTitle.text = yFile.info.name;
                            tabBind.pvTitle.isSelected = true;
                            tabBind.pvModifyTime.text = String.format(
                                LangKit.getString("pre_modify_time"),
                                yFile.modfiyTime()
                            );
                            val fileSizeStr = Formatter.formatFileSize(
                                tabBind.root.context,
                                yFile.info.fileSize
                            );
                            tabBind.pvSize.text =
                                String.format(LangKit.getString("pre_size"), fileSizeStr);
                            tabBind.pvResolution.visibility = View.GONE;
                            tabBind.pvType.text =
                                String.format(LangKit.getString("pre_type"), yFile.info.type());
                            tabBind.pvDuration.visibility = View.GONE;
                            tabBind.pvImage.setImageResource(yFile.info.icon());
                            if (yFile.info.mimeType.contains("image")) {
                                Glide.with(tabBind.root.context).clear(tabBind.pvImage);
                                if (yFile.info.previewUrl.isNotEmpty()) {

                                    val glideUrl =
                                        GlideUrl(
                                            yFile.info.previewUrl,
                                            LazyHeaders.Builder().addHeader(
                                                "Authorization",
                                                "OAuth " + yandexUtil.token
                                            ).build()
                                        );
                                    Glide.with(tabBind.root.context).load(glideUrl)
                                        .placeholder(R.mipmap.ic_file_image)
                                        .error(R.mipmap.ic_file_image)
                                        .override(400, 400)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .listener(previewLoadListener()).into(tabBind.pvImage);
                                } else {
                                    tabBind.pvImage.setImageResource(R.mipmap.ic_file_image);
                                }
                            }
                            if (yFile.info.mimeType.contains("video")) {
                                Glide.with(tabBind.root.context).clear(tabBind.pvImage);
                                if (yFile.info.previewUrl.isNotEmpty()) {

                                    val glideUrl =
                                        GlideUrl(
                                            yFile.info.previewUrl,
                                            LazyHeaders.Builder().addHeader(
                                                "Authorization",
                                                "OAuth " + yandexUtil.token
                                            ).build()
                                        );
                                    Glide.with(tabBind.root.context).load(glideUrl)
                                        .placeholder(R.mipmap.ic_file_video)
                                        .error(R.mipmap.ic_file_video)
                                        .override(400, 400)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .listener(previewLoadListener()).into(tabBind.pvImage);
                                } else {
                                    tabBind.pvImage.setImageResource(R.mipmap.ic_file_video);
                                }
                            }
                            DownLoadPre(yFile)
                        }
                    }
                }
                // Status label per transfer state. While uploading, the label shows until progress
                // becomes non-zero and then switches to a percentage. Example: progress 0 gives
                // the uploading label, and 37 gives "37%".
                when (yFile.status) {
                    Normal -> bind.itemStatus.text =
                        LangKit.getString("cloud_file_status_normal");

                    Downloading -> bind.itemStatus.text = "${yFile.progress}%";
                    DownloadCompleted -> bind.itemStatus.text =
                        LangKit.getString("cloud_file_status_downloaded");

                    DownloadFailed -> bind.itemStatus.text =
                        LangKit.getString("cloud_file_status_down_failed");

                    Uploading -> {
                        bind.itemStatus.text =
                            if (yFile.progress == 0) LangKit.getString("cloud_file_status_uploading") else "${yFile.progress}%";
                    }

                    UploadCompleted -> bind.itemStatus.text =
                        LangKit.getString("cloud_file_status_uploaded");

                    UploadFailed -> bind.itemStatus.text =
                        LangKit.getString("cloud_file_status_upload_failed");

                    Deleting -> bind.itemStatus.text =
                        LangKit.getString("cloud_file_status_deleting");

                    DeleteCompleted -> bind.itemStatus.text =
                        LangKit.getString("cloud_file_status_deleted");

                    DeleteFailed -> bind.itemStatus.text =
                        LangKit.getString("cloud_file_status_delete_failed");

                    else -> {}
                }
            }
        }


        /**
         * Each row inflates its own ItemCardYandexBinding without attaching it to the parent;
         * RecyclerView attaches it.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            return ItemHolder(
                ItemCardYandexBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

        /**
         * Returns quietly for a position past the end of fullDatas. Rows alternate between two
         * backgrounds by even and odd position. D-pad right moves focus from the row to its
         * download button and consumes the key; every other key goes through.
         */
        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val item = fullDatas.getOrNull(position) ?: return
            holder.bind(item);
            holder.itemView.setBackgroundResource(if (position % 2 == 0) R.drawable.share_oss_item_s1 else R.drawable.share_oss_item_s2)
            holder.itemView.setOnKeyListener { view, i, keyEvent ->
                if (keyEvent.action == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    holder.itemView.findViewById<ImageView>(R.id.item_download).requestFocus();
                     true
                } else {
                    false
                }
            }
        }

        override fun getItemCount(): Int {
            return fullDatas.size;
        }

        /**
         * Merges one item into the list. If a matching entry was replaced, only that row is
         * redrawn. If none matched, the item is inserted, which re-sorts and redraws every row.
         */
        fun update(yFile: YandexFile) {
            var i = -1;
            if (!this@YandexpHelper.update(fullDatas, yFile)) {
                i = fullDatas.indexOfFirst {
                    it.info == yFile.info || (it.info.id.isNotEmpty() && it.info.id == yFile.info.id
                        ) };
                notifyItemChanged(i);
            } else {
                LogUtils.w("列表变动，刷新全局Item");
                insertItem(yFile);
            }
            // The index is looked up again here only for the log line.
            i = fullDatas.indexOfFirst {
                it.info == yFile.info || (it.info.id.isNotEmpty() && it.info.id == yFile.info.id
                        ) };
            LogUtils.d("oFile更新：下标：${i}", yFile.info.name, Gson().toJson(yFile))
        }
    }

    /**
     * Breadcrumb adapter. Index 0 is the root, labelled with volumeName, and the last entry is the
     * folder being listed. forward appends, back pops, and tapping an entry drops every entry
     * after it.
     */
    inner class PathAdapter : RecyclerView.Adapter<PathAdapter.ItemHolder>() {

        private val pathList = ArrayList<YandexFile>();

        /**
         * Replaces the whole breadcrumb; the rootFolder observer calls this with just the root.
         */
        fun initData(data: List<YandexFile>) {
            pathList.clear();
            pathList.addAll(data);
            notifyDataSetChanged();
        }

        /**
         * Ignores a folder that is already present by equals, so entering the same folder again
         * does not duplicate it.
         */
        fun forward(data: YandexFile) {
            if (pathList.contains(data)) return;
            pathList.add(data);

            tabBind.listPath.smoothScrollToPosition(pathList.lastIndex);
            notifyDataSetChanged();
        }


        /**
         * Pops the last entry unless it equals rootPath. If something remains, the new last entry
         * becomes currPath and is reloaded, and the method returns true. Example: [root, A, B]
         * becomes [root, A] and lists A; [root] or an empty list returns false and changes
         * nothing.
         */
        fun back(): Boolean {
            if (null == rootPath) {
                LogUtils.w("根目录为空，停止解析path节点")
                return false;
            }
            val curr = if (pathList.lastIndex >= 0 && pathList.lastIndex <= pathList.lastIndex)
                pathList[pathList.lastIndex]
            else rootPath;
            if (curr != rootPath) {
                LogUtils.w("移除了Path：" + pathList.removeLastOrNull())
                // Reached only when the popped entry was the only one, which means the list did
                // not start with rootPath.
                if (pathList.size <= 0) {
                    LogUtils.w("路径，列表长度为0")
                    return false;
                }
                currPath = pathList.last()
                flushCurrDir()
                notifyDataSetChanged()
                return true;
            }
            return false;
        }

        inner class ItemHolder(private val binding: ItemSubPathBinding) : RecyclerView.ViewHolder(binding.root) {

            /**
             * The first entry always shows volumeName, whatever folder it holds. The cursor is
             * visible on every entry whose id differs from currPath's id, and gone on the entry
             * with the same id.
             */
            fun bind(path: YandexFile, position: Int) {
                if (position == 0) {
                    binding.tvName.text = volumeName;
                } else {
                    binding.tvName.text = path.info.name;
                }
                binding.tvName.isSelected = true;
                binding.cursor.visibility = if (currPath?.info?.id != path.info.id) View.VISIBLE else View.GONE;
                // Tapping an entry moves currPath to it, drops every deeper entry and reloads.
                // Example: tapping A in [root, A, B, C] leaves [root, A] and lists A.
                binding.root.setOnClickListener {
                    currPath = path;
                    val index = pathList.indexOf(path);
                    pathList.subList(index + 1, pathList.size).clear()
                    notifyDataSetChanged();
                    flushCurrDir();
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

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val item = pathList[position];
            holder.bind(item, position);
        }

        override fun getItemCount(): Int {
            return pathList.size;
        }
    }

    /**
     * Only logs failures. Returning false from both callbacks lets Glide show the error drawable
     * or the loaded image as usual.
     */
    private fun previewLoadListener(): RequestListener<Drawable> = object : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            LogUtils.w("预览图加载失败", e)
            return false
        }

        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean = false
    }

    /**
     * Opens the online preview of a file just downloaded for preview, as DownLoadPre does for a
     * downloaded one.
     */
    private fun previewSuccess(yfile: YandexFile) {
        // If the local file already has a cached online-preview URL, the dialog closes and that
        // URL opens in a WebView. Otherwise the file goes to OssShareManager.createUpload, and the
        // dialog is passed to both handlers.
        val dialog = RoundProgressDialog(ActivityUtils.getTopActivity()).setText(LangKit.getString("cloud_file_status_uploading"));
        dialog.show();
        val oUrl = OPCacheUtils.isInOPCache(yfile.localPath)
        if (oUrl != null) {
            dialog.dismiss()
            WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(oUrl).getToBase64())
        } else {
            OssShareManager.createUpload(yfile.localPath, UploadLinkHandler(File(yfile.localPath), dialog), UploadErrorHandler(dialog))
        }
    }

    /**
     * Returns null when the text is not valid Base64, which decode signals with
     * IllegalArgumentException. It also returns null when BitmapFactory cannot decode the bytes as
     * an image.
     */
    fun base64ToBitmap(base64String: String): Bitmap? {
        return try {
            // Base64 编码字符串转换为字节数组
            val decodedBytes: ByteArray = Base64.decode(base64String, Base64.DEFAULT)
            // 字节数组转换为 Bitmap
            BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            null
        }
    }


    ///***********查询所有文件**************/
    override fun onQuerySuccess(json: JSONObject) {
        // Parses on the calling thread, then on the main thread sets the rows directly and also
        // publishes them. The fileList observer applies the same list again and stops the spinner.
        val files = yandexUtil.jsonObject2yFiles(json)
        CoroutineScope(Dispatchers.Main).launch {
            adapter.setData(files)
            yDriveVM.updateFileList(files);
        }
    }

    /**
     * Any failure stops the spinner. The error toast appears only while a user name is stored, so
     * failures after a logout stay silent.
     */
    override fun onQueryFail(error: String) {
        CoroutineScope(Dispatchers.Main).launch {
            tabBind?.swipeLayout?.isRefreshing = false;
        }
        if (CloudManager.yandexIsLogin.isNotEmpty()) {
            LogUtils.a("查询用户文件列表失败: ", error);
            toastByLangKit("cloud_query_list_failed", error)

        }
    }
    ///***********查询所有文件**************/

    ///***********删除**************/
    override fun onDeleteSuccess(yfile: YandexFile) {
        LogUtils.w("删除成功");
        toastByLangKit("cloud_delete_success")
        CoroutineScope(Dispatchers.Main).launch {
            flushCurrDir();
        }
    }

    /**
     * Redraws the row, if it is still listed by equals, so its status text reflects yfile's
     * current state; the toast carries the error message.
     */
    override fun onDeleteFailed(yfile: YandexFile) {
        LogUtils.w("删除失败: ", yfile.info.name, yfile.errMsg);
        CoroutineScope(Dispatchers.Main).launch {
            val index = adapter.getIndex(yfile);
            if (index != -1) {
                adapter.notifyItemChanged(index);
            }
        }
        toastByLangKit("cloud_delete_failed", yfile.errMsg)
    }
    ///***********删除**************/

    ///***********上传**************/
    override fun onGetUploadUrlSuccess(url: String, yfile: YandexFile, filepath: String) {
        LogUtils.w("获取上传url成功：", yfile.info.name);
        yandexUtil.uploadFileByUrl(url, yfile, filepath);
    }

    /**
     * Reloads the current folder so the uploaded file appears with its server data.
     */
    override fun onUploadSuccess(yfile: YandexFile) {
        LogUtils.w("上传成功");
        toastByLangKit("cloud_upload_success")
        CoroutineScope(Dispatchers.Main).launch {
            flushCurrDir();
        }

    }

    /**
     * Redraws the row if yfile is listed. Otherwise adapter.update merges it by info or id,
     * inserting it when nothing matches, so an upload appears in the list once it reports
     * progress.
     */
    override fun onUploadProcess(yfile: YandexFile) {
        CoroutineScope(Dispatchers.Main).launch {
            val index = adapter.getIndex(yfile);
            if (index != -1) {
                adapter.notifyItemChanged(index);
            } else {
                adapter.update(yfile);
            }
        };

    }

    /**
     * Only a log line and a toast; the row is not redrawn here.
     */
    override fun onUploadFailed(yfile: YandexFile) {
        LogUtils.w("上传失败: ", yfile.info.name, yfile.errMsg);
        toastByLangKit("cloud_upload_failed", yfile.errMsg)
    }
    ///***********上传**************/


    ///***********下载**************/
    override fun onGetDownloadUrlSuccess(yfile: YandexFile) {
        LogUtils.w("获取下载url成功：", yfile.info.name);
        //为预览下载
        if (yandexUtil.isPreView && yfile.info.id == yandexUtil.preGfile?.info?.id) {
            yandexUtil.downloadFilePreByUrl(yfile);
            return;
        }
        //为导入导图
        if (yandexUtil.isImportUm && yfile.info.id == yandexUtil.importFile?.info?.id) {
            yandexUtil.downloadFileUmByUrl(yfile);
            return;
        }
        yandexUtil.downloadFilrByUrl(yfile);
    }

    /**
     * After any download, the toast shows the local path and the row is redrawn. If yfile is the
     * pending preview file, its flags are cleared and previewSuccess runs on the main thread. If
     * it is the pending import file, its flags are cleared and the app in PackName.umind is
     * started with the local path and any cached preview URL.
     */
    override fun onDownloadSuccess(yfile: YandexFile) {
        LogUtils.w("下载成功: ${yfile.info.name}")
        toastByLangKit("cloud_download_success", yfile.localPath)

        CoroutineScope(Dispatchers.Main).launch {
            val index = adapter.getIndex(yfile);
            if (index != -1) {
                adapter.notifyItemChanged(index);
            }
        };
        //预览文件快速预览
        if (yandexUtil.preGfile != null && yfile.info.id == yandexUtil.preGfile?.info?.id) {
            if (yandexUtil.isPreView) {
                // Clearing the flags first means a later download of the same file is handled as a
                // plain one.
                yandexUtil.isPreView = false;
                yandexUtil.preGfile = null;
                CoroutineScope(Dispatchers.Main).launch {
                    previewSuccess(yfile);
                };
            }

        }
        //导图
        if (yandexUtil.importFile != null && yfile.info.id == yandexUtil.importFile?.info?.id) {
            if (yandexUtil.isImportUm) {
                yandexUtil.isImportUm = false;
                yandexUtil.importFile = null;
                if (AppUtils.isAppInstalled(PackName.umind)) {
                    val jumpInt = Intent(Intent.ACTION_MAIN).apply {
                        this.component = ComponentName(
                            PackName.umind,
                            "com.dazzle.whiteboard.ui.UMindMainActivity"
                        )
                        val b = Bundle();
                        addCategory(Intent.CATEGORY_LAUNCHER)
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        b.putString("insert_online_support_file", yfile.localPath)
                        b.putString(
                            "insert_online_support_file_cache",
                            OPCacheUtils.isInOPCache(yfile.localPath)
                        )
                        this.putExtras(b)
                    }
                    ActivityUtils.startActivity(jumpInt)
                } else {
                    ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.");
                }
            }

        }

    }

    /**
     * Redraws the row when yfile is listed; unlike upload progress, an unlisted file is ignored.
     */
    override fun onDownloadProcess(yfile: YandexFile) {
        CoroutineScope(Dispatchers.Main).launch {
            val index = adapter.getIndex(yfile);
            if (index != -1) {
                adapter.notifyItemChanged(index);
            }
        };
    }

    /**
     * Only a log line and a toast; the row keeps whatever status it had when last drawn.
     */
    override fun onDownloadFailed(yfile: YandexFile) {
        LogUtils.w("下载失败: ", yfile.info.name, yfile.errMsg);
        toastByLangKit("cloud_download_failed", yfile.errMsg)
    }
///***********下载**************/

    fun test() {
        val customTabsIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://oauth.yandex.com/authorize?response_type=code&client_id=YOUR_CLIENT_ID&redirect_uri=rtyd://oauth2callback")
        );
        tabBind.root.context.startActivity(customTabsIntent);
    }

    /**
     * Sets up the two preview options for a file already on disk: online preview when
     * OnlinePreviewType accepts the file, and insertion into the app in PackName.umind when
     * isAllSupport does. The buttons only become visible here; the row click hid them before.
     */
    private fun preOption(file: File) {
        if (OnlinePreviewType.isOnlineSupport(file) == true) {
            tabBind.poOnlinePv.visibility = View.VISIBLE
            tabBind.poOnlinePv.setOnClickListener {

                // Online preview is refused above 100 MiB of local file length, that is
                // 104,857,600 bytes.
                if (file.length() > 100 * 1024 * 1024) {
                    ToastUtils.showShort("File size too large")
                    return@setOnClickListener
                }
                val dialog =
                    RoundProgressDialog(ActivityUtils.getTopActivity()).setText(LangKit.getString("cloud_file_status_uploading"));
                dialog.show();
                // previewProcessFun gets the file and the dialog first; when it returns true the
                // click ends here. Otherwise the cached URL or an upload is used, as in
                // previewSuccess.
                if (previewProcessFun(file, dialog)) return@setOnClickListener;

                val oUrl = OPCacheUtils.isInOPCache(file.path)
                if (oUrl != null) {
                    dialog?.dismiss()
                    WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(oUrl).getToBase64())
                } else {
                    OssShareManager.createUpload(
                        file.path,
                        UploadLinkHandler(file, dialog),
                        UploadErrorHandler(dialog)
                    )
                }
            }
        }

        if (OnlinePreviewType.isAllSupport(file) == true) {
            tabBind.poInsertUm.visibility = View.VISIBLE
            tabBind.poInsertUm.setOnClickListener {
                if (AppUtils.isAppInstalled(PackName.umind)) {
                    val jumpInt = Intent(Intent.ACTION_MAIN).apply {
                        this.component = ComponentName(
                            PackName.umind,
                            "com.dazzle.whiteboard.ui.UMindMainActivity"
                        )
                        val b = Bundle();
                        addCategory(Intent.CATEGORY_LAUNCHER)
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        b.putString("insert_online_support_file", file.path)
                        b.putString(
                            "insert_online_support_file_cache",
                            OPCacheUtils.isInOPCache(file.path)
                        )
                        this.putExtras(b)
                    }
                    ActivityUtils.startActivity(jumpInt)
                    // This app exits right after the other app is started.
                    AppUtils.exitApp()
                } else {
                    ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.");
                }
            }
        }
    }

    /**
     * Builds the preview options from the file-name extension, for a file that may not be on disk
     * yet. Each option either uses the local copy of a completed download or starts a preview or
     * import download flagged on yandexUtil; onDownloadSuccess finishes that download. A name
     * without a dot gives an empty extension and no options.
     */
    private fun DownLoadPre(file: YandexFile) {
        val exten = file.info.name.substringAfterLast('.', "")
        if (!(exten.isNullOrEmpty())) {
            if ((OnlinePreviewType.isExtenOnlineSupport(exten) == true)) {
                tabBind.poOnlinePv.visibility = View.VISIBLE
                tabBind.poOnlinePv?.setOnClickListener {
                    if (file.status.equals(YandexFileStatus.DownloadCompleted)) {

                        // Remote sizes above 10 MiB are refused. Example: a 12,000,000-byte file
                        // exceeds 10,485,760 bytes and only gets the toast.
                        if (file.info.size > 10 * 1024 * 1024) {
                            ToastUtils.showShort("File size too large")
                            return@setOnClickListener
                        }

                        // A completed download whose local file is gone is fetched again for
                        // preview. isPreView and preGfile make onGetDownloadUrlSuccess and
                        // onDownloadSuccess treat it as a preview.
                        if (!FileUtils.isFileExists(file.localPath)) {
                            if (file.info.size > 10 * 1024 * 1024) {
                                ToastUtils.showShort("File size too large")
                                return@setOnClickListener
                            }
                            yandexUtil.isPreView = true
                            yandexUtil.preGfile = file
                            if (file.info.downloadUrl.isNotEmpty()) {
                                yandexUtil.downloadFilePreByUrl(file);
                                return@setOnClickListener;
                            }
                            yandexUtil.getDownloadUrl(file)
                            return@setOnClickListener
                        }


                        val dialog =
                            RoundProgressDialog(ActivityUtils.getTopActivity()).setText(LangKit.getString("cloud_file_status_uploading"));
                        dialog.show();

                        // The local copy exists here, so it is previewed either from its cached
                        // URL or after an upload, as in previewSuccess.
                        val oUrl = OPCacheUtils.isInOPCache(file.localPath)
                        if (oUrl != null) {
                            dialog?.dismiss()
                            WebViewHelper(ActivityUtils.getTopActivity()).openUrl(
                                GetPreviewUrl(oUrl).getToBase64()
                            )
                        } else {
                            OssShareManager.createUpload(
                                file.localPath,
                                UploadLinkHandler(File(file.localPath), dialog),
                                UploadErrorHandler(dialog)
                            )
                        }


                    } else {
                        // Not downloaded yet: the preview download is flagged and started, at once
                        // when the URL is known, otherwise after onGetDownloadUrlSuccess routes
                        // the fetched URL.
                        if (file.info.size > 10 * 1024 * 1024) {
                            ToastUtils.showShort("File size too large")
                            return@setOnClickListener
                        }
                        yandexUtil.isPreView = true
                        yandexUtil.preGfile = file
                        if (file.info.downloadUrl.isNotEmpty()) {
                            yandexUtil.downloadFilePreByUrl(file);
                            return@setOnClickListener;
                        }
                        yandexUtil.getDownloadUrl(file)
                    }
                }
            }

            if (exten.isNullOrEmpty()) {
                return;
            }
            // Insertion needs the local file. A completed download still on disk starts the other
            // app at once; otherwise an import download is flagged and started, and
            // onDownloadSuccess starts the app once the download completes.
            if ((OnlinePreviewType.isAllExtenSupport(exten) == true)) {
                tabBind.poInsertUm.visibility = View.VISIBLE
                tabBind.poInsertUm.setOnClickListener {
                    if (file.status.equals(YandexFileStatus.DownloadCompleted)) {
                        if (!FileUtils.isFileExists(file.localPath)) {
                            if (file.info.size > 10 * 1024 * 1024) {
                                ToastUtils.showShort("File size too large")
                                return@setOnClickListener
                            }
                            yandexUtil.isImportUm = true
                            yandexUtil.importFile = file
                            yandexUtil.downloadFileUmByUrl(file)
                            return@setOnClickListener
                        }
                        if (AppUtils.isAppInstalled(PackName.umind)) {
                            val jumpInt = Intent(Intent.ACTION_MAIN).apply {
                                this.component = ComponentName(
                                    PackName.umind,
                                    "com.dazzle.whiteboard.ui.UMindMainActivity"
                                )
                                val b = Bundle();
                                addCategory(Intent.CATEGORY_LAUNCHER)
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                b.putString("insert_online_support_file", file.localPath)
                                b.putString(
                                    "insert_online_support_file_cache",
                                    OPCacheUtils.isInOPCache(file.localPath)
                                )
                                this.putExtras(b)
                            }
                            ActivityUtils.startActivity(jumpInt)
                            AppUtils.exitApp()
                        } else {
                            ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.");
                        }
                    } else {
                        if (file.info.size > 10 * 1024 * 1024) {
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
    }
///***********登录**************/

    override fun onLoginSuccess(username: String) {
        CoroutineScope(Dispatchers.Main).launch {
            tabBind.username.text = username;
            CloudManager.yandexIsLogin = username
            currPath = rootPath
            flushRoot();
            LogUtils.w("修复问题", rootPath);
        }

    }

    /**
     * Stops the spinner and reports the error; no login state changes.
     */
    override fun onLoginFail(error: String) {
        CoroutineScope(Dispatchers.Main).launch {
            tabBind.swipeLayout.isRefreshing = false
            toastByLangKit("cloud_login_failed", error)
            LogUtils.w("登录失败: $error")
        }
    }

    /**
     * Clears the list, the name, the login flag and the stored photo, and restores the default
     * login icon, so later actions ask for a login again. thisTabClickCount is not reset.
     */
    override fun onLogoutSuccess() {
        CoroutineScope(Dispatchers.Main).launch {
            LogUtils.w("登出成功")
            yDriveVM.updateFileList(emptyList());
            tabBind.username.text = ""
            CloudManager.yandexIsLogin = ""
            tabBind.login.setImageResource(R.mipmap.ic_cloud_login);
            CloudManager.updateYandexProfilePhoto("");
        }

    }

    /**
     * Only reports the error; the login state stays as it was.
     */
    override fun onLogoutFail(error: String) {
        toastByLangKit("cloud_logout_failed", error)
        LogUtils.w("登出失败: " + error)
    }

    /**
     * First step of the photo update: the URL goes back to yandexUtil to download the image.
     */
    override fun onGetUserPhotoSuccess(url: String) {
        LogUtils.w("获取头像url成功：", url)
        yandexUtil.downloadUserPhoto(url);
    }

    /**
     * Stores the base64 image so updateUserProfile can show it on a later call, then runs
     * UserPhotoUpdateTask on the main dispatcher.
     */
    override fun onUserPhotoUpdate(base64png: String) {
        CloudManager.updateYandexProfilePhoto(base64png);
        CoroutineScope(Dispatchers.Main).launch {
            UserPhotoUpdateTask(this@YandexpHelper, base64png).run()
        }

    }
///***********登录**************/
}
