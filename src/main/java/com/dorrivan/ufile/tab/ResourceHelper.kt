/*
 * Drives a cloud "Resource" browsing tab: it loads a list of cards, opens their folders, and shows
 * file details in a preview pane with download, online preview and export actions. init() must run
 * first, because it sets the lateinit binding and paths and wires every button. Loads are asked
 * for through Resource.getCardList and Resource.getFileList. Their results come back through the
 * observed Resource.ossCardList and Resource.ossFileList handlers. The three adapters share
 * currPath, currData, preViewPath and the breadcrumb list pathListTest, which holds the root
 * string followed by OssCard and OssFile entries.
 */
package com.dorrivan.ufile.tab

import android.annotation.SuppressLint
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
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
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
import com.dorrivan.ufile.utils.previewProcessFun
import com.dorrivan.ufile.utils.Resource
import com.dorrivan.ufile.utils.WebViewHelper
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

class ResourceHelper {

    /**
     * Dispatchers.IO scope owned by this helper, kept separate from the lifecycle scope passed to
     * init().
     */
    private val cs = CoroutineScope(Dispatchers.IO)

    /**
     * Set only in init(); any method that touches tabBind, rootPath or currPath before init()
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var lifecycleScope: LifecycleCoroutineScope
    private lateinit var tabBind: TabResourceBinding
    lateinit var name: String

    /**
     * The same inner adapter class serves both lists, so card rows and file rows share the
     * ItemHolder layout and the outer preview state.
     */
    val cardAdapter = ItemAdapter<OssCard>()
    val fileAdapter = ItemAdapter<OssFile>()
    private val pathAdapter = PathAdapter()
    /**
     * Breadcrumb stack shown by pathAdapter, holding mixed types: a String for the root and
     * OssCard or OssFile for deeper levels. flushList() and PathAdapter.back() branch on the
     * runtime type of its entries.
     */
    var pathListTest: ArrayList<Any>

    private lateinit var rootPath: String //根路径
    /**
     * Path of the folder now listed, compared against item paths so a click on the current folder
     * does not push a duplicate breadcrumb, and to hide the cursor on the matching breadcrumb
     * entry.
     */
    private lateinit var currPath: String
    /**
     * First item of whichever ItemAdapter was bound most recently (see onBindViewHolder).
     * ItemAdapter.back() reads it, so back() needs at least one bound row or it throws.
     */
    private lateinit var currData: Any
    private var preViewPath: OssFile? = null // 当前预览的文件，路径相同的列表项显示为选中

    init {
        pathListTest = arrayListOf("Resource") // 路径列表
    }

    /**
     * Tell the download callback which pane to show once the file is local: either flag being true
     * makes it call preOption. downloadPre always sets exactly one of them true and the other
     * false.
     */
    var isPreView = false
    var isImportUm = false

    fun getCurrPath():String{
        return ""
    }

    /**
     * Must be called once before any other method: it stores the scope, binding and name, resets
     * both paths to the root, and sets up the header, login and logout buttons and the data
     * observers.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun init(
        lifecycleScope: LifecycleCoroutineScope,
        bind: TabResourceBinding,
        name: String
    ) {
        this.lifecycleScope = lifecycleScope
        this.tabBind = bind
        this.name = name
        NetUtil.getMacAddress().replace(":", "")
        rootPath = "Resource"
        currPath = rootPath
        bind.storageIcon.setImageResource(R.mipmap.ic_storage_resource)
        bind.upload.text = LangKit.getString("cloud_upload")
        bind.searchBox.hint = LangKit.getString("search")
        bind.searchButton.isEnabled = false
        bind.listPath.adapter = pathAdapter

       // Tapping outside the search box hides the soft keyboard through Manager.
       bind.optionBar.setOnClickListener { Manager.hindKB() }
        bind.preview.setOnClickListener { Manager.hindKB() }
        // Resets currPath to the root and reloads the cards, but leaves pathListTest as it is.
        bind.storageIcon.setOnClickListener {
            bind.swipeLayout.isRefreshing = true
            currPath = rootPath
            flush()
        }
        // Pull-to-refresh reloads whatever the last breadcrumb entry points at.
        bind.swipeLayout.setOnRefreshListener {flushList() }

        bind.login.setOnClickListener {
            LogUtils.a("当前登录账号", CloudManager.resourceIsLogin)
            // resourceIsLogin holds the account name, with an empty string meaning logged out;
            // when it is set the click only toasts that name.
            if (CloudManager.resourceIsLogin != "") {
                toastByLangKit("cloud_login_as", CloudManager.resourceIsLogin)
                return@setOnClickListener
            }
            // hasAccountLogin() returns a string, so this compares with "true". A system-level
            // account sends the user to the settings app's account screen; otherwise the in-tab
            // login dialog opens.
            if (CloudManager.hasAccountLogin() == "true") {
                val intent = Intent()
                intent.setClassName("com.dorrivan.setting", "com.dorrivan.setting.MainActivity")
                intent.putExtra("fragment", "account")
                ActivityUtils.startActivity(intent)

            }else{
                showDialog(Gravity.CENTER)

            }
        }
        // With a system-level account the tab-level logout button is hidden.
        if (CloudManager.hasAccountLogin() == "true") {
            bind.logout.visibility = View.GONE
        }

        // Logout clears the account, posts an empty card list so the UI empties at once, then asks
        // for the card list again.
        bind.logout.setOnClickListener {
            if (CloudManager.resourceIsLogin != "") {
                CloudManager.resourceIsLogin = ""
                Resource.ossCardList.postValue(listOf())
                Resource.getCardList()
                // Keeps only the first breadcrumb entry (the root string), so a later flushList()
                // reloads cards rather than a folder of the old account.
                pathListTest.retainAll(listOf(pathListTest.first()))
                pathAdapter.notifyDataSetChanged()
                toastByLangKit("cloud_logout_success")
            } else toastByLangKit("cloud_login_first")
        }

        // observeForever does not depend on a lifecycle owner, so the handlers stay registered
        // after this call.
        Resource.ossCardList.observeForever(CardListHandler(bind, this))
        Resource.ossFileList.observeForever(FileListHandler(bind, this))
        // At this point pathListTest is just the root string, so flushList() asks for the card
        // list, and the next line asks for it a second time.
        flushList()
        Resource.getCardList()
    }

    /**
     * Clears focus from the search box so its cursor stops showing.
     */
    fun hideCursor() {
        tabBind.searchBox.clearFocus()
    }

