/*
 * Drives a share tab in the picker: it fills a RecyclerView with the user's server-side shares,
 * locally imported share files and any other Aria download tasks that carry share JSON, and shows
 * each row's download state. init binds the views, registers observers on ossShareList and
 * queryShare, then calls flush. flush reloads imports and requests the share list; the result is
 * posted to ossShareList and rebuilt into rows by ItemAdapter.setData. Entering a quick code posts
 * the found share to queryShare, which hands it to OssDownLoadManager.startNew and then rebuilds
 * the rows. Aria progress arrives through running, taskComplete and taskFail, which all funnel
 * into ItemAdapter.update.
 */
package com.dorrivan.ufile.picker

import android.os.Handler
import android.os.Looper
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.download.DownloadEntity
import com.arialyy.aria.core.task.DownloadTask
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.R
import com.dorrivan.ufile.ShareImportManager
import com.dorrivan.ufile.databinding.ItemCardShareBinding
import com.dorrivan.ufile.databinding.ItemSubPathBinding
import com.dorrivan.ufile.databinding.TabShareBinding
import com.dorrivan.ufile.net.AbsCall
import com.dorrivan.ufile.net.ApiRetrofit
import com.dorrivan.ufile.oss.OssDownLoadManager
import com.dorrivan.ufile.oss.OssImportDialog
import com.dorrivan.ufile.oss.OssShare
import com.dorrivan.ufile.oss.OssShareManager
import com.dorrivan.ufile.oss.default_
import com.dorrivan.ufile.open
import com.dorrivan.ufile.toastByLangKit
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.internal.toLongOrDefault

class ShareHelper {
    /**
     * Holds the latest server share list. Its observer in init rebuilds the adapter whenever a
     * list is posted, including the empty list posted when a request fails.
     */
    val ossShareList = MutableLiveData<List<OssShare>>().default_(listOf())
    /**
     * Receives the share found by a quick code; its observer passes it to
     * OssDownLoadManager.startNew.
     */
    val queryShare = MutableLiveData<OssShare>()
    val adapter = ItemAdapter()
    private lateinit var tabBind: TabShareBinding
    private lateinit var lifecycleScope: LifecycleCoroutineScope
    /**
     * Always returns an empty string.
     */
    val currPath: String
        get() = ""
    private var rootPath: String? = null
    lateinit var name: String
    val pathAdapter = PathAdapter()

    /**
     * init must run before flush, hideCursor or any adapter binding, because tabBind and
     * lifecycleScope are lateinit and flush needs both. Observers are added with observeForever
     * and never removed here, so each call to init adds another pair and keeps this helper
     * reachable from both LiveData objects.
     */
    fun init(lifecycleScope: LifecycleCoroutineScope, bind: TabShareBinding, rootPath: String, name: String) {
        this.lifecycleScope = lifecycleScope
        this.tabBind = bind
        this.rootPath = rootPath
        this.name = name
        this.tabBind.storageIcon.setImageResource(R.mipmap.ic_storage_quick_share)
        this.tabBind.importButton.setText(LangKit.getString("share_import"))
        this.tabBind.inputBox.setHint(LangKit.getString("share_import_hint"))
        this.tabBind.searchBox.setHint(LangKit.getString("search"))
        this.tabBind.searchBox.setEnabled(false)
        bind.listFile.adapter = adapter
        bind.listPath.adapter = pathAdapter
        bind.optionBar.setOnClickListener {
            PickerManager.hindKB()
        }
        bind.preview.setOnClickListener {
            PickerManager.hindKB()
        }
        bind.storageIcon.setOnClickListener {
            // The icon click shows the refresh spinner itself, as the swipe gesture does; the
            // ossShareList observer hides it in both cases.
            bind.swipeLayout.isRefreshing = true
            flush()
        }
        bind.swipeLayout.setOnRefreshListener {
            flush()
        }
        // Runs on the main thread for every posted list, success or failure, so the spinner stops
        // once a request finishes.
        ossShareList.observeForever {
            bind.swipeLayout.isRefreshing = false
            adapter.setData(it)
        }
        queryShare.observeForever {
            // The callback re-runs setData with the last known server list, or an empty list if
            // none has arrived, so task rows pick up the new download.
            OssDownLoadManager.startNew(it) {
                LogUtils.d("执行下载，post value", ossShareList.value?.size)
                adapter.setData(ossShareList.value ?: listOf())
            }
        }
        bind.importButton.setOnClickListener {
            val topActivity = ActivityUtils.getTopActivity()
            OssImportDialog(topActivity).show()
        }
        bind.downloadButton.setOnClickListener {
            val input = bind.inputBox.text.toString()
            // An empty code never reaches the server; the input is not trimmed, so whitespace is
            // sent as typed.
            if (input.isEmpty()) {
                toastByLangKit("share_code_input_tip")
                return@setOnClickListener
            }
            queryShare(input)
        }
        this.flush()
    }

