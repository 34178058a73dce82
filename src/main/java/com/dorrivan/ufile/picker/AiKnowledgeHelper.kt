/*
 * Shows a tab of remote knowledge files, keeping only those that also have a local JSON record.
 * GetCurrentList reads the records from the library directory into currentList. GetFileList
 * fetches the remote list and filters it against that cache. It then publishes the result through
 * knowledgeList, whose observer fills ItemAdapter. init must run first, because every other method
 * uses the lateinit binding, scope and name it sets. Row actions delete a file remotely and then
 * locally, or fill the preview pane.
 */
package com.dorrivan.ufile.picker

import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.R
import com.dorrivan.ufile.databinding.ItemCardKnowledgeBinding
import com.dorrivan.ufile.databinding.ItemSubPathBinding
import com.dorrivan.ufile.databinding.TabAiknowledgeBinding
import com.dorrivan.ufile.dialog.ConfirmDialog
import com.dorrivan.ufile.oss.AIRetrofitClient
import com.dorrivan.ufile.oss.FileResponse
import com.dorrivan.ufile.oss.default_
import com.dorrivan.ufile.toastByLangKit
import com.dorrivan.ufile.utils.KnowledgeFile
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class AiKnowledgeHelper {
    lateinit var tabBind: TabAiknowledgeBinding
    lateinit var name: String
    lateinit var lifecycleScope: LifecycleCoroutineScope

    /**
     * Shared service; getFiles feeds the list and deleteFile feeds the row delete action.
     */
    private val apiService = AIRetrofitClient.service

    /**
     * Starts as an empty list; the observer registered in init pushes every new value into the
     * adapter.
     */
    val knowledgeList = MutableLiveData<List<KnowledgeFile>>().default_(emptyList())
    private val adapter = ItemAdapter()
    private val pathadapter = PathAdapter()

    //缓存filename以及 他的Fileid
    private val currentList = mutableListOf<FileResponse>()

    /**
     * Recomputed on each read from the "ufile.data" property, so with the default this is
     * "/data/ufile/Ailibrary"; local records are named "<id>.json" inside it.
     */
    val getAiLibrayPath: String get() = System.getProperty("ufile.data", "/data/ufile") + File.separator + "Ailibrary"

    /**
     * Sets the fields every other method relies on. It wires the listeners, then loads only the
     * local records; the remote list is first fetched on a refresh or an icon tap.
     */
    fun init(lifecycleScope: LifecycleCoroutineScope, bind: TabAiknowledgeBinding, name: String) {
        this.lifecycleScope = lifecycleScope
        this.tabBind = bind
        this.name = name
        rootPath = "root"
        currPath = "root"
        bind.storageIcon.setImageResource(R.mipmap.ic_ai_library)
        bind.upload.setText(LangKit.getString("cloud_upload"))
        bind.searchBox.setHint(LangKit.getString("search"))
        // The search button starts disabled and nothing here enables it.
        bind.searchButton.isEnabled = false
        bind.listFile.setAdapter(adapter)
        bind.listPath.setAdapter(pathadapter)
        bind.optionBar.setOnClickListener {
            PickerManager.hindKB()
        }
        bind.preview.setOnClickListener {
            PickerManager.hindKB()
        }
        // Tapping the storage icon resets currPath to the root, refreshes the remote list and
        // rereads the local records.
        bind.storageIcon.setOnClickListener {
            bind.swipeLayout.isRefreshing = true
            currPath = rootPath
            flush()
        }
        // Pull-to-refresh only refetches the remote list; the local record cache stays as it was.
        bind.swipeLayout.setOnRefreshListener {
            flushList()
        }
        // Each published list stops the refresh spinner and replaces the adapter contents,
        // including the non-empty case where GetFileList never stops the spinner itself.
        knowledgeList.observeForever{
            bind.swipeLayout.isRefreshing = false
            adapter.setData(it)
        }
        GetCurrentList()
    }

    private lateinit var rootPath: String
    internal lateinit var currPath: String
    private var preViewPath: KnowledgeFile? = null

    /**
     * Rebuilds currentList from scratch with every "*.json" file in the library directory. The
     * extension match is exact, so "a.JSON" is skipped. A file that fails to read or parse is
     * logged and left out, and the rest still load. The file IO runs on the calling thread.
     */
    fun GetCurrentList() {
        LogUtils.w("测试","123")
         val imageExtensions = listOf("json")
        val imagefile = FileUtils.listFilesInDirWithFilter(getAiLibrayPath) { file ->
            imageExtensions.contains(file.extension)
        }

        currentList.clear()
        imagefile.forEach {
            if (it.exists()) {
                try {
                    val json = it.readText()
                    val fileResponse = Gson().fromJson(json, FileResponse::class.java)
                    currentList.add(fileResponse)
                } catch (e: Exception) {
                    LogUtils.w("error",e.message)
                }
            }
        }
        LogUtils.w("测试",currentList.size,currentList)
    }

    /**
     * Refreshes the menu and starts the remote fetch, then rereads the local records
     * synchronously. The fetch suspends on IO, so its filter normally sees the reread cache.
     */
    fun flush() {
        PickerManager.flushMenu?.invoke()
        GetFileList()
        GetCurrentList()


    }


    /**
     * Refreshes the menu and the remote list only, showing the spinner until the result or an
     * error arrives.
     */
    fun flushList() {
        PickerManager.flushMenu?.invoke()
        tabBind.swipeLayout.isRefreshing = true
        GetFileList()
    }

    /**
     * The request runs on Dispatchers.IO through flowOn, while catch and collect run in
     * lifecycleScope, so touching views there is allowed. On failure the error is logged, the
     * spinner stops and the shown list is kept.
     */
    fun GetFileList() {
        tabBind.swipeLayout.isRefreshing = true
        lifecycleScope.launch {
            flow {
                val response = apiService.getFiles()
                emit(response)
            }.flowOn(Dispatchers.IO)
                .catch { e ->
                    LogUtils.w("查询文件列表失败", "e: $e")
                    tabBind.swipeLayout.isRefreshing = false
                }.collect { response ->
                    if(response.data.size==0){
                        tabBind.swipeLayout.isRefreshing = false
                        knowledgeList.postValue(emptyList())
                        adapter.setData(emptyList())
                    }else{
                        val list = response.data.map {
                            KnowledgeFile(
                                id = it.id,
                                bytes = it.bytes,
                                created_at = it.created_at,
                                filename = it.filename,
                                purpose = it.purpose,
                                status = it.status
                            )
                        }.toMutableList()
                        // Keep only the remote files that have a local JSON record
                        val filesJsonName = currentList.map { it.id }.toSet()
                        list.retainAll{filesJsonName.contains(it.id)}
                        // The same list is also set on the adapter directly on the next line, so
                        // the observer sets it a second time.
                        knowledgeList.postValue(list)
                        adapter.setData(list)
                    }

                }



        }
    }

    /**
     * Holds the path breadcrumb entries; setRootData replaces them with a single entry.
     */
    inner class PathAdapter : RecyclerView.Adapter<PathAdapter.ItemHolder>() {
        private var pathList = arrayListOf<KnowledgeFile>()
        fun setRootData(list: KnowledgeFile) {
            pathList.clear()
            pathList.add(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            val binding = ItemSubPathBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return ItemHolder(binding)
        }

        override fun getItemCount(): Int {
            return pathList.size
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            holder.bind(pathList[position], position)
        }

        // 内部类实现ViewHolder
        inner class ItemHolder(
            private val binding: ItemSubPathBinding
        ) : RecyclerView.ViewHolder(binding.root) {
            fun bind(path: KnowledgeFile, position: Int) {
                // The label comes from the helper's name with one trailing slash removed, for
                // example "docs/" becomes "docs"; the path argument does not affect the text.
                binding.tvName.text = name.removeSuffix("/")
                binding.root.setOnClickListener {
                    // A click only rebinds the breadcrumb rows.
                    this@PathAdapter.notifyDataSetChanged()
                }
            }
        }

    }


    /**
     * Backs the file list; datas is replaced wholesale by setData and redrawn with
     * notifyDataSetChanged.
     */
    inner class ItemAdapter : RecyclerView.Adapter<ItemAdapter.ItemHolder>() {
        val datas = arrayListOf<KnowledgeFile>()
        fun setData(data: List<KnowledgeFile>) {
            datas.clear()
            datas.addAll(data)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            val binding = ItemCardKnowledgeBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return ItemHolder(binding)
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            // An index past the end of datas leaves the holder unbound instead of throwing.
            holder.bind(datas.getOrNull(position) ?: return)
        }

        // 内部类实现ViewHolder
        inner class ItemHolder(
            private val bind: ItemCardKnowledgeBinding
        ) : RecyclerView.ViewHolder(bind.root) {
            fun bind(
                data: KnowledgeFile
            ) {
                bind.itemIcon.setImageResource(data.icon())
                bind.itemText.text = data.filename.removeSuffix("/")
                // Selecting the TextView lets a marquee ellipsize scroll long names.
                bind.itemText.isSelected = true
                bind.itemModifyTime.text = data.localtime()
                // Turns the byte count into a locale-formatted size with units, using the tab's
                // context.
                val size = Formatter.formatFileSize(tabBind.root.context, data.bytes)
                bind.itemSize.text = size
                // On confirmation the file is deleted remotely. Only a response with deleted true
                // removes the local record and refreshes. A request error is only logged, with no
                // toast.
                bind.itemDelete.setOnClickListener {
                    val dialog = ConfirmDialog(ActivityUtils.getTopActivity())
                    dialog.fConfirm = {
                            lifecycleScope.launch {
                                flow {
                                    val response = apiService.deleteFile(data.id)
                                    emit(response)
                                }.flowOn(Dispatchers.IO)
                                    .catch { e ->
                                        LogUtils.w("删除失败", "123", e)
                                    }.collect {
                                        LogUtils.w("删除",it)
                                        if (it.deleted) {
                                            toastByLangKit("cloud_delete_success")
                                            var file: File? = null
                                            // The directory is scanned for "<id>.json"; if no file
                                            // matches, file stays null when it reaches
                                            // FileUtils.delete.
                                            File(getAiLibrayPath).apply {
                                                this.listFiles()?.forEach {
                                                    if (it.name == "${data.id}.json") {
                                                        file = it
                                                    }
                                                }
                                                this.listFiles()?.forEach {
                                                    LogUtils.w("遍历测试",it.name)
                                                }
                                                LogUtils.w("修复问题",file, this.listFiles(),data.id)
                                                FileUtils.delete(file)
                                            }
                                            // The local cache is reread before the remote refresh,
                                            // so the filter no longer finds the deleted id. The
                                            // list then drops the row even if the remote listing
                                            // still contains it.
                                            GetCurrentList()
                                            flushList()
                                        } else {
                                            toastByLangKit("cloud_delete_failed")
                                            LogUtils.w("删除失败")
                                        }
                                    }
                            }
                        }
                    // fConfirm is assigned before the dialog is shown, so a confirm press always
                    // finds the callback.
                    dialog.cShow(
                            title = LangKit.getString("cshow_title_tip"),
                            message = LangKit.getString("cshow_msg_delete_confirm"),
                            confirm = LangKit.getString("confirm"),
                            cancel = LangKit.getString("cancel")
                        )
                }
                bind.root.setOnClickListener {
                    val vgAll = tabBind.pvDetail
                    // Every child of the detail pane is made visible, because the preview may
                    // start with them hidden.
                    for (i in 0..vgAll.childCount - 1) {
                        vgAll.getChildAt(i).visibility = View.VISIBLE
                    }
                    tabBind.pvTitle.visibility = View.VISIBLE
                    tabBind.pvTitle.text = data.filename.removeSuffix("/")
                    tabBind.pvTitle.isSelected = true
                    tabBind.pvModifyTime.text =
                        String.format(LangKit.getString("pre_modify_time"), data.localtime())
                    val size = Formatter.formatFileSize(tabBind.root.context, data.bytes)
                    tabBind.pvSize.text = String.format(LangKit.getString("pre_size"), size)
                    tabBind.pvImage.setImageResource(data.icon())
                }
            }
        }


    }


    /**
     * Always reports that it did not handle the back press.
     */
    fun back(): Boolean {
        return false
    }


    /**
     * Returns an empty string whatever currPath holds.
     */
    fun getCurrPath(): String {
        return ""
    }


    /**
     * Clearing focus on the search box removes its cursor.
     */
    fun hideCursor() {
        tabBind.searchBox.clearFocus()
    }

}