    /**
     * Returns to the root and reloads the cards; pathListTest is not trimmed here.
     */
    fun flush() {
        Manager.flushMenu?.invoke()
        currPath = rootPath
        Resource.getCardList()
        pathAdapter.notifyDataSetChanged()
    }

    /**
     * Reloads the level named by the last breadcrumb: a String means the card list, while a card
     * or folder reloads its file list with its own card id, type, path and download flag.
     */
    fun flushList() {
        Manager.flushMenu?.invoke()
        // last() throws NoSuchElementException on an empty list; init() seeds the root entry so
        // the list starts non-empty.
        val last=pathListTest.last();
        if (last is String){
            Resource.getCardList()
        }else  if (last is OssCard){
            Resource.getFileList(
                last.card_id.toString(),last.file_type,last.path,last.download_able
            )
        }else  if (last is OssFile){
            Resource.getFileList(
                last.card_id.toString(),last.file_type,last.path,last.download_able
            )
        }

    }
    /**
     * Returns false when already at the root, meaning the caller should handle back itself;
     * otherwise one level is popped.
     */
    fun back(): Boolean {
       return fileAdapter.back()
    }

    /**
     * Builds the parent path with a trailing slash, e.g. "Resource/a/b/" gives parent "Resource/a"
     * and returns "Resource/a/". A path with no parent interpolates null and gives "null/".
     */
    fun getParentWithSlash( path:String): String {
        val filePath: Path = Paths.get(path)
        val parent: Path? = filePath.parent
        return "$parent/"
    }