    fun hideCursor() {
        tabBind.searchBox.clearFocus()
        tabBind.inputBox.clearFocus()
    }

    /**
     * The menu refresh at the end runs at once on the calling thread, before the list request has
     * been sent.
     */
    fun flush() {
        LogUtils.w("刷新Share列表")
        lifecycleScope.launch(Dispatchers.IO) {
            // The breadcrumb always holds one segment, the tab name; its adapter update is
            // switched to Main because it touches views.
            val subPathList = arrayListOf(name)
            launch(Dispatchers.Main) {
                pathAdapter.setData(subPathList)
            }
            // findFile completes on this IO coroutine before the list request is enqueued.
            ShareImportManager.findFile()
            flushShareList()
        }
        PickerManager.flushMenu?.invoke()
    }

    /**
     * postValue works from any thread, and the observer then runs on the main thread. A failure
     * posts an empty list so the spinner stops and the rows still show imports and local tasks;
     * only code -1000 shows the network toast.
     */
    private fun flushShareList() {
        ApiRetrofit.appApi.queryShareList().enqueue(object : AbsCall<List<OssShare>>() {
            override fun onSuccess(data: List<OssShare>) {
                ossShareList.postValue(data)
            }

            override fun onFail(code: Int, msg: String) {
                ossShareList.postValue(listOf())
                if (code == -1000) {
                    toastByLangKit("share_net_err")
                }
            }

        })
    }

    /**
     * The keyboard is hidden first. On failure nothing is posted to queryShare: code -1 shows the
     * bad-code toast and every other code shows the network toast.
     */
    private fun queryShare(code: String) {
        KeyboardUtils.hideSoftInput(ActivityUtils.getTopActivity())
        ApiRetrofit.appApi.queryShareByQuickCode(code).enqueue(object : AbsCall<OssShare>() {

            override fun onSuccess(data: OssShare) {
                queryShare.postValue(data)
            }

            override fun onFail(code: Int, msg: String) {
                if (code == -1) {
                    toastByLangKit("share_code_error_tip")
                } else {
                    toastByLangKit("share_net_err")
                }
            }

        })
    }

    /**
     * Per-download counter for the first-time scroll. An entity absent from the map counts as 1;
     * update moves it to 2 when it first finds the row, and bind resets it to 1 when the download
     * has finished with its file present or has failed.
     */
    private val downloadEntityCountMap: MutableMap<DownloadEntity, Int> = mutableMapOf()

    fun getCount(entity: DownloadEntity): Int {
        return downloadEntityCountMap[entity] ?: 1
    }

    fun setCount(entity: DownloadEntity, value: Int) {
        downloadEntityCountMap[entity] = value
    }

    /**
     * The work runs on a new IO CoroutineScope, so the caller returns at once. Inside, the task is
     * looked up by id and the coroutine ends when Aria has no such task; otherwise the task is
     * cancelled with permission checks skipped. Here "this" is the coroutine scope, which becomes
     * the Aria receiver.
     */
    fun delete(entity: DownloadEntity) {
        try {
            CoroutineScope(Dispatchers.IO).launch {
                Aria.download(this).load(entity.id) ?: return@launch
                Aria.download(this).load(entity.id).ignoreCheckPermissions().cancel(false)
            }
        } catch (e: Exception) {
        }
    }

    fun setdownload() {
    }

