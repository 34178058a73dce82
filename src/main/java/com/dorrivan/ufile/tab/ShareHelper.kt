/*
 * Runs the quick-share tab. init binds the views, registers the observers and runs the first
 * flush. flush rescans imported files and asks the server for the share list, and that result goes
 * through ossShareList into ItemAdapter.setData. setData merges imported entries, server shares
 * and leftover Aria download tasks into one list. A quick code typed by the user is looked up on
 * the server, and the share that comes back is posted to queryShare, whose observer starts the
 * download. Aria progress events come through the listener proxy into running, taskComplete and
 * taskFail, which all call adapter.update; that method patches the cached task state and redraws
 * the row, using downloadEntityCountMap to scroll to a download only on its first event.
 */
package com.dorrivan.ufile.tab

import android.annotation.SuppressLint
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
import com.dorrivan.ufile.Manager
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
     * Counter for each download entity, read through getCount (which returns 1 when the entity has
     * no entry) and written through setCount. update raises it from 1 to 2 on the first event,
     * bind briefly focuses the row while it is 2, and bind sets it back to 1 for downloaded or
     * failed tasks.
     */
    private val downloadEntityCountMap = LinkedHashMap<DownloadEntity, Int>()

    lateinit var name: String
    /**
     * The init observer stops the refresh spinner and hands each posted list to adapter.setData.
     * flushShareList posts here from network callbacks, and a failure posts an empty list.
     */
    val ossShareList = MutableLiveData<List<OssShare>>().default_(emptyList())
    /**
     * The queryShare(code) function posts the share it finds here. The init observer starts that
     * share's download, then feeds the current list back to the adapter so the new Aria task shows
     * up.
     */
    val queryShare = MutableLiveData<OssShare>()
    val adapter = ItemAdapter()
    val pathAdapter = PathAdapter()
    /**
     * The getter always returns an empty string; flush fills the path bar with name alone.
     */
    val currPath: String
        get() = ""

    private lateinit var rootPath: String
    private lateinit var tabBind: TabShareBinding
    private lateinit var lifecycleScope: LifecycleCoroutineScope

    /**
     * Must run before any other member, because tabBind, lifecycleScope, rootPath and name are
     * lateinit. The observers are added with observeForever, so they have no lifecycle owner and
     * stay registered until they are removed.
     */
    fun init(lifecycleScope: LifecycleCoroutineScope, tabBind: TabShareBinding, rootPath: String, name: String) {
        this.lifecycleScope = lifecycleScope
        this.tabBind = tabBind
        this.rootPath = rootPath
        this.name = name
        tabBind.storageIcon.setImageResource(R.mipmap.ic_storage_quick_share)
        tabBind.importButton.text = LangKit.getString("share_import")
        tabBind.inputBox.hint = LangKit.getString("share_import_hint")
        tabBind.searchBox.hint = LangKit.getString("search")
        // The search box shows a hint but is disabled, so it takes no input on this tab.
        tabBind.searchBox.isEnabled = false
        //文件列表
        tabBind.listFile.adapter = adapter
        tabBind.listPath.adapter = pathAdapter
        tabBind.optionBar.setOnClickListener {
            Manager.hindKB()
        }
        tabBind.preview.setOnClickListener {
            Manager.hindKB()
        }
        tabBind.storageIcon.setOnClickListener {
            // The spinner is turned on by hand because only a swipe turns it on by itself. The
            // ossShareList observer turns it off after any result, whether success or failure.
            tabBind.swipeLayout.isRefreshing = true
            flush()
        }
        tabBind.swipeLayout.setOnRefreshListener {
            flush()
        }
        ossShareList.observeForever {
            tabBind.swipeLayout.isRefreshing = false
            adapter.setData(it)
        }
        queryShare.observeForever {
            // The callback gets no list back, so it rebinds the current ossShareList value (an
            // empty list if that is null). setData reloads Aria's tasks, so the row picks up the
            // new download.
            OssDownLoadManager.startNew(it) {
                LogUtils.d("执行下载，post value", ossShareList.value?.size)
                adapter.setData(ossShareList.value ?: emptyList())
            }
        }
        tabBind.importButton.setOnClickListener {
            val activity = ActivityUtils.getTopActivity()
            OssImportDialog(activity).show()
        }
        tabBind.downloadButton.setOnClickListener {
            val code = tabBind.inputBox.text.toString()
            // Empty input only shows a tip. Any other text, untrimmed, is sent as the quick code.
            if (code.isEmpty()) {
                toastByLangKit("share_code_input_tip")
            } else {
                queryShare(code)
            }
        }
        flush()
    }

    fun hideCursor() {
        tabBind.searchBox.clearFocus()
        tabBind.inputBox.clearFocus()
    }

    /**
     * The IO coroutine resets the path bar to the single entry name on the main thread, calls
     * ShareImportManager.findFile, and then requests the server list. flushMenu runs right away on
     * the calling thread, outside the coroutine, so it does not wait for the reload.
     */
    fun flush() {
        LogUtils.w("刷新Share列表")
        lifecycleScope.launch(Dispatchers.IO) {
            val paths: ArrayList<String> = arrayListOf(name)
            launch(Dispatchers.Main) {
                pathAdapter.setData(paths)
            }
            ShareImportManager.findFile()
            flushShareList()
        }
        Manager.flushMenu?.invoke()
    }

    /**
     * A failure still posts an empty list, so the spinner stops and only imported entries and Aria
     * task rows stay. Code -1000 also shows the network-error toast.
     */
    private fun flushShareList() {
        ApiRetrofit.appApi.queryShareList().enqueue(object : AbsCall<List<OssShare>>() {
            override fun onSuccess(data: List<OssShare>) {
                ossShareList.postValue(data)
            }

            override fun onFail(code: Int, msg: String) {
                ossShareList.postValue(emptyList())
                if (code == -1000) {
                    toastByLangKit("share_net_err")
                }
            }
        })
    }

    /**
     * Hides the keyboard before the lookup. On success the share is posted to queryShare, which
     * starts its download. Code -1 shows the wrong-code tip, and any other failure code shows the
     * network error.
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
     * Rows live in datas, which setData builds. tasks caches Aria's DownloadEntity list so that
     * bind can match a row to its download by URL and update can patch progress in place.
     */
    inner class ItemAdapter : RecyclerView.Adapter<ItemAdapter.ItemHolder>() {

        inner class ItemHolder(private val bind: ItemCardShareBinding) : RecyclerView.ViewHolder(bind.root) {

            /**
             * The click listener on the row is cleared first because holders are recycled. It is
             * set again only for a downloaded file that still exists or for an imported entry with
             * no task.
             */
            fun bind(data: OssShare) {
                bind.itemIcon.setImageResource(data.icon())
                bind.itemText.text = data.file_name
                bind.itemText.isSelected = true
                bind.itemShareTime.text = data.localTime()
                // file_size is text, and a value that does not parse as a Long is shown as a size
                // of zero.
                bind.itemSize.text = Formatter.formatFileSize(Utils.getApp(), data.file_size.toLongOrDefault(0L))
                bind.itemQrcode.setOnClickListener {
                    OssShareManager.doShareResultDialog(data)
                }
                bind.itemDelete.setOnClickListener {
                    OssShareManager.showOssDelDialog {
                        // An imported entry is deleted on the device only: the file at etag is
                        // removed, the ShareImportManager record with the same download URL is
                        // dropped, and the row is removed with no server call.
                        if (data.isimport) {
                            // 第三方导入的
                            FileUtils.delete(data.etag)
                            ShareImportManager.datas.firstOrNull { it.file_down_url == data.file_down_url }?.also {
                                ShareImportManager.remove(it)
                            }
                            datas.remove(data)
                            notifyDataSetChanged()
                        } else {
                            doDelShare(data)
                        }
                    }
                }
                // Imported entries have no server share, so the QR button is hidden. It uses
                // INVISIBLE, not GONE, so the button keeps its space in the layout.
                if (data.isimport) {
                    bind.itemQrcode.visibility = View.INVISIBLE
                } else {
                    bind.itemQrcode.visibility = View.VISIBLE
                }
                bind.root.setOnClickListener(null)

                // Rows are matched to Aria downloads by download URL, and the first match wins.
                val item = tasks.find { it.url == data.file_down_url }
                if (item != null) {
                    // A finished task whose file is missing is cancelled through delete. Only rows
                    // that are not third-party also get the normal status text on that path.
                    if (item.isComplete) {
                        //下载完成
                        if (FileUtils.isFileExists(item.filePath)) {
                            //文件存在
                            setCount(item, 1)
                            bind.itemStatus.text = LangKit.getString("cloud_file_status_downloaded")
                            bind.root.setOnClickListener {
                                toastByLangKit("cloud_open_file")
                                File(item.filePath).open()
                            }
                        } else {
                            if (data.isOther) {
                                // 文件不存在就删除下载任务
                                tasks.find { it.url == data.file_down_url }?.also {
                                    this@ShareHelper.delete(it)
                                }
                            } else {
                                bind.itemStatus.text = LangKit.getString("cloud_file_status_normal")
                                tasks.find { it.url == data.file_down_url }?.also {
                                    this@ShareHelper.delete(it)
                                }
                            }

                        }
                    } else {
                        //没下载完成
                        if (item.state <= 0) {
                            //下载任务异常/失败
                            setCount(item, 1)
                            bind.itemStatus.text = LangKit.getString("cloud_file_status_down_failed")
                        } else if (item.state > 0) {
                            // update sets count 2 on the first event for this entity. While the
                            // count stays at 2, the row gets focus after 2 s and loses it after
                            // 3.5 s. Every rebind at count 2 queues this pair of posts again.
                            if (getCount(item) == 2) {
                                var handler = Handler(Looper.getMainLooper())
                                handler.postDelayed({
                                    bind.root.isFocusable = true
                                    bind.root.requestFocus()
                                }, 2000)
                                handler.postDelayed({
                                    bind.root.isFocusable = false
                                    bind.root.clearFocus()
                                }, 3500)
                            }
                            // percent is copied in from the live task by update, so a value of 42
                            // shows as "42%".
                            bind.itemStatus.text = "${item.percent}%"
                        } else {
                            //正常状态
                            setCount(item, 1)
                            bind.itemStatus.text = LangKit.getString("cloud_file_status_normal")
                        }
                    }
                } else {
                    if (data.isimport) {
                        // When there is no Aria task, the local path is taken from the import
                        // record with the same download URL.
                        val find = ShareImportManager.datas.find { it.file_down_url == data.file_down_url }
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
        /**
         * Rows in display order: imported entries, then server shares, then third-party tasks.
         */
        private val datas = ArrayList<OssShare>()
        private val tasks = ArrayList<DownloadEntity>()

        @SuppressLint("NotifyDataSetChanged")
        fun setData(data: List<OssShare>) {
            datas.clear()
            LogUtils.w("修复问题", ShareImportManager.datas.size)
            ShareImportManager.datas.forEach {
                try {
                    val item = OssShare(it.add_time, it.file_path, "", it.file_down_url, "", it.file_name, it.file_size, 7, "", "", "")
                    item.isimport = true
                    datas.add(item)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            datas.addAll(data.sortedByDescending { it.add_time })
            tasks.clear()
            // tasks is reloaded from Aria on every call, and a null task list gives no tasks.
            tasks.addAll(Aria.download(ActivityUtils.getTopActivity()).taskList ?: emptyList())
            tasks.forEach {
                try {
                    // Each task's str is parsed as OssShare JSON. Tasks that fail to parse are
                    // skipped silently, and expired ones also have their Aria record deleted.
                    val oshare = GsonUtils.fromJson(it.str, OssShare::class.java)
                    if (!oshare.isExpire()) {
                        if (!datas.contains(oshare)) {// 第三方任务
                            oshare.isOther = true
                            datas.add(oshare)
                        }
                    }
                    if (oshare.isExpire()) {
                        // 删除过期任务
                        it.deleteData()
                    }
                } catch (e: Exception) {
                }
            }
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            return ItemHolder(ItemCardShareBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        override fun getItemCount(): Int = datas.size

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            // A position past the end of the list binds nothing.
            val item = datas.getOrNull(position) ?: return
            holder.bind(item)
            // Rows alternate backgrounds: positions 0, 2, 4 use s1 and odd positions use s2.
            holder.itemView.setBackgroundResource(if (position % 2 == 0) R.drawable.share_oss_item_s1 else R.drawable.share_oss_item_s2)
        }

        /**
         * Finds the cached entity by file path, copies percent, completion, state and size from
         * the live task, then finds the row by URL. Events for tasks not in the cache, or with no
         * matching row, are dropped.
         */
        fun update(task: DownloadTask) {
            val item =tasks.find { it.filePath == task.filePath } ?: return
            item.percent = task.percent
            item.isComplete = task.isComplete
            item.state = task.state
            item.fileSize = task.fileSize
            val index = datas.indexOfFirst {
                it.file_down_url == item.url
            }
            // 更新的，进度条频繁更新
            if (index != -1) {
                LogUtils.w("在datas列表中找到下载的任务，position = $index")
                // The first event has count 1, the default. The count is raised to 2 and the list
                // scrolls to the row. The payload is ignored because only the two-argument
                // onBindViewHolder is overridden, so the row is fully rebound either way.
                if (getCount(item) == 1) {
                    setCount(item, getCount(item) + 1)
                    LogUtils.w("第一次加入时滚动到该条目并提示")
                    tabBind.listFile.smoothScrollToPosition(index)
                    adapter.notifyItemChanged(index, true)
                    return
                }
                notifyItemChanged(index)
            }
        }

        /**
         * Removes the row and cancels any matching Aria task. Third-party rows stop there. Server
         * shares are also deleted by share_id, and the result of that call is ignored.
         */
        fun doDelShare(data: OssShare) {
            datas.remove(data)
            notifyDataSetChanged()
            tasks.find { it.url == data.file_down_url }?.also {
                this@ShareHelper.delete(it)
            }
            if (data.isOther) {
                return
            }
            ApiRetrofit.appApi.deleteShare(data.share_id).enqueue(object : AbsCall<Any>() {
                override fun onFail(code: Int, msg: String) {
                }

                override fun onSuccess(data: Any) {
                }
            })
        }
    }

    /**
     * Path bar. flush passes it the single entry name, and tapping any entry reloads the tab.
     */
    inner class PathAdapter : RecyclerView.Adapter<PathAdapter.ItemHolder>() {
        inner class ItemHolder(private val binder: ItemSubPathBinding) : RecyclerView.ViewHolder(binder.root) {
            fun bind(pathName: String) {
                binder.tvName.text = pathName
                binder.tvName.isSelected = true
                binder.cursor.visibility = View.GONE
                binder.root.setOnClickListener {
                    flush()
                }
            }
        }

        private val pathList: MutableList<String> = ArrayList()

        @SuppressLint("NotifyDataSetChanged")
        fun setData(list: MutableList<String>) {
            pathList.clear()
            pathList.addAll(list)
            // Scrolls to the last entry, which is index 0 for the one-entry list that flush
            // passes.
            tabBind.listPath.smoothScrollToPosition(list.lastIndex)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder =
            ItemHolder(ItemSubPathBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount(): Int = pathList.size
        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            holder.bind(pathList[position])
        }
    }

    /**
     * An entity with no entry counts as 1, which update reads as "first event not seen yet".
     */
    fun getCount(entity: DownloadEntity): Int {
        return this.downloadEntityCountMap[entity] ?: 1
    }

    fun setCount(entity: DownloadEntity, value: Int) {
        downloadEntityCountMap[entity] = value
    }

    /**
     * Cancels the Aria task on an IO coroutine and returns early when Aria has no task with that
     * id. The try only catches errors from launching the coroutine, not errors thrown inside it.
     */
    fun delete(entity: DownloadEntity) {
        try {
            CoroutineScope(Dispatchers.IO).launch {
                if (Aria.download(this).load(entity.id) == null) return@launch
                Aria.download(this).load(entity.id).ignoreCheckPermissions().cancel(false)
            }
        } catch (e: Exception) {
        }
    }

    fun setdownload() {
    }

    /**
     * All three listener events take the same path into adapter.update. The running, failed or
     * finished status on screen comes from the copied state when the row is bound.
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