    /**
     * Shows the action buttons for a file that is already local and binds their clicks. The online
     * preview button appears for formats the online viewer supports; the insert button hands the
     * file to the PackName.umind app.
     */
    private fun preOption(file: File) {
        if (OnlinePreviewType.isOnlineSupport(file)) {
            tabBind.poOnlinePv.visibility = View.VISIBLE
            tabBind.poOnlinePv.setOnClickListener {
                // Online preview refuses files over 100 * 1024 * 1024 = 104,857,600 bytes.
                if (file.length() > 100 * 1024 * 1024) {
                    ToastUtils.showShort("File size too large")
                    return@setOnClickListener
                }
                val rpDialog =
                    RoundProgressDialog(ActivityUtils.getTopActivity())
                        .setText(LangKit.getString("cloud_file_status_uploading"))

                rpDialog.show()
                // If previewProcessFun returns true it has taken over the file, and the cache and
                // upload steps below are skipped.
                if (previewProcessFun(file, rpDialog)) return@setOnClickListener
                // A cached hash for this local path lets the preview open straight away without
                // uploading again.
                val hashOrNull = OPCacheUtils.isInOPCache(file.path)
                if (hashOrNull != null) {
                    rpDialog.dismiss()
                    WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(hashOrNull).toBase64)
                    return@setOnClickListener
                }
                // Uploads the file to get a hash for the preview URL. Both callbacks switch to the
                // UI thread before touching the dialog or opening the web view.
                OssShareManager.createUpload(
                    file.path,
                    { hash ->
                        ThreadUtils.runOnUiThread {
                            rpDialog.dismiss()
                            WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(hash).toBase64)
                        }
                    },
                    { ThreadUtils.runOnUiThread { rpDialog.dismiss() } }
                )
            }
        }

        if (OnlinePreviewType.isAllSupport(file)) {
            tabBind.poInsertUm.visibility = View.VISIBLE
            tabBind.poInsertUm.setOnClickListener {
                LogUtils.w("修复问题", file)
                // The target app is started in a new task with the file path and any cached
                // preview hash, then this app exits; the cache entry may be null.
                if (AppUtils.isAppInstalled(PackName.umind)) {
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.component = ComponentName(
                        PackName.umind,
                        "com.dazzle.whiteboard.ui.UMindMainActivity"
                    )
                    val bundle = Bundle()
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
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
     * Downloads a remote file into the external "Resource" folder under a name that does not
     * clash, with a blocking progress dialog. When done, it records the local path and status and,
     * if a preview or import is waiting, shows preOption for the new file.
     */
    private fun downloadfile(data: OssFile) {
        // Nothing to do when the file is marked downloaded and still exists on disk; a stale
        // Downloaded status with a missing file falls through and downloads again.
        if (data.file_status == FileStatus.Downloaded&&FileUtils.isFileExists(data.localpath)) return
        data.file_status = FileStatus.None


        val downloadDirectory = PathUtils.getExternalStoragePath() + "/Resource"
        val directory = File(downloadDirectory)
        if (!directory.exists()) {
            directory.mkdirs()
        }
        val fileName = data.name
        // A fresh unique name is chosen on every call, so downloading the same remote file twice
        // produces name(1).ext and so on.
        val filePath = generateUniqueFilePath(downloadDirectory, fileName)
        val client = OkHttpClient()
        val request = okhttp3.Request.Builder()
            .url(data.down_url)
            .build()
        LogUtils.w("开始下载文件", data.down_url)

        // Only one progress dialog is kept in Manager. It is built on the application context as
        // an overlay window so it can show without an activity, and a second download reuses the
        // dialog already showing.
        if ((Manager.progressDialog == null || !Manager.progressDialog!!.isShowing)) {
            Manager.progressDialog = ProgressCycleDialog(Utils.getApp()).apply {
                window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                show()
                // Cancelling deletes the partial file and clears the preview flag, so completion
                // will not open the preview pane.
                setOnCancelListener {
                    FileUtils.delete(filePath)
                    isPreView = false
                }
            }
            Manager.progressDialog?.setText(LangKit.getString("cloud_file_status_downloading"))
        }
        client.newCall(request)
            .enqueue(object : Callback {
                // Runs on an OkHttp worker thread. It resets status, removes the partial file and
                // dismisses the dialog on the UI thread.
                override fun onFailure(call: Call, e: IOException) {
                    LogUtils.e(request.url, e)
                    data.file_status = FileStatus.None
                    FileUtils.delete(filePath)
                    ThreadUtils.runOnUiThread { Manager.progressDialog?.dismiss() }
                }

                // A non-2xx reply or a missing body is routed through onFailure so cleanup happens
                // in one place. A write error mid-copy does the same and deletes the half-written
                // file.
                override fun onResponse(call: Call, response: Response) {
                    response.use {
                        val body = it.body
                        if (!it.isSuccessful || body == null) {
                            onFailure(call, IOException("HTTP ${it.code}"))
                            return
                        }
                        try {
                            File(filePath).outputStream().use { output -> body.byteStream().copyTo(output) }
                        } catch (e: IOException) {
                            onFailure(call, e)
                            return
                        }
                    }
                    // Status and path are set only after the stream is fully copied and closed by
                    // use{}.
                    data.localpath = filePath
                    data.file_status = FileStatus.Downloaded
                    ThreadUtils.runOnUiThread {
                        Manager.progressDialog?.dismiss()
                        // Reads the flags at completion time, so a cancel that cleared isPreView
                        // keeps preOption from running.
                        if (isPreView || isImportUm) preOption(File(filePath))
                    }
                }
            })
    }

    /**
     * Binds the preview pane buttons for a remote file that is not yet local, choosing by the
     * name's extension. "a.tar.gz" gives "gz", and a name with no dot gives "", which skips both
     * buttons.
     */
    private fun downloadPre(file: OssFile) {
        val name = file.name
        val substringAfterLast = name.substringAfterLast('.', "")
        if (substringAfterLast.isNotEmpty() && OnlinePreviewType.isExtenOnlineSupport(
                substringAfterLast
            )
        ) {
            tabBind.poOnlinePv.visibility = View.VISIBLE
            tabBind.poOnlinePv.setOnClickListener {
                // web_view files are opened by URL with no download: html pages use the remote URL
                // directly, and other types go through the preview service URL.
                if (file.open_type == "web_view"){
                    if (file.extension == "html") {
                        WebViewHelper(ActivityUtils.getTopActivity()).openUrl(file.down_url)
                    }else{
                        WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(file.down_url).toBase64)
                    }
                    return@setOnClickListener
                }
                // This branch works like preOption's online preview but on the downloaded copy.
                // The caller resets a Downloaded status whose file is missing, so the missing-file
                // case here only arises if the file disappears after binding.
                if (file.file_status == FileStatus.Downloaded) {
                    if (!FileUtils.isFileExists(file.localpath)){
                        isPreView = true
                        isImportUm = false
                        return@setOnClickListener
                    }
                    val rpDialog =
                        RoundProgressDialog(ActivityUtils.getTopActivity())
                            .setText(LangKit.getString("cloud_file_status_uploading"))
                    rpDialog.show()
                    val hashOrNull = OPCacheUtils.isInOPCache(file.localpath)
                    if (hashOrNull != null) {
                        rpDialog.dismiss()
                        WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(hashOrNull).toBase64)
                        return@setOnClickListener
                    }
                    OssShareManager.createUpload(
                        file.localpath,
                        { hash ->
                            ThreadUtils.runOnUiThread {
                                rpDialog.dismiss()
                                WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(hash).toBase64)
                            }
                        },
                        { ThreadUtils.runOnUiThread { rpDialog.dismiss() } }
                    )
                } else {
                    // Not local yet: mark that a preview is pending and download; the download
                    // completion calls preOption, which shows the buttons for the local copy.
                    isPreView = true
                    isImportUm = false
                    downloadfile(file)
                }
            }
        }

        // With no extension the insert check is skipped, so isAllExtenSupport is never given an
        // empty string.
        if (substringAfterLast.isEmpty()) return

        if (OnlinePreviewType.isAllExtenSupport(substringAfterLast)) {
            tabBind.poInsertUm.visibility = View.VISIBLE
            tabBind.poInsertUm.setOnClickListener {
                LogUtils.w("修复问题", file)
                // Insert needs a local file: if it is present the other app is launched at once;
                // otherwise the import flag is set and a download is started.
                if (file.file_status == FileStatus.Downloaded) {
                    if (!FileUtils.isFileExists(file.localpath)){
                        isImportUm = true
                        isPreView = false
                        return@setOnClickListener
                    }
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
                        bundle.putString(
                            "insert_online_support_file_cache",
                            OPCacheUtils.isInOPCache(file.localpath)
                        )
                        intent.putExtras(bundle)
                        ActivityUtils.startActivity(intent)
                        AppUtils.exitApp()
                    } else {
                        toastByLangKit("option_umind_not_install")
                        ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.")
                    }
                    return@setOnClickListener
                }
                // Pending import: the download completion will show preOption for the new local
                // file.
                isImportUm = true
                isPreView = false
                downloadfile(file)
            }
        }
    }

   /**
    * Returns a path in downloadDirectory that does not exist yet, adding (1), (2), ... before the
    * last extension. For example, if "report.pdf" exists it tries "report(1).pdf", then
    * "report(2).pdf".
    */
   private fun generateUniqueFilePath(downloadDirectory: String, fileName: String): String {
        // Only the last path segment of the remote name is kept, and "." or ".." become empty. An
        // empty name first points at the directory itself, which exists, so the result is
        // "<dir>/(1)".
        val baseName = File(fileName).name.let { if (it == "." || it == "..") "" else it }
        var filePath = downloadDirectory +File.separator + baseName
        val ext = baseName.substringAfterLast(".","")
        // Only the final dot splits the name: "archive.tar.gz" gives name "archive.tar" and
        // extension "gz", so the result is "archive.tar(1).gz".
        val name = baseName.substringBeforeLast(".",baseName)
        var i = 1
        while (File(filePath).exists()) {
            filePath = if (ext.isNotEmpty()) {
                "$downloadDirectory${File.separator}$name($i).$ext"
            } else {
                "$downloadDirectory${File.separator}$name($i)"
            }
            i++
        }
        return filePath
    }


    /**
     * Opens the resource login dialog as an overlay on the application context. When it closes,
     * for any reason, the cards and the current breadcrumb level are reloaded.
     */
    @SuppressLint("InternalInsetResource", "DiscouragedApi")
    fun showDialog(gravity: Int){
        val rl = ResourceLoginDialog(Utils.getApp())
        rl.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        rl.window!!.attributes.also { rl.window!!.attributes = it }
        rl.setOnDismissListener {
            Resource.getCardList()
            flushList()
        }
        rl.show()
    }

    /**
     * Row adapter for either OssCard or OssFile items. As an inner class it reads and writes the
     * outer helper's path, preview and breadcrumb state.
     */
    inner class ItemAdapter<T> : RecyclerView.Adapter<ItemAdapter<T>.ItemHolder>() {
        val datas = arrayListOf<T>()

        /**
         * Replaces the whole list and redraws every row.
         */
        @SuppressLint("NotifyDataSetChanged")
        fun setData(data: List<T>) {
            datas.clear()
            datas.addAll(data)
            notifyDataSetChanged()
        }

        /**
         * Steps up one level: it clears the preview selection and hides the detail and option
         * panes, returns false at the root, and otherwise updates currPath, reloads and pops a
         * breadcrumb before returning true.
         */
        @SuppressLint("NotifyDataSetChanged")
        //返回true 可返回上级
        fun back(): Boolean {
            preViewPath = null
            tabBind.pvDetail.run { repeat(childCount) { getChildAt(it).visibility = View.GONE } }
            tabBind.preOption.run { repeat(childCount) { getChildAt(it).visibility = View.GONE } }
            tabBind.pvTitle.text = ""
           if (currPath == rootPath){
               return false
           }
            LogUtils.a("currPath-$currPath","rootPath$rootPath")
             // This parent value is overwritten below when currData is an OssFile or OssCard; it
             // stays only when currData is neither.
             currPath = getParentWithSlash(currPath)
            // If the first listed item is an OssFile that is neither "top" nor "..", the reload is
            // left to pathAdapter.back(). Otherwise the same folder listing is reloaded from that
            // item.
            if (currData is OssFile){
               if ((currData as OssFile).file_type != "top" && (currData as OssFile).name != ".."){
                   currPath = (currData as OssFile).path
                   pathAdapter.back()
                   notifyDataSetChanged()
                   return true
               }

                // When the first row is a "top" or ".." entry, its own listing is loaded here, and
                // pathAdapter.back() below also asks for its previous breadcrumb's listing.
                Resource.getFileList(
                    (currData as OssFile).card_id.toString(),
                    (currData as OssFile).file_type,
                    (currData as OssFile).path,
                    (currData as OssFile).download_able
                )
                currPath = (currData as OssFile).path

            }else if (currData is OssCard){
                Resource.getCardList()
                currPath = (currData as OssCard).path
            }

            // Pops the last breadcrumb and loads the level before it.
            pathAdapter.back()

            notifyDataSetChanged()
            return true
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            val binding = ItemCardCloudBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ItemHolder(binding)
        }


        /**
         * Binds one row, sets its alternating background and adds a D-pad handler to it.
         */
        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val data = datas.getOrNull(position)?:return
            // Records the first row of this adapter as currData on every bind. Since both adapters
            // share the field, whichever list bound last decides what back() uses.
            currData = datas[0] as Any
            holder.bind(data)
            // Even positions use share_oss_item_s1 and odd ones use share_oss_item_s2, e.g. rows
            // 0, 2, 4 share one background.
            holder.itemView.setBackgroundResource(if (position % 2 == 0) R.drawable.share_oss_item_s1 else R.drawable.share_oss_item_s2)
            // On key down, D-pad right moves focus from the row to its download icon and consumes
            // the key; all other keys are passed on.
            holder.itemView.setOnKeyListener { _, i, keyEvent ->
                 if(keyEvent.action  == KeyEvent.ACTION_DOWN ){
                      if (i == KeyEvent.KEYCODE_DPAD_RIGHT){
                          holder.itemView.findViewById<ImageView>(R.id.item_download).requestFocus()
                          return@setOnKeyListener true
                      }

                 }
                return@setOnKeyListener false
            }
        }

        override fun getItemCount(): Int = datas.size


        inner class ItemHolder(val bind: ItemCardCloudBinding) : RecyclerView.ViewHolder(bind.root) {

            fun bind(data: T) {

                // Anything other than a card or a file throws, so T must be OssCard or OssFile.
                when (data) {
                    is OssCard -> bindOssCard(data)
                    is OssFile -> bindOssFile(data)
                    else -> throw IllegalArgumentException("Unsupported type")
                }
            }

            /**
             * Fills a card row with the remote icon or a fallback, the title, and "-" for time and
             * size. Card rows of action_type "file" have no download or delete button and open the
             * card's file list when clicked.
             */
            @SuppressLint("SetTextI18n")
            fun bindOssCard(data: OssCard) {

                // Glide loads the remote icon scaled to fit 400x400 and caches it; ic_file_dir
                // shows while loading and on error.
                if (data.icon_url != "") {
                    Glide.with(bind.root.context)
                        .load(data.icon_url)
                        .placeholder(R.mipmap.ic_file_dir)
                        .error(R.mipmap.ic_file_dir)
                        .override(400, 400).fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(bind.itemIcon)
                }else{
                    bind.itemIcon.setImageResource(data.icon())
                }
                bind.itemText.text = data.title
                bind.itemText.isSelected = true
                bind.itemModifyTime.text = "-"
                bind.itemSize.text = "-"
                if (data.action_type=="file"){
                    bind.itemDownload.visibility = View.GONE
                    bind.itemDelete.visibility = View.GONE
                    bind.itemStatus.text = "-"
                }
                // Every click first hides all preview detail and option views.
                bind.root.setOnClickListener{
                    tabBind.pvDetail.run {
                        repeat(
                            childCount
                        ) { getChildAt(it).visibility = View.GONE }
                    }
                    tabBind.preOption.run { repeat(childCount) { getChildAt(it).visibility = View.GONE } }
                    if (data.action_type == "file") {
                        // A breadcrumb is pushed only when this card is not the current folder and
                        // no swipe refresh is running, so a click during refresh loads the card
                        // without adding an entry.
                        if (this@ResourceHelper.currPath!=data.path) {
                            if (!tabBind.swipeLayout.isRefreshing) {
                                this@ResourceHelper.pathAdapter.forwardTest(data)
                            }
                        }
                        Resource.getFileList(
                            data.card_id.toString(),
                            data.file_type,
                            data.path,
                            data.download_able
                        )
                        // After a push, the last breadcrumb is this card, so flushList() asks for
                        // the same file list again. Without a push it reloads the previous last
                        // entry.
                        flushList()
                        this@ResourceHelper.currPath = data.path

                    }
                }
            }

            /**
             * Fills a file or folder row with thumbnail, name, time, size and download status.
             * Folder clicks open the folder; file clicks fill the preview pane and choose between
             * local actions and a download.
             */
            @SuppressLint("SetTextI18n")
            fun bindOssFile(data: OssFile) {

                // Both "" and "--" mean no thumbnail, and the type icon from icon() is used
                // instead.
                if (data.thumb != "" && data.thumb != "--") {
                    Glide.with(bind.root.context)
                        .load(data.thumb)
                        .placeholder(R.mipmap.ic_file_unknow)
                        .error(R.mipmap.ic_file_unknow)
                        .override(400, 400).fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(bind.itemIcon)
                }else{
                    bind.itemIcon.setImageResource(data.icon())
                }
                // A trailing slash is dropped for display, so "docs/" shows as "docs".
                bind.itemText.text = data.name.removeSuffix("/")
                bind.itemText.isSelected = true
               //删除文件位置在上传状态灯显示也在这里
                bind.itemDelete.visibility = View.GONE
                // The row whose path matches the file in the preview pane is drawn as selected.
                bind.root.isSelected = preViewPath?.path == data.path

                if (data.update_time != "--") {
                    bind.itemModifyTime.text = data.localTime()
                } else
                    bind.itemModifyTime.text = "-"
                // Size shows "-" for folders and for a missing, empty or "--" size.
                if (data.file_size.isNullOrEmpty() || data.file_size == "--" || data.type == "directory")
                    bind.itemSize.text = "-"
                else
                    bind.itemSize.text = data.size()

                // download_able is a string flag; only the exact value "false" hides the button.
                if (data.download_able == "false") {
                    bind.itemDownload.visibility = View.GONE
                } else {
                    bind.itemDownload.visibility = View.VISIBLE
                }
                // Status null, None, Downloading and Downloaded get a text and a working download
                // button; any other status hides both buttons and shows the uploading text.
                if (data.type == "directory") {
                    bind.itemDownload.visibility = View.GONE
                    bind.itemStatus.text = "-"
                }
                else if (data.file_status == null || data.file_status == FileStatus.Downloaded
                    || data.file_status == FileStatus.None
                    || data.file_status == FileStatus.Downloading
                    ) {
                    if (data.file_status == FileStatus.Downloaded){
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_downloaded")
                    }else if (data.file_status == FileStatus.Downloading) {
                        bind.itemStatus.text =  "${data.process}%"
                    }else{
                        bind.itemStatus.text= LangKit.getString("cloud_file_status_normal")
                    }
                    bind.itemDownload.setOnClickListener {
                        // Ignores the tap when a local copy exists or a download is running, so
                        // repeated taps start one transfer.
                        if ((data.file_status == FileStatus.Downloaded && FileUtils.isFileExists(data.localpath))||data.file_status==FileStatus.Downloading ) return@setOnClickListener
                        // Marked Downloading before the request so the status text and the guard
                        // above see it at once.
                        data.file_status = FileStatus.Downloading
                        LogUtils.w("修复问题","跑这里")
                        val downloadDirectory =
                            PathUtils.getExternalStoragePath() + "/Resource"
                        val directory = File(downloadDirectory)
                        if (!directory.exists()) {
                            directory.mkdirs()
                        }
                        val fileName = data.name
                        val filePath = this@ResourceHelper.generateUniqueFilePath(downloadDirectory,fileName)
                        val client = OkHttpClient()
                        val request = okhttp3.Request.Builder()
                            .url(data.down_url)
                            .build()
                        LogUtils.w("开始下载文件", data.down_url)
                        // Unlike downloadfile, this per-row download shows no dialog and triggers
                        // no preview; it only updates status and refreshes the row.
                        client.newCall(request)
                            .enqueue(object : Callback {
                                override fun onFailure(call: Call, e: IOException) {
                                    LogUtils.e(request.url, e)
                                    data.file_status = FileStatus.None
                                    FileUtils.delete(filePath)
                                    ThreadUtils.runOnUiThread {
                                        // bindingAdapterPosition is NO_POSITION once the holder is
                                        // no longer bound, and the refresh is then skipped.
                                        val position = bindingAdapterPosition
                                        if (position != RecyclerView.NO_POSITION) notifyItemChanged(position)
                                    }
                                }

                                // A failed status or a null body goes to onFailure, which resets
                                // status and deletes the partial file.
                                override fun onResponse(call: Call, response: Response) {
                                    response.use {
                                        val body = it.body
                                        if (!it.isSuccessful || body == null) {
                                            onFailure(call, IOException("HTTP ${it.code}"))
                                            return
                                        }
                                        try {
                                            File(filePath).outputStream().use { output -> body.byteStream().copyTo(output) }
                                        } catch (e: IOException) {
                                            onFailure(call, e)
                                            return
                                        }
                                    }
                                    data.localpath = filePath
                                    data.file_status = FileStatus.Downloaded
                                    ThreadUtils.runOnUiThread {
                                        val position = bindingAdapterPosition
                                        if (position != RecyclerView.NO_POSITION) notifyItemChanged(position)
                                    }
                                }
                            })
                    }
                } else {
                    bind.itemDownload.visibility = View.GONE
                    bind.itemDelete.visibility = View.GONE
                    bind.itemStatus.text = LangKit.getString("cloud_file_status_uploading")
                }

                // Folder clicks navigate. File clicks show details, open the local copy on a
                // second click, and then show the local actions or prepare a download.
                bind.root.setOnClickListener {
                    tabBind.pvDetail.run {
                        repeat(
                            childCount
                        ) { getChildAt(it).visibility = View.GONE }
                    }
                    tabBind.preOption.run { repeat(childCount) { getChildAt(it).visibility = View.GONE } }
                    if (data.type == "directory") {
                        if (this@ResourceHelper.currPath!=data.path) {
                            if (!tabBind.swipeLayout.isRefreshing) {
                                // A "top" or ".." entry pops the breadcrumb instead of pushing,
                                // and the pop itself already asks for the parent listing.
                                if (data.file_type == "top" || data.name == "..") {
                                    this@ResourceHelper.pathAdapter.back()
                                } else this@ResourceHelper.pathAdapter.forwardTest(data)
                            }
                        }
                        Resource.getFileList(
                            data.card_id.toString(),
                            data.file_type,
                            data.path,
                            data.download_able
                        )
                       // Reloads the level named by the last breadcrumb after the push or pop
                       // above.
                       flushList()
                        this@ResourceHelper.currPath = data.path

                        return@setOnClickListener
                    }
                    // Non-folder: every detail view is made visible, then resolution and duration
                    // are hidden again below.
                    tabBind.pvDetail.run { repeat(childCount) { getChildAt(it).visibility = View.VISIBLE } }
                    tabBind.pvTitle.visibility = View.VISIBLE
                    tabBind.pvTitle.text = data.name.removeSuffix("/")
                    tabBind.pvTitle.isSelected = true
                    if (data.update_time != "--")
                        tabBind.pvModifyTime.text =
                            String.format(LangKit.getString("pre_modify_time"), data.localTime())
                    else
                        tabBind.pvModifyTime.text = "-"

                    if (data.size() != "--")
                        tabBind.pvSize.text = String.format(LangKit.getString("pre_size"), data.size())
                    else
                        tabBind.pvSize.text = "-"
                    tabBind.pvResolution.visibility = View.GONE

                    tabBind.pvType.text = String.format(LangKit.getString("pre_type"),data.type())

                    tabBind.pvDuration.visibility = View.GONE
                    tabBind.pvImage.setImageResource(data.icon())
                    LogUtils.a("文件类型", data.type())
                    // Images and videos show a Glide-loaded picture from data.url in the preview;
                    // other types keep the type icon set just above.
                    if (data.type() == "Image") {
                        Glide.with(tabBind.root.context)
                            .clear(tabBind.pvImage)
                        Glide.with(tabBind.root.context)
                            .load(data.url)
                            .placeholder(R.mipmap.ic_file_image)
                            .error(R.mipmap.ic_file_image)
                            .override(400, 400).fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(tabBind.pvImage)
                    } else if (data.type() == "Video") {
                        Glide.with(tabBind.root.context)
                            .load(data.url)
                            .placeholder(R.mipmap.ic_file_image)
                            .error(R.mipmap.ic_file_image)
                            .override(400, 400).fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(tabBind.pvImage)
                    }

                    // A second click on the file already in the preview opens its local copy, if
                    // there is one.
                    if (preViewPath == data) {
                        if (data.file_status == FileStatus.Downloaded && FileUtils.isFileExists(data.localpath)) {
                            File(data.localpath).open()
                        }
                    }
                    // Finds the previously selected row before moving the selection, so both the
                    // old and new rows redraw with the right selected state.
                    val idx = datas.indexOf<Any?>(preViewPath)
                    preViewPath = data
                    LogUtils.w(preViewPath)
                     if (idx!=-1) notifyItemChanged(idx)
                    this@ItemAdapter.notifyItemChanged(datas.indexOf<Any?>(data))

                    // A downloaded file whose local copy still exists gets the local action
                    // buttons; a missing copy resets the status to None so downloadPre offers a
                    // new download.
                    if (data.file_status == FileStatus.Downloaded || data.file_status == FileStatus.Downloaded) {
                        if (FileUtils.isFileExists(data.localpath)) {
                            preOption(File(data.localpath))
                            return@setOnClickListener
                        }
                        data.file_status = FileStatus.None
                    }
                    downloadPre(data)
                }
                // Tags the row view with the file path.
                bind.root.tag = data.path
            }
        }
    }

    /**
     * Breadcrumb adapter over pathListTest. A click on an entry drops every later entry and loads
     * that level.
     */
    inner class PathAdapter : RecyclerView.Adapter<PathAdapter.ItemHolder>() {
        /**
         * Returns the second-to-last segment of a '/'-split path: "a/b/c/" splits into [a, b, c,
         * ""] and gives "c"; a path with no slash gives "".
         */
        fun extractLastSegmentWithSlash(path: String): String {
            val segments = path.split('/')
            return if (segments.size>=2){
                val i = segments.size - 2
                 segments[i]
            }else{
                 ""
            }
        }

        /**
         * Pushes a level and scrolls the breadcrumb bar to show it.
         */
        @SuppressLint("NotifyDataSetChanged")
        fun forwardTest(data: Any) {
            pathListTest.add(data)
            tabBind.listPath.smoothScrollToPosition(pathListTest.lastIndex)
            notifyDataSetChanged()
        }

        /**
         * Removes the last entry and loads the entry now on top: the card list for the root
         * string, or that card's or folder's files. With fewer than two entries nothing is removed
         * and the card list is loaded.
         */
        @SuppressLint("NotifyDataSetChanged")
        fun back(){
            if (pathListTest.size>=2){
                // Read before removing, e.g. ["Resource", cardA, folderB] pops folderB and loads
                // cardA's files.
                val data =   pathListTest[pathListTest.size-2]
                pathListTest.removeAt(pathListTest.lastIndex)
                if (data is OssCard){
                    Resource.getFileList(
                        data.card_id.toString(),data.file_type,data.path,data.download_able
                    )
                }
                if (data is OssFile){
                    Resource.getFileList(
                        data.card_id.toString(),data.file_type,data.path,data.download_able
                    )
                }
                if (data is String){
                    Resource.getCardList()
                }
            }else{
                Resource.getCardList()
            }
            notifyDataSetChanged()
        }

        /**
         * Draws one breadcrumb entry. Its click truncates the list after this entry, sets currPath
         * to the entry's path, and loads that level.
         */
        inner class ItemHolder(private val binding: ItemSubPathBinding) : RecyclerView.ViewHolder(binding.root) {

            fun bind(path: Any) {
                if (path is OssFile) {
                    binding.tvName.text = path.name
                    binding.tvName.isSelected = true
                    // The cursor view is hidden on the entry whose path equals currPath and shown
                    // on the others.
                    binding.cursor.visibility =
                        if (currPath == path.path) {
                            View.GONE
                        } else
                            View.VISIBLE


                    binding.root.setOnClickListener {
                        val index = pathListTest.indexOf(path)
                        // Keeps entries up to and including this one, e.g. clicking cardA in
                        // ["Resource", cardA, B, C] removes B and C; indexOf uses equals and finds
                        // the first match.
                        pathListTest.subList(index + 1, pathListTest.size).clear()
                        currPath = path.path
                        Resource.getFileList(
                            path.card_id.toString(),
                            path.file_type,
                            path.path,
                            path.download_able
                        )

                        notifyDataSetChanged()
                    }
                }
                if (path is OssCard) {
                    binding.tvName.text = path.title
                    binding.tvName.isSelected = true
                    binding.cursor.visibility =
                        if (currPath == path.path) {
                            View.GONE
                        } else
                            View.VISIBLE


                    binding.root.setOnClickListener {
                        val index = pathListTest.indexOf(path)
                        pathListTest.subList(index + 1, pathListTest.size).clear()

                        currPath = path.path
                        Resource.getFileList(
                            path.card_id.toString(),
                            path.file_type,
                            path.path,
                            path.download_able
                        )
                        notifyDataSetChanged()
                    }
                }
                if (path is String){
                    binding.tvName.text = path
                    binding.tvName.isSelected = true
                    binding.cursor.visibility =
                        if (currPath ==path) {
                            View.GONE
                        } else
                            View.VISIBLE
                    // A root click trims to the root string and reloads the card list.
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

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            val binding = ItemSubPathBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ItemHolder(binding)
        }

        /**
         * One breadcrumb row per entry in pathListTest.
         */
        override fun getItemCount(): Int {
            return pathListTest.size
        }

        /**
         * Entries are bound by their runtime type in ItemHolder.bind.
         */
        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val path = pathListTest[position]
            holder.bind(path)
        }

    }

}
