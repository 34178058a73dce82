/*
 * Drives a cloud-storage browser tab: it lists a per-device server folder, lets the user walk into
 * subfolders through a breadcrumb bar, download files, preview them online or hand them to an
 * external app, and delete entries or track ones being uploaded. init must run first, because it
 * fills the late-initialised binding, scope, name and root path that the list, navigation and
 * option code reads. GetFileList fetches a folder on a background coroutine and posts the result
 * to ossCloudList, whose observer feeds ItemAdapter. ItemAdapter and PathAdapter share currPath
 * and preViewPath with the helper, so navigating in either one changes what the other shows.
 * Downloads run through OkHttp callbacks and return to the main thread through lifecycleScope
 * before they touch adapter state.
 */
package com.dorrivan.ufile.picker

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
import androidx.core.view.children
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
import com.github.kittinunf.fuel.Fuel
import com.dorrivan.lang.kit.LangKit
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
import com.dorrivan.ufile.utils.previewProcess
import com.dorrivan.ufile.utils.previewProcessFun
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.Paths
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Suppress("IMPLICIT_CAST_TO_ANY")
class CloudHelper {

    /**
     * Label shown on the root breadcrumb entry, with any trailing slash removed; set by init.
     */
    lateinit var name: String

    /**
     * Latest folder listing posted by GetFileList; the observer registered in init pushes each new
     * value into adapter and stops the refresh spinner.
     */
    val ossCloudList : MutableLiveData<List<OssCloud>> = MutableLiveData<List<OssCloud>>().default_(listOf())
    private val cs = CoroutineScope(Dispatchers.IO)

    /**
     * Server folder currently shown, kept with a trailing slash, for example
     * "client/mac/001122334455/docs/". Both adapters read it to mark the current breadcrumb and to
     * decide whether a tapped folder is a new one.
     */
    internal lateinit var currPath: String

    /**
     * Per-device top folder built in init; ItemAdapter.back stops climbing once currPath equals
     * it.
     */
    private lateinit var rootPath: String
    lateinit var lifecycleScope: LifecycleCoroutineScope