    inner class ItemAdapter : RecyclerView.Adapter<ItemAdapter.ItemHolder>() {
        private val datas = ArrayList<OssShare>()
        private val tasks = ArrayList<DownloadEntity>()

        /**
         * Rebuilds the rows in a fixed order: imported files first (flagged isimport), then server
         * shares newest first by add_time, then any Aria task whose str parses as an OssShare not
         * already listed (flagged isOther). Example: two imports, server shares with add_time 5
         * and 9, and one unexpired foreign task give the rows import, import, 9, 5, task.
         */
        fun setData(data: List<OssShare>) {
            this.datas.clear()
            LogUtils.w("修复问题", ShareImportManager.datas.size)
            for (item in ShareImportManager.datas) {
                try {
                    // Imported entries have no share id or code, so those fields stay empty; a
                    // failed conversion skips only that entry.
                    val shareFile = OssShare(item.add_time, "", "", item.file_down_url, "", item.file_name, item.file_size, 7, "", "", "")
                    shareFile.isimport = true
                    datas.add(shareFile)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            this.datas.addAll(data.sortedByDescending {
                it.add_time
            })
            this.tasks.clear()
            // tasks is refreshed here as well, so update and bind only see tasks that existed at
            // the last setData.
            this.tasks.addAll(Aria.download(ActivityUtils.getTopActivity()).taskList ?: listOf())
            for (task in tasks) {
                try {
                    val ossShare = GsonUtils.fromJson(task.str, OssShare::class.java)
                    // contains relies on OssShare equality, so a task that matches a listed share
                    // is not shown twice. Expired tasks are not listed and their Aria record is
                    // deleted; a task whose str fails to parse is skipped silently.
                    if (!ossShare.isExpire() && !datas.contains(ossShare)) {
                        ossShare.isOther = true
                        datas.add(ossShare)
                    }
                    if (ossShare.isExpire()) {
                        task.deleteData()
                    }
                } catch (e: Exception) {
                }
            }
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            return ItemHolder(ItemCardShareBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val item = datas.getOrNull(position) ?: return
            holder.bind(item)
            // Backgrounds alternate by position: even rows use s1 and odd rows use s2.
            holder.itemView.setBackgroundResource(if (position % 2 == 0) R.drawable.share_oss_item_s1 else R.drawable.share_oss_item_s2)
        }

        /**
         * Matches the task to a cached entity by file path, copies its progress fields in, then
         * finds the row by download URL; unmatched tasks and rows are ignored. On the first match
         * for an entity (count 1) the count becomes 2, the list scrolls to the row and the row is
         * notified with a payload, which still runs the plain onBindViewHolder here. Later calls
         * only rebind the row.
         */
        fun update(task: DownloadTask) {
            val entity = tasks.firstOrNull {
                task.filePath == it.filePath
            } ?: return
            entity.percent = task.percent
            entity.isComplete = task.isComplete
            entity.state = task.state
            entity.fileSize = task.fileSize
            val position = datas.indexOfFirst {
                it.file_down_url == entity.url
            }
            if (position != -1) {
                LogUtils.w("在datas列表中找到下载的任务，position = $position")
                if (getCount(entity) != 1) {
                    notifyItemChanged(position)
                } else {
                    setCount(entity, getCount(entity) + 1)
                    LogUtils.w("第一次加入时滚动到该条目并提示")
                    this@ShareHelper.tabBind.listFile.smoothScrollToPosition(position)
                    adapter.notifyItemChanged(position, true)
                }
            }
        }

        /**
         * Removes the row at once and cancels any matching Aria task. For server shares it then
         * asks the server to delete by share_id and ignores both outcomes. isOther rows exist only
         * as local tasks, so no server call is made for them.
         */
        fun doDelShare(data: OssShare) {
            datas.remove(data)
            notifyDataSetChanged()
            val task = tasks.firstOrNull {
                it.url == data.file_down_url
            }
            if (task != null) {
                delete(task)
            }
            if (data.isOther) {
                return
            }
            ApiRetrofit.appApi.deleteShare(data.share_id).enqueue(
                object : AbsCall<Any>() {
                    override fun onSuccess(data: Any) {

                    }

                    override fun onFail(code: Int, msg: String) {
                    }

                }
            )
        }

        inner class ItemHolder(private val bind: ItemCardShareBinding) :
            RecyclerView.ViewHolder(bind.root) {

            /**
             * Every view and listener is set on each bind because holders are recycled; the root
             * click is cleared first so a recycled row does not keep another item's open action.
             */
            fun bind(data: OssShare) {
                bind.itemIcon.setImageResource(data.icon())
                bind.itemText.text = data.file_name
                bind.itemText.isSelected = true
                bind.itemShareTime.text = data.localTime()
                // A size that does not parse as a number shows as 0 bytes.
                bind.itemSize.text = data.file_size.toLongOrDefault(0L)
                    .let {
                        Formatter.formatFileSize(Utils.getApp(), it)
                    }
                bind.itemQrcode.setOnClickListener {
                    OssShareManager.doShareResultDialog(data)
                }
                bind.itemDelete.setOnClickListener {
                    OssShareManager.showOssDelDialog {
                        // Imported entries are only local. The file at file_path is deleted and the
                        // entry is dropped from ShareImportManager, with no server call.
                        if (data.isimport) {
                            val find = ShareImportManager.datas.firstOrNull {
                                it.file_down_url == data.file_down_url
                            }
                            FileUtils.delete(find?.file_path)
                            if (find != null) {
                                ShareImportManager.remove(find)
                            }
                            datas.remove(data)
                            notifyDataSetChanged()
                        } else {
                            doDelShare(data)
                        }
                    }
                }
                if (data.isimport) {
                    // INVISIBLE hides the QR button but keeps its space in the layout.
                    bind.itemQrcode.visibility = View.INVISIBLE
                } else {
                    bind.itemQrcode.visibility = View.VISIBLE
                }
                bind.root.setOnClickListener(null)
                val task = tasks.firstOrNull {
                    it.url == data.file_down_url
                }
                // A finished task with its file on disk shows as downloaded and opens on click. A
                // finished task whose file is gone is cancelled. State 0 or below shows as failed,
                // and a positive state shows the percent, e.g. "42%".
                if (task != null) {
                    if (task.isComplete) {
                        if (FileUtils.isFileExists(task.filePath)) {
                            setCount(task, 1)
                            bind.itemStatus.text =
                                LangKit.getString("cloud_file_status_downloaded")
                            bind.root.setOnClickListener {
                                toastByLangKit("cloud_open_file")
                                File(task.filePath).open()
                            }
                        } else {
                            // For isOther rows this branch leaves the status text unchanged.
                            if (data.isOther) {
                                val find = tasks.firstOrNull {
                                    it.url == data.file_down_url
                                }
                                if (find != null) {
                                    delete(find)
                                }
                            } else {
                                bind.itemStatus.text =
                                    LangKit.getString("cloud_file_status_normal")
                                val find = tasks.firstOrNull {
                                    it.url == data.file_down_url
                                }
                                if (find != null) {
                                    delete(find)
                                }
                            }
                        }
                    } else if (task.state <= 0) {
                        setCount(task, 1)
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_down_failed")
                    } else if (task.state > 0) {
                        // Count 2 means update has just scrolled to this row: the row takes focus
                        // after 2 s and drops it at 3.5 s, which marks it for about 1.5 s.
                        if (getCount(task) == 2) {
                            Handler(Looper.getMainLooper()).postDelayed({
                                bind.root.isFocusable = true
                                bind.root.requestFocus()
                            }, 2000)
                            Handler(Looper.getMainLooper()).postDelayed({
                                bind.root.isFocusable = false
                                bind.root.clearFocus()
                            }, 3500)
                        }
                        bind.itemStatus.text = task.percent.toString() + "%"
                    } else {
                        setCount(task, 1)
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_normal")
                    }
                } else {
                    // An imported file with no task opens straight from the local path recorded in
                    // ShareImportManager.
                    if (data.isimport) {
                        val find = ShareImportManager.datas.firstOrNull {
                            it.file_down_url == data.file_down_url
                        }
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_import")
                        bind.root.setOnClickListener {
                            toastByLangKit("cloud_open_file")
                            File(find?.file_path).open()
                        }
                    } else {
                        bind.itemStatus.text = LangKit.getString("cloud_file_status_normal")
                    }
                }
            }
        }
    }

    /**
     * Breadcrumb list for the tab. In this class it only ever holds the tab name, and tapping it
     * reloads the list.
     */
    inner class PathAdapter : RecyclerView.Adapter<PathAdapter.ItemHolder>() {
        private val pathList = ArrayList<String>()

        fun setData(list: List<String>) {
            pathList.clear()
            pathList.addAll(list)
            // The scroll targets the last segment and is issued before notifyDataSetChanged.
            this@ShareHelper.tabBind.listPath.smoothScrollToPosition(list.lastIndex)
            notifyDataSetChanged()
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
            holder.bind(pathList[position])
        }

        inner class ItemHolder(private val binder: ItemSubPathBinding) :
            RecyclerView.ViewHolder(binder.root) {
            fun bind(pathName: String) {
                binder.tvName.text = pathName
                binder.tvName.isSelected = true
                binder.cursor.visibility = View.GONE
                binder.root.setOnClickListener {
                    flush()
                }
            }
        }

    }

    /**
     * running, taskComplete and taskFail all call update. The outcome is read from the task's
     * state and isComplete, not from which method was called.
     */
    fun running(task: DownloadTask) {
        LogUtils.d("Download running", task)
        adapter.update(task)
    }

    fun taskComplete(task: DownloadTask) {
        LogUtils.d("Download complete", task)
        adapter.update(task)
    }

    fun taskFail(task: DownloadTask) {
        LogUtils.d("Download failed", task)
        adapter.update(task)
    }


}