    /**
     * isPreView and isImportUm are set just before downloadfile starts and read when the download
     * finishes, to decide whether to open an online preview or hand the file to the external app;
     * the failure and cancel paths clear isPreView.
     */
    var isPreView = false
    var isImportUm = false
    /**
     * View binding for the tab; lateinit, so any method that touches it before init throws.
     */
    private lateinit var tabBind : TabCloudBinding
    /**
     * Adapter for the file list. datas is what is shown, while uploaddatas keeps entries added by
     * InsertItem during upload so that a server refresh, which replaces datas, does not drop them
     * until removeUpload finds them in the server list.
     */
    inner class ItemAdapter : RecyclerView.Adapter<ItemAdapter.ItemHolder>() {
        private val uploaddatas = arrayListOf<OssCloud>()
        val datas = arrayListOf<OssCloud>()

        /**
         * Replaces the shown list with the server result, then appends pending uploads whose path
         * equals currPath, so an upload started in this folder stays visible after a refresh.
         */
        @SuppressLint("NotifyDataSetChanged")
        fun setData(data : List<OssCloud>){
            datas.clear()
            datas.addAll(data)
            LogUtils.w("修复问题",uploaddatas.size,uploaddatas,currPath)
            if (uploaddatas.size>0)
            {
                uploaddatas.forEach { item->
                    if (currPath==item.path)
                        datas.add(item)
                }
            }
            notifyDataSetChanged()
        }

        @SuppressLint("NotifyDataSetChanged")
        fun InsertItem(data: OssCloud){
            // The item is skipped if an equal entry or one with the same name is already shown, so
            // uploading the same name twice adds one row. The Uploading status makes bind hide the
            // download and delete buttons and show the uploading text.
            if (datas.find { item->item==data||item.name==data.name }==null) {
                data.file_status=OssCloud.FileStatus.Uploading
                datas.add(data)
                uploaddatas.add(data)
                notifyDataSetChanged()
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        fun findInsert(){
            // Unlike setData, this appends every pending upload not yet shown, compared by
            // equality or name, whatever its path.
            uploaddatas.forEach {
                val tem=datas.find { item->item==it||item.name==it.name }
                if (tem==null) {
                    LogUtils.w("修复问题",it.name)
                    datas.add(it)
                    notifyDataSetChanged()
                }
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        fun removeUpload(){
            // Iterate over a copy, entries are removed from the list while going through it
            uploaddatas.toList().forEach {
                // A pending upload is dropped once the refreshed list holds an equal entry or one
                // with the same name, which means the server now reports it.
                val tem=datas.find { item->item==it||item.name==it.name }
                if (tem!=null)
                    uploaddatas.remove(it)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            val binding = ItemCardCloudBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ItemHolder(binding)
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            // getOrNull guards against a position past the end of datas; the holder is then left
            // as it was.
            val data  = datas.getOrNull(position) ?: return
            holder.bind(data)
            // Rows alternate between two backgrounds by parity: positions 0, 2, 4 get s1 and
            // positions 1, 3, 5 get s2.
            holder.itemView.setBackgroundResource(if (position % 2 == 0) R.drawable.share_oss_item_s1 else R.drawable.share_oss_item_s2)

            // On a remote or keyboard, pressing right on a row moves focus to its download icon.
            // Only the key-down of that key is consumed, so other keys and the key-up keep their
            // default handling.
            holder.itemView.setOnKeyListener { v, keyCode, e ->
                if (e.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    holder.itemView.findViewById<ImageView>(R.id.item_download).requestFocus()
                    true
                } else {
                    false
                }
            }
        }
        /**
         * Fills one row and wires its click, download and delete actions. The listeners capture
         * data, so each action works on the entry that was bound when the listener was set.
         */
        inner class ItemHolder(val bind : ItemCardCloudBinding) : RecyclerView.ViewHolder(bind.root) {
            @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
            fun bind(data: OssCloud) {
                bind.itemIcon.setImageResource(data.icon())
                bind.itemText.text = data.name.removeSuffix("/")
                bind.itemText.setSelected(true)
                // The row is highlighted when its path matches the entry last opened in the
                // preview panel.
                bind.root.isSelected = preViewPath?.path==data.path
                LogUtils.w("修复问题",data,preViewPath?.path==data.path)
                // "-" marks an unknown time or size and is shown as it is; other times are
                // formatted through localTime.
                if (data.mod_time!="-")
                    bind.itemModifyTime.text = data.localTime()
                else
                    bind.itemModifyTime.text = "-"
                if (data.file_size.isNullOrEmpty() || data.file_size == "-")
                    bind.itemSize.text = "-"
                else
                    bind.itemSize.text = data.file_size
                // Entries whose file_type equals this marker are folders: they get no download
                // icon, deletion is allowed, and a row click navigates into them instead of
                // previewing.
                if (data.file_type == "目录") {
                    bind.itemDownload.visibility = View.GONE
                    bind.itemDelete.visibility = View.VISIBLE
                    bind.itemStatus.text = "-"
                } else if (data.file_status == null || data.file_status == OssCloud.FileStatus.Downloaded || data.file_status == OssCloud.FileStatus.None|| data.file_status == OssCloud.FileStatus.Downloading) {
                    if (data.file_status == OssCloud.FileStatus.Downloaded)
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_downloaded")
                    else if (data.file_status ==OssCloud.FileStatus.Downloading)
                        bind.itemStatus.text = "${data.process}%"
                    else
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_normal")
                    bind.itemDelete.visibility = View.VISIBLE
                    bind.itemDownload.visibility = View.VISIBLE
                    bind.itemDownload.setOnClickListener {
                        // A click starts a download unless the entry is already downloaded with
                        // its local file present, or a download is already running. A Downloaded
                        // entry whose local file was deleted is fetched again.
                        if (!(data.file_status == OssCloud.FileStatus.Downloaded && FileUtils.isFileExists(data.localpath))&& (data.file_status != OssCloud.FileStatus.Downloading)){
                            data.file_status = OssCloud.FileStatus.Downloading
                            val downloadDirectory =PathUtils.getExternalStoragePath() + "/Cloud"
                            val fileDirectory = File(downloadDirectory)
                            if (!fileDirectory.exists()) {
                                fileDirectory.mkdirs()
                            }
                            val fileName = data.name
                            // Downloads land in the Cloud folder of external storage, under a name
                            // that does not clash with an existing file; see
                            // generateUniqueFilePath.
                            val filePath = this@CloudHelper.generateUniqueFilePath(downloadDirectory, fileName)
                            val client = OkHttpClient()
                            val request = Request.Builder()
                                .url(data.url)
                                .build()
                            LogUtils.w("开始下载文件",data.url)

                            // OkHttp runs these callbacks on its own threads, so every change to
                            // data that is followed by an adapter notify is sent to the main
                            // thread through lifecycleScope.
                            client.newCall(request).enqueue(object : Callback {
                                override fun onFailure(call: Call, e: IOException) {
                                    ToastUtils.showShort("下载文件失败,请检查网络！")
                                    data.file_status= OssCloud.FileStatus.None
                                    data.process = "0"
                                    lifecycleScope.launch(Dispatchers.Main) {
                                        adapter.notifyDataSetChanged()
                                    }
                                }

                                override fun onResponse(call: Call, response: Response) {
                                    // The body is read on an IO coroutine; the loop writes 20 KiB
                                    // chunks and reports progress after each one.
                                    lifecycleScope.launch(Dispatchers.IO) {
                                        if (response.isSuccessful) {
                                            val inputStream = response.body?.byteStream()
                                            val totalLength = response.body?.contentLength()
                                            val file = File(filePath)
                                            val outputStream = FileOutputStream(file)
                                            var bytesWritten: Long = 0
                                            var bytesRead = 0
                                            val buffer = ByteArray(1024 * 20)

                                            try {
                                            outputStream.use { output ->
                                                while ((inputStream?.read(buffer)?.also { bytesRead = it } ?: -1) != -1) {
                                                    output.write(buffer, 0, bytesRead)
                                                    bytesWritten += bytesRead
                                                    // Progress is bytes written over Content-Length, for
                                                    // example 20480 of 102400 bytes gives 20. The value
                                                    // is capped at 100 before it is shown.
                                                    val progress = (bytesWritten * 100 / totalLength!!).toInt()
                                                    LogUtils.w("修复问题",progress,data.path)
                                                    lifecycleScope.launch(Dispatchers.Main) {
                                                        data.process = progress.coerceAtMost(100).toString()
                                                        // Only this entry's row is redrawn; indexOf finds it
                                                        // by equality in the current list.
                                                        adapter.notifyItemChanged(adapter.datas.indexOf(data))
                                                    }
                                                }
                                                output.flush()
                                            }
                                            } catch (e: IOException) {
                                                // On a stream or write error the partial file is
                                                // removed and the entry goes back to None at 0
                                                // percent, so the button can be used again.
                                                FileUtils.delete(filePath)
                                                lifecycleScope.launch(Dispatchers.Main) {
                                                    ToastUtils.showShort("下载文件失败,请检查网络！")
                                                    data.file_status= OssCloud.FileStatus.None
                                                    data.process = "0"
                                                    adapter.notifyDataSetChanged()
                                                }
                                                return@launch
                                            }
                                            // Success records the local path, which later clicks
                                            // use to open or preview the file without downloading
                                            // it again.
                                            lifecycleScope.launch(Dispatchers.Main) {
                                                data.file_status = OssCloud.FileStatus.Downloaded
                                                data.process = "100"
                                                data.localpath = filePath
                                                adapter.notifyItemChanged(adapter.datas.indexOf(data))
                                            }
                                        } else {
                                            // A non-successful response resets the entry the same
                                            // way as a network failure; no local file is opened in
                                            // this branch.
                                            lifecycleScope.launch(Dispatchers.Main) {
                                                ToastUtils.showShort("下载文件失败")
                                                data.file_status= OssCloud.FileStatus.None
                                                data.process = "0"
                                                adapter.notifyDataSetChanged()
                                            }
                                        }
                                    }
                                }
                            })
                        }
                    }

                } else {
                    bind.itemDownload.visibility = View.GONE
                    bind.itemDelete.visibility = View.GONE
                    bind.itemStatus.text = LangKit.getString("cloud_file_status_uploading")
                }
                // A row click first hides both the option buttons and the detail panel, so options
                // from an earlier selection never stay wired to a different entry.
                bind.root.setOnClickListener {
                    tabBind.preOption.children.forEach {
                        it.visibility= View.GONE
                    }
                    tabBind.pvDetail.children.forEach {
                        it.visibility= View.GONE
                    }
                    if (data.file_type == "目录") {
                        // The breadcrumb grows only when moving to a different folder while no
                        // refresh is running. The list is reloaded either way, so tapping the
                        // current folder acts as a refresh.
                        if (currPath!=data.path)
                        {
                            if (!tabBind.swipeLayout.isRefreshing)
                            pathadapter.forward(data)
                        }
                        flushList(data.path)
                        currPath = data.path
                        val file = File("Cloud/$currPath")
                        // Outside file-pick mode, the opened folder, prefixed with "Cloud/",
                        // becomes the only selected item in PickerManager.
                        if (!PickerManager.isFilePick) {
                            PickerManager.selectedList.clear()
                            PickerManager.selectedList.add(file)
                        }
                    } else {
                        // For files, the detail panel is filled from the entry's metadata, with
                        // resolution and duration hidden.
                        tabBind.pvDetail.children.forEach {
                            it.visibility= View.VISIBLE
                        }
                        tabBind.pvTitle.visibility=View.VISIBLE
                        tabBind.pvTitle.text = data.name.removeSuffix("/")
                        tabBind.pvTitle.isSelected=true
                        if (data.mod_time!="-")
                            tabBind.pvModifyTime.text = String.format(LangKit.getString("pre_modify_time"),data.localTime())
                        else
                            tabBind.pvModifyTime.text = "-"
                        if (data.file_size!="-")
                            tabBind.pvSize.text = String.format(LangKit.getString("pre_size"),data.file_size)
                        else
                            tabBind.pvSize.text = "-"
                        tabBind.pvResolution.visibility=View.GONE
                        tabBind.pvType.text = String.format(LangKit.getString("pre_type"),data.type())
                        tabBind.pvDuration.visibility=View.GONE
                        tabBind.pvImage.setImageResource(data.icon())
                        // Image and Video entries get a remote thumbnail from their url, scaled
                        // into 400 by 400; other types keep the icon set just above. For images,
                        // clear cancels any earlier load into the view first.
                        if (data.type()=="Image")
                        {
                            Glide.with(tabBind.root.context).clear(tabBind.pvImage)
                            Glide.with(tabBind.root.context)
                                .load(data.url)
                                .placeholder(R.mipmap.ic_file_image)
                                .error(R.mipmap.ic_file_image)
                                .override(400,400)
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(tabBind.pvImage)
                        }else if (data.type()=="Video")
                        {
                            LogUtils.w("修复问题",data.type(),data.url)
                            Glide.with(tabBind.root.context)
                                .load(data.url)
                                .placeholder(R.mipmap.ic_file_image)
                                .error(R.mipmap.ic_file_image)
                                .override(400,400)
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(tabBind.pvImage)
                        }
                        // A second click on the entry already in preview opens the downloaded
                        // copy, if it is still on disk.
                        if (preViewPath==data&&data.file_status == OssCloud.FileStatus.Downloaded&&FileUtils.isFileExists(data.localpath))
                        {
                            File(data.localpath).open()
                        }
                        // The previously previewed row is found before preViewPath is replaced, so
                        // both the old row and the new one are redrawn and the highlight moves.
                        val lastdata=adapter.datas.find { item->item==preViewPath }
                        preViewPath=data
                        LogUtils.w(preViewPath)
                        if (lastdata!=null) {
                            val lastposition=adapter.datas.indexOf(lastdata)
                            adapter.notifyItemChanged(lastposition)
                        }
                        adapter.notifyItemChanged(adapter.datas.indexOf(data))

                        // Options come from the local file when it exists. Otherwise downloadPre
                        // offers them from the name's extension and downloads on demand; a
                        // Downloaded entry whose file is gone is reset to None first.
                        if (data.file_status == OssCloud.FileStatus.Downloaded) {
                            if (FileUtils.isFileExists(data.localpath))
                            {
                                preOption(File(data.localpath))
                            }
                            else
                            {
                                data.file_status = OssCloud.FileStatus.None
                                downloadPre(data)
                            }
                        }
                        else
                        {
                            downloadPre(data)
                        }
                    }

                }
                bind.root.tag = data.path
                // Delete asks for confirmation. Only on confirm are the detail and option panels
                // hidden and DeleteAction run for this entry, with the helper passed along.
                bind.itemDelete.setOnClickListener {
                    val confirmDialog = ConfirmDialog(ActivityUtils.getTopActivity())
                    confirmDialog.fConfirm = {
                        val successProcess={Position:Int->
                            if (Position!=-1)
                            {
                                lifecycleScope.launch(Dispatchers.Main) {
                                    adapter.removeUpload()
                                    val index=adapter.datas.indexOf(data)
                                    if (index!=-1) {
                                        adapter.datas.removeAt(index)
                                        adapter.notifyItemRemoved(index)
                                    }
                                }
                            }
                        }
                        tabBind.pvDetail.children.forEach {
                            it.visibility= View.GONE
                        }
                        tabBind.preOption.children.forEach {
                            it.visibility= View.GONE
                        }
                        DeleteAction(data, this@CloudHelper)()
                    }
                    confirmDialog.cShow(LangKit.getString("cshow_title_tip"), LangKit.getString("cshow_msg_delete_confirm"),
                    confirm = LangKit.getString("confirm"), cancel = LangKit.getString("cancel"))
                }
            }


        }

        override fun getItemCount(): Int = datas.size


        /**
         * Clears the preview state, then, unless already at rootPath, moves currPath to its
         * parent, reloads it and pops the breadcrumb. Returns true when it moved up and false at
         * the root, so the caller can handle the back press another way.
         */
        @SuppressLint("SetTextI18n")
        @Suppress("UNCHECKED_CAST")
        fun back() : Boolean
        {
            preViewPath=null
            tabBind.pvDetail.children.forEach {
                it.visibility= View.GONE
            }
            tabBind.preOption.children.forEach {
                it.visibility= View.GONE
            }
            tabBind.pvTitle.text=""
            if (currPath!=rootPath) {
                // For example, "client/mac/001122334455/docs/" becomes "client/mac/001122334455/".
                currPath = getParentWithSlash(currPath)
                flushList(currPath)
                pathadapter.back()
                this.notifyDataSetChanged()
                return true
            }
            else{
                return false
            }
        }


    }
    /**
     * Breadcrumb bar. pathList holds the chain of folders from the root to currPath, with the root
     * at index 0: forward pushes a folder, back pops the last one, and a click cuts the chain
     * after the clicked folder.
     */
    @SuppressLint("NotifyDataSetChanged")
    inner class PathAdapter : RecyclerView.Adapter<PathAdapter.ItemHolder>()
    {
        private var pathList= arrayListOf<OssCloud>()
        private var currentpath : OssCloud?=null
        /**
         * Resets the chain to a single root entry.
         */
        fun setRootData(list : OssCloud) {
            pathList.clear()
            pathList.add(list)
            currentpath=list
            notifyDataSetChanged()
        }
        fun forward(data : OssCloud) {
            pathList.add(data)
            // Scrolls so the newly added crumb is visible.
            tabBind.listPath.smoothScrollToPosition(pathList.lastIndex)
            currentpath=data
            notifyDataSetChanged()
        }
        fun back() {
            // Removes the last crumb. It is called from ItemAdapter.back after currPath has moved
            // up, which keeps the chain in step with the list.
            pathList.remove(pathList[pathList.lastIndex])
            notifyDataSetChanged()
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            val bind = ItemSubPathBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ItemHolder(bind)
        }

        override fun getItemCount(): Int = pathList.size

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            holder.bind(pathList[position], position)
        }
        @SuppressLint("NotifyDataSetChanged")
        inner class ItemHolder(private val binding: ItemSubPathBinding):RecyclerView.ViewHolder(binding.root)
        {
            fun bind(path : OssCloud,position :Int)
            {
                // The root crumb shows the helper's name; deeper crumbs show the last segment of
                // their folder.
                if (position==0)
                    binding.tvName.text=name.removeSuffix("/")
                else
                    binding.tvName.text=extractLastSegmentWithSlash(path.path)
                binding.tvName.setSelected(true)
                // The cursor marker is hidden on the crumb for the folder being shown and visible
                // on all the others.
                binding.cursor.visibility=if (currPath==path.path) View.GONE else View.VISIBLE
                binding.root.setOnClickListener {

                    // Clicking a crumb drops every crumb after it: with root, docs and docs/a
                    // shown, a click on docs leaves root and docs. The preview is cleared and the
                    // folder is reloaded through GetFileList directly.
                    val index=pathList.indexOf(path)
                    currentpath=path
                    LogUtils.w(index)
                    pathList.subList(index+1,pathList.size).clear()
                    currPath=path.path
                    preViewPath=null
                    tabBind.pvDetail.children.forEach {
                        it.visibility= View.GONE
                    }
                    tabBind.preOption.children.forEach {
                        it.visibility= View.GONE
                    }
                    tabBind.pvTitle.text=""
                    GetFileList(currPath)
                    notifyDataSetChanged()
                }
            }

        }
        /**
         * Returns the segment before the last slash: "client/mac/001122334455/docs/" splits into
         * client, mac, 001122334455, docs and an empty last part, so "docs" is returned. A path
         * with no slash yields "".
         */
        fun extractLastSegmentWithSlash(path: String): String {
            val segments = path.split('/')
            segments.forEach { LogUtils.w(it) }
            if (segments.size<2)
                return ""
            else
                return segments[segments.size-2]
        }

    }
    /**
     * Both adapters read the helper's lateinit fields while binding; init attaches them to the
     * views only after those fields are set.
     */
    val adapter=ItemAdapter()
    val pathadapter=PathAdapter()
    /**
     * Must be called once before the other methods. It stores the scope, binding and name, derives
     * the root from the MAC address without colons (00:11:22:33:44:55 gives
     * "client/mac/001122334455/"), wires the tab's views and loads the root listing.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun init(lifecycleScope: LifecycleCoroutineScope,tabBind : TabCloudBinding,name : String) {
        this.lifecycleScope = lifecycleScope
        this.tabBind=tabBind
        this.name=name
        rootPath="client/mac/${NetUtil.getMacAddress().replace(":","")}/"
        currPath=rootPath
        tabBind.storageIcon.setImageResource(R.mipmap.ic_storage_cloud)
        tabBind.upload.text=LangKit.getString("cloud_upload")
        tabBind.searchBox.hint=LangKit.getString("search")
        tabBind.searchButton.isEnabled=false
        tabBind.listFile.adapter=adapter
        tabBind.listPath.adapter=pathadapter
        tabBind.optionBar.setOnClickListener { PickerManager.hindKB() }
        tabBind.preview.setOnClickListener { PickerManager.hindKB() }
        // Tapping the storage icon jumps back to the root folder and reloads it.
        tabBind.storageIcon.setOnClickListener {
            tabBind.swipeLayout.isRefreshing = true
            currPath = rootPath
            flush()
        }
        // Pull-to-refresh reloads the folder currently shown.
        tabBind.swipeLayout.setOnRefreshListener {
            flushList(currPath)
        }
        // Each posted listing replaces the adapter data, stops the spinner and re-adds pending
        // uploads missing from it. observeForever has no lifecycle owner, so this observer is not
        // tied to any lifecycle.
        ossCloudList.observeForever {
            adapter.setData(it)
            tabBind.swipeLayout.isRefreshing = false
            adapter.findInsert()
        }
        tabBind.upload.setOnClickListener {
            val dialog = CloudImportDialog(ActivityUtils.getTopActivity())
            // The import dialog's confirm action is a CloudFileUploader bound to this helper.
            dialog.fConfirm = CloudFileUploader(this)
            dialog.show()
        }
        flushList(currPath)
        // Outside file-pick mode, the root folder, prefixed with "Cloud/", is selected at start.
        if (!PickerManager.isFilePick)
        {
            PickerManager.selectedList.clear()
            PickerManager.selectedList.add(File("Cloud/$rootPath"))
        }
    }
    /**
     * Clears focus from the search box, which hides its cursor.
     */
    fun hideCursor() {
        tabBind.searchBox.clearFocus()
    }
    /**
     * Shows option buttons for a file that is already on the device. Online preview is offered
     * when OnlinePreviewType.isOnlineSupport accepts the file, and insert into the external app
     * when isAllSupport does; both can appear.
     */
    private fun preOption(file : File) {
        val onlineSupport=OnlinePreviewType.isOnlineSupport(file)
        if (onlineSupport){
            LogUtils.w("修复问题","123")
            tabBind.poOnlinePv.visibility = View.VISIBLE
            tabBind.poOnlinePv.setOnClickListener {
                // Files over 100 MiB (104857600 bytes) are refused before any dialog is shown.
                if (file.length() > 100 * 1024 * 1024) {
                    ToastUtils.showShort("File size too large")
                    return@setOnClickListener
                }
                val dialog = RoundProgressDialog(ActivityUtils.getTopActivity()).setText(
                    LangKit.getString("cloud_file_status_uploading")
                )
                dialog.show()

                // previewProcessFun gets the first chance; when it returns true, it has taken over
                // the dialog and the preview.
                if (previewProcessFun(file, dialog))
                    return@setOnClickListener
                else {
                    // A file that was uploaded before reuses its cached share url and skips the
                    // upload.
                    OPCacheUtils.isInOPCache(file.path)?.let {
                        dialog.dismiss()
                        WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(it).toBase64)
                        return@setOnClickListener
                    }
                    // Otherwise the file is uploaded. On success the share url is cached for next
                    // time and opened in a web view through GetPreviewUrl; the trailing lambda
                    // closes the dialog and shows an error toast.
                    OssShareManager.createUpload(file.path, successCall = { shareUrl ->
                        LogUtils.w("修复问题","postProcess")
                        OPCacheUtils.insert(file.path, shareUrl).start()
                        dialog.dismiss()

                        WebViewHelper(ActivityUtils.getTopActivity()).openUrl(
                            GetPreviewUrl(
                                shareUrl
                            ).toBase64
                        )
                    })
                    {
                        dialog.dismiss()
                        ToastUtils.showShort("预览文件失败,请重试.")
                    }

                }
            }
        }
        if (OnlinePreviewType.isAllSupport(file))
        {
            tabBind.poInsertUm.visibility = View.VISIBLE
            LogUtils.w("修复问题","123")
            tabBind.poInsertUm.setOnClickListener {
                // The intent targets a fixed launcher activity in the package PackName.umind and
                // passes the local path and any cached share url as extras; this app then exits.
                val packageName = PackName.umind
                val keyword = "xiufuwenti"
                val isInstalled = AppUtils.isAppInstalled(packageName)

                LogUtils.w(keyword,file,isInstalled)

                if (isInstalled)
                {
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.setComponent(ComponentName(PackName.umind, "com.dazzle.whiteboard.ui.UMindMainActivity"))
                    val bundle = Bundle()
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    bundle.putString("insert_online_support_file",file.path)
                    bundle.putString("insert_online_support_file_cache", OPCacheUtils.isInOPCache(file.path))
                    intent.putExtras(bundle)
                    ActivityUtils.startActivity(intent)
                    AppUtils.exitApp()
                }
                else
                {
                    ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.")
                }
            }
        }
    }
    /**
     * Loads the root listing. currPath is reset right after the request is launched, because
     * GetFileList with no argument lists the root.
     */
    fun flush(){
        PickerManager.flushMenu?.invoke()
        GetFileList()
        currPath= rootPath
    }
    /**
     * Reloads path with the spinner shown; an empty path lists the root.
     */
    fun flushList(path : String=""){
        PickerManager.flushMenu?.invoke()
        tabBind.swipeLayout.isRefreshing = true
        GetFileList(path)
    }
    /**
     * Lists one server folder on an IO coroutine. An empty argument means the per-device root,
     * rebuilt here from the MAC address. The request asks for page 1 with up to 999 entries, and
     * the result reaches the UI only through ossCloudList.
     */
    fun GetFileList(currpath : String="") {
        val upath= "client/mac/${NetUtil.getMacAddress().replace(":","")}/"
        val subdir=if (currpath=="") upath else currpath
        tabBind.swipeLayout.isRefreshing = true
        lifecycleScope.launch(Dispatchers.IO) {
            var tempdatalist = arrayListOf<OssCloud>()
            val param = listOf(
                Pair("kitname", "share_ali"),
                Pair("path", subdir),
                Pair("page", "1"),
                Pair("num", "999")
            )
            // The host comes from the cloud.host system property, with a fixed default, on port
            // 10000.
            Fuel.get("http://${System.getProperty("cloud.host", "203.0.113.10")}:10000/rest/v2/shareprivate_list", param)
                .response { request, response, result ->
                    val json = try {
                        JSONObject(String(response.data))
                    } catch (e: JSONException) {
                        // A body that is not JSON, such as an empty body after a network failure,
                        // posts an empty list so the observer still stops the spinner.
                        ossCloudList.postValue(tempdatalist)
                        return@response
                    }
                    tempdatalist.clear()
                    // Entries are read only when total is positive. Each element of data becomes
                    // an OssCloud built from its name, path, url, mod_time, file_type and
                    // file_size, and optString turns missing keys into empty strings.
                    if (json.optInt("total") > 0) {
                        val result = json.optJSONArray("data") as JSONArray
                        (0 until result.length()).forEach {
                            tempdatalist.add(
                                (result[it] as JSONObject).let { o -> OssCloud(o.optString("name"), o.optString("path"), o.optString("url"), o.optString("mod_time"), o.optString("file_type"), o.optString("file_size")) }
                            )
                        }

                    }
                    // postValue hands the list to the main thread, where the observer applies it.
                    ossCloudList.postValue(tempdatalist)
                }
        }

    }

    /**
     * Returns true when the tab moved up a folder and false when it was already at the root.
     */
    fun back(): Boolean {
        return adapter.back()
    }

    /**
     * Paths.get drops the trailing slash, so the parent of "a/b/c/" is "a/b", returned as "a/b/".
     * ItemAdapter.back calls this only below the root, where a parent exists.
     */
    fun getParentWithSlash(whole: String): String {
        val dir = Paths.get(whole).parent
        return "$dir/"

    }

    /**
     * Equal strings give false. Otherwise both paths are resolved with toRealPath, which requires
     * them to exist on the local file system, and the result tells whether the second lies inside
     * the first.
     */
    fun isSubPath(superAll: String, superSub: String): Boolean {
        if (superAll==superSub)
            return false
        val superPath = Paths.get(superAll).toRealPath()
        val subPath = Paths.get(superSub).toRealPath()
        return subPath.startsWith(superPath)
    }
    fun getCurrPath(): String {
        return ""
    }

    /**
     * Shows option buttons for a file that is not on the device, judged by the extension of its
     * name: "scan.pdf" gives "pdf", while a name with no dot gives "" and offers neither button. A
     * button click downloads through downloadfile first, and the flags tell its completion handler
     * what to do next.
     */
    private fun downloadPre(file:OssCloud) {
        val ext= file.name.substringAfterLast('.',"")
        if (ext.isNotEmpty()&&OnlinePreviewType.isExtenOnlineSupport(ext))
        {
            tabBind.poOnlinePv.visibility = View.VISIBLE
            tabBind.poOnlinePv.setOnClickListener {
                if (file.file_status == OssCloud.FileStatus.Downloaded) {
                    // Size limits in this method use file.size() and are 10 MiB (10485760 bytes).
                    if (file.size() > 10 * 1024 * 1024) {
                        ToastUtils.showShort("File size too large")
                        return@setOnClickListener
                    }
                    if (!FileUtils.isFileExists(file.localpath)) {
                        if (file.size() > 10 * 1024 * 1024) {
                            ToastUtils.showShort("File size too large")
                            return@setOnClickListener
                        }
                        isPreView = true
                        isImportUm = false
                        return@setOnClickListener
                    }
                    val dialog = RoundProgressDialog(ActivityUtils.getTopActivity()).setText(
                        LangKit.getString("cloud_file_status_uploading")
                    )
                    dialog.show()

                    // Same cache-then-upload path as in preOption, keyed by the path of the local
                    // copy.
                    OPCacheUtils.isInOPCache(file.localpath)?.let {
                        dialog.dismiss()
                        WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(it).toBase64)
                        return@setOnClickListener
                    }
                    OssShareManager.createUpload(file.localpath, successCall = { shareUrl ->
                        OPCacheUtils.insert(file.localpath, shareUrl).start()
                        dialog.dismiss()

                        WebViewHelper(ActivityUtils.getTopActivity()).openUrl(
                            GetPreviewUrl(
                                shareUrl
                            ).toBase64
                        )
                    })
                    {
                        dialog.dismiss()
                        ToastUtils.showShort("预览文件失败,请重试.")
                    }
                }
                else
                {
                    if (file.size() > 10 * 1024 * 1024) {
                        ToastUtils.showShort("File size too large")
                        return@setOnClickListener
                    }
                    // For a file not yet downloaded, the preview flag is set before downloadfile,
                    // whose completion handler then starts the preview.
                    isPreView = true
                    isImportUm = false
                    downloadfile(file)
                }
            }
        }
        if (ext.isEmpty())
            return
        // Insert is offered for extensions accepted by isAllExtenSupport. A downloaded file with
        // its local copy present launches the external app at once; otherwise the download runs
        // first with isImportUm set.
        if (OnlinePreviewType.isAllExtenSupport(ext))
        {
            tabBind.poInsertUm.visibility = View.VISIBLE
            tabBind.poInsertUm.setOnClickListener {
                LogUtils.w("修复问题",file)
                if (file.file_status == OssCloud.FileStatus.Downloaded) {
                    if (!FileUtils.isFileExists(file.localpath)) {
                        if (file.size() > 10 * 1024 * 1024) {
                            ToastUtils.showShort("File size too large")
                            return@setOnClickListener
                        }
                        isImportUm = true
                        isPreView = false
                        return@setOnClickListener
                    }
                    else
                    {
                        if (AppUtils.isAppInstalled(PackName.umind))
                        {
                            val intent = Intent(Intent.ACTION_MAIN)
                            intent.setComponent(
                                ComponentName(
                                    PackName.umind,
                                    "com.dazzle.whiteboard.ui.UMindMainActivity"
                                )
                            )
                            val bundle = Bundle()
                            intent.addCategory(Intent.CATEGORY_LAUNCHER)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            bundle.putString(
                                "insert_online_support_file",
                                file.localpath
                            )
                            bundle.putString(
                                "insert_online_support_file_cache",
                                OPCacheUtils.isInOPCache(file.localpath)
                            )
                            intent.putExtras(bundle)
                            ActivityUtils.startActivity(intent)
                            AppUtils.exitApp()
                        }
                        else {
                            ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.")
                        }
                    }
                }
                else
                {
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
     * Downloads an entry for preview or insert behind a blocking progress dialog, unlike the row's
     * download button, which shows a percentage in the row. Nothing happens when the entry is
     * already downloaded and its local file is present.
     */
    private fun downloadfile(data:OssCloud) {
        if (!(data.file_status == OssCloud.FileStatus.Downloaded && FileUtils.isFileExists(data.localpath))) {
            // Status stays None during this download, so the row shows the normal state rather
            // than a percentage.
            data.file_status = OssCloud.FileStatus.None
            val downloadDirectory = PathUtils.getExternalStoragePath() + "/Cloud"
            val fileDirectory = File(downloadDirectory)
            if (!fileDirectory.exists()) {
                fileDirectory.mkdirs()
            }
            val fileName = data.name
            val filePath = generateUniqueFilePath(downloadDirectory, fileName)
            val client = OkHttpClient()
            val request = Request.Builder()
                .url(data.url)
                .build()
            LogUtils.w("开始下载文件", data.url)
            // One ProgressCycleDialog is shared through PickerManager, and a new one is created
            // only when none is showing. It is built on the application context, so it uses the
            // overlay window type to show outside an activity. Cancelling it deletes the partial
            // file and clears the preview flag.
            if (PickerManager.progressDialog?.isShowing != true)
            {
                PickerManager.progressDialog = ProgressCycleDialog(Utils.getApp()).apply {
                    window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                    show()
                    setOnCancelListener {
                        FileUtils.delete(filePath)
                        isPreView = false
                    }
                }
                PickerManager.progressDialog?.setText(LangKit.getString("cloud_file_status_downloading"))
            }
            client.newCall(request).enqueue(object : Callback {
                // Also called from the read loop below on a stream error, after the partial file
                // has been deleted.
                override fun onFailure(call: Call, e: IOException) {
                    ToastUtils.showShort("下载文件失败,请检查网络！")
                    data.file_status = OssCloud.FileStatus.None
                    data.process = "0"
                    lifecycleScope.launch(Dispatchers.Main) {
                        PickerManager.progressDialog?.cancel()
                    }
                    isPreView = false
                }

                override fun onResponse(call: Call, response: Response) {
                    lifecycleScope.launch(Dispatchers.IO) {
                        if (response.isSuccessful) {
                            val inputStream = response.body?.byteStream()
                            val totalLength = response.body?.contentLength()
                            val file = File(filePath)
                            val outputStream = FileOutputStream(file)
                            var bytesWritten: Long = 0
                            var bytesRead: Int
                            val buffer = ByteArray(1024 * 20)

                            try {
                            // Same chunked copy as the row download, but progress is only logged.
                            outputStream.use { output ->
                                while (inputStream?.read(buffer)
                                        .apply { bytesRead = this!! } != -1
                                ) {
                                    output.write(buffer, 0, bytesRead)
                                    bytesWritten += bytesRead
                                    val progress =
                                        (bytesWritten * 100 / totalLength!!).toInt()
                                    LogUtils.w("修复问题", progress)
                                }
                                output.flush()
                            }
                            } catch (e: IOException) {
                                FileUtils.delete(filePath)
                                onFailure(call, e)
                                return@launch
                            }
                            // On the main thread the entry is marked downloaded, its path is
                            // recorded and the dialog is closed; then the flags decide the next
                            // step. Preview runs only for files under 10 MiB by data.size(), and
                            // the insert flag launches the external app with the new path.
                            lifecycleScope.launch(Dispatchers.Main) {
                                data.file_status = OssCloud.FileStatus.Downloaded
                                data.process = "100"
                                data.localpath = filePath
                                PickerManager.progressDialog?.dismiss()
                                // Both callbacks passed to previewProcess clear isPreView, so a
                                // finished preview does not repeat after the next download.
                                if (isPreView && data.size() < 10 * 1024 * 1024) {
                                    val successProcess = { url: String ->
                                        isPreView = false
                                        WebViewHelper(ActivityUtils.getTopActivity()).openUrl(
                                            GetPreviewUrl(
                                                url
                                            ).toBase64
                                        )
                                    }

                                    val failProcess = {
                                        ToastUtils.showShort("预览文件失败,请重试.")
                                        isPreView = false
                                    }

                                    previewProcess(
                                        data.localpath,
                                        successProcessFun = successProcess,
                                        failProcessFun = failProcess
                                    )
                                }
                                if (isImportUm) {
                                    val packageName = PackName.umind
                                    val isInstalled =
                                        AppUtils.isAppInstalled(packageName)
                                    if (isInstalled) {
                                        val intent =
                                            Intent(Intent.ACTION_MAIN)
                                        intent.setComponent(
                                            ComponentName(
                                                PackName.umind,
                                                "com.dazzle.whiteboard.ui.UMindMainActivity"
                                            )
                                        )
                                        val bundle = Bundle()
                                        intent.addCategory(Intent.CATEGORY_LAUNCHER)
                                        intent.flags =
                                            Intent.FLAG_ACTIVITY_NEW_TASK
                                        bundle.putString(
                                            "insert_online_support_file",
                                            filePath
                                        )
                                        bundle.putString(
                                            "insert_online_support_file_cache",
                                            OPCacheUtils.isInOPCache(filePath)
                                        )
                                        intent.putExtras(bundle)
                                        ActivityUtils.startActivity(intent)
                                        AppUtils.exitApp()
                                    } else {
                                        ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.")
                                    }

                                }
                            }
                        } else {
                            // A non-successful response resets the entry and cancels the dialog on
                            // the main thread; isPreView is cleared right away on this thread.
                            lifecycleScope.launch(Dispatchers.Main) {
                                ToastUtils.showShort("下载文件失败")
                                data.file_status = OssCloud.FileStatus.None
                                data.process = "0"
                                PickerManager.progressDialog?.cancel()
                            }
                            isPreView = false
                        }
                    }
                }
            })
        }
    }
    /**
     * Returns a path in downloadDirectory that no existing file takes, adding (1), (2) and so on
     * before the last extension. "report.pdf" with report.pdf and report(1).pdf present gives
     * report(2).pdf; "notes" with no dot gives notes(1); "a.tar.gz" gives a.tar(1).gz.
     */
    private fun generateUniqueFilePath(downloadDirectory: String, fileName: String): String {
        // File(fileName).name keeps only the last path component, so "docs/x.txt" becomes "x.txt".
        val localName = File(fileName).name
        var filePath = "$downloadDirectory${File.separator}$localName"
        val extension = localName.substringAfterLast(".","")
        val prefix = localName.substringBeforeLast(".")
        val baseFileName = if (prefix==localName) localName else prefix
        var i = 1
        while (File(filePath).exists()) {
            val formattedFileName = "$baseFileName($i)" + if (extension.isNotEmpty()) ".$extension" else ""
            filePath = "$downloadDirectory${File.separator}$formattedFileName"
            i++
        }
        return filePath
    }
    /**
     * Entry last opened in the detail panel, or null. It drives row highlighting and the
     * open-on-second-click check, and is cleared on back and on breadcrumb clicks.
     */
    private var preViewPath : OssCloud?=null

}
