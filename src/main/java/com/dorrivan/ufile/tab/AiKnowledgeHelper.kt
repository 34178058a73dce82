/*
 * Shows the knowledge files held by a remote AI file service, but only those that also have a JSON
 * record in a local library folder. init wires the view binding, adapters and listeners, then
 * loads the local records into currentList. GetFileList fetches the remote list on the IO
 * dispatcher, keeps entries whose id matches a local record, and pushes the result to
 * knowledgeList and ItemAdapter. Deleting a card asks for confirmation, calls the service, removes
 * the matching local JSON file, reloads the records and refetches the list. init must run before
 * any other method, since it sets the lateinit binding and scope.
 */
package com.dorrivan.ufile.tab

import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.Manager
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
    lateinit var name: String
    lateinit var tabBind: TabAiknowledgeBinding
    lateinit var lifecycleScope: LifecycleCoroutineScope
    /**
     * Relative path, set to "root" in init; tapping the storage icon resets currPath to it.
     */
    private lateinit var rootPath: String //相对路径
    private var currPath: String? = null
    private val apiService = AIRetrofitClient.service
    /**
     * Starts as an empty list through default_; the observer registered in init stops the refresh
     * spinner and hands each new list to the adapter.
     */
    val knowledgeList = MutableLiveData<List<KnowledgeFile>>().default_(emptyList())
    val adapter: AiKnowledgeHelper.ItemAdapter
    private val pathadapter: PathAdapter
    private var preViewPath: KnowledgeFile? = null
    /**
     * Parsed local JSON records, rebuilt by GetCurrentList; their ids decide which remote files
     * are shown.
     */
    val currentList = arrayListOf<FileResponse>()

    init {
        adapter = ItemAdapter()
        pathadapter = PathAdapter()
    }

    /**
     * Must be called once before flush, flushList or GetFileList, because those read tabBind and
     * lifecycleScope, which are only assigned here.
     */
    fun init(lifecycleScope: LifecycleCoroutineScope, bind: TabAiknowledgeBinding, name: String) {
        this.lifecycleScope = lifecycleScope
        this.tabBind = bind
        this.name = name
        this.rootPath = "root"
        this.currPath = "root"
        tabBind.storageIcon.setImageResource(R.mipmap.ic_ai_library)
        tabBind.upload.setText(LangKit.getString("cloud_upload"))
        tabBind.searchBox.setHint(LangKit.getString("search"))
        tabBind.searchButton.setEnabled(false)

        tabBind.listFile.setAdapter(adapter)
        tabBind.listPath.setAdapter(pathadapter)

        tabBind.optionBar.setOnClickListener {
            Manager.hindKB()
        }
        tabBind.preview.setOnClickListener {
            Manager.hindKB()
        }
        // Reloads both the remote list and the local records, starting again from the root.
        tabBind.storageIcon.setOnClickListener {
            tabBind.swipeLayout.setRefreshing(true)
            currPath = rootPath
            flush()
        }
        // Pull-to-refresh refetches only the remote list and filters it against the records
        // already in currentList.
        tabBind.swipeLayout.setOnRefreshListener {
            flushList()
        }
        // observeForever has no lifecycle owner, so this observer is not removed automatically
        // when a screen stops.
        knowledgeList.observeForever { data ->
            tabBind.swipeLayout.setRefreshing(false)
            adapter.setData(data)
        }
        // Only the local records are loaded here; the visible list stays empty until a refresh or
        // an icon tap runs GetFileList.
        GetCurrentList()
    }



    fun GetCurrentList(){
        LogUtils.w("测试","123")
        val exists = listOf("json")
        // Exact extension match, so "a.json" is read and "a.JSON" is not.
        val values = FileUtils.listFilesInDirWithFilter(getAiLibrayPath) {
            file -> file.extension in exists
        }
        // Cleared first so that repeated calls replace the records rather than adding duplicates.
        currentList.clear()
        for (file in values){
            if (file.exists()){
                // A file that fails to read or parse is logged and skipped, and the remaining
                // files still load.
                try {
                    val jsonString = file.readText()
                    val currAiList: FileResponse = Gson().fromJson(jsonString, FileResponse::class.java)
                    currentList.add(currAiList)
                }catch (e:Exception){
                    LogUtils.w("error",e.message)
                }
            }
        }
        LogUtils.w("测试",currentList.size,currentList)
    }

    fun getCurrPath(): String {
        return ""
    }

    /**
     * Full refresh: the remote list plus the local records.
     */
    fun flush() {
        Manager.flushMenu?.invoke()
        GetFileList()
        GetCurrentList()
    }

    /**
     * Lighter refresh that keeps the current local records.
     */
    fun flushList() {
        Manager.flushMenu?.invoke()
        tabBind.swipeLayout.setRefreshing(true)
        GetFileList()
    }

    /**
     * The network call runs on Dispatchers.IO through flowOn, while catch and collect run in
     * lifecycleScope.
     */
    fun GetFileList() {
        tabBind.swipeLayout.setRefreshing(true)
        lifecycleScope.launch {
            flow {
                val response = apiService.getFiles()
                emit(response)
            }
                .flowOn(Dispatchers.IO)
                .catch { e ->
                    e?.let {
                        LogUtils.w("查询文件列表失败", "e: $e")
                    }
                    // On failure nothing is emitted and the observer never fires, so the spinner
                    // has to be stopped here.
                    tabBind.swipeLayout.setRefreshing(false)
                }
                .collect { response ->
                    if (response.data.size != 0){
                        val res = response.data.map {
                            KnowledgeFile(
                                id = it.id,
                                bytes = it.bytes,
                                created_at = it.created_at,
                                filename = it.filename,
                                purpose = it.purpose,
                                status = it.status
                            )
                        }.toMutableList()
                        // Example: remote ids a, b, c and local records b, c, d leave only b and c
                        // in the list.
                        val jsonIds = currentList.map {
                            it.id
                        }.toSet()
                        res.retainAll { urlName ->
                            jsonIds.contains(urlName.id)
                        }
                        // postValue reaches the observer later on the main thread, while setData
                        // updates the adapter at once.
                        knowledgeList.postValue(res)
                        adapter.setData(res)
                    }else{
                        // An empty remote list clears the view, and the observer also stops the
                        // spinner.
                        knowledgeList.postValue(listOf())
                    }
                }
        }
    }

    fun hideCursor() {
        tabBind.searchBox.clearFocus()
    }

    fun back(): Boolean {
        return false
    }

    /**
     * Cards for the filtered knowledge files, each with a delete action and a tap that fills the
     * preview panel.
     */
    inner class ItemAdapter : RecyclerView.Adapter<ItemAdapter.ItemHolder>() {
        val datas = ArrayList<KnowledgeFile>()
        /**
         * Copies the list into datas, so later changes to the caller's list do not affect the
         * adapter, then redraws every row.
         */
        fun setData(data: List<KnowledgeFile>) {
            datas.clear()
            datas.addAll(data)
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            // An out-of-range position leaves the holder unbound instead of throwing.
            val info = datas.getOrNull(position) ?: return
            holder.bind(info)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            val bind = ItemCardKnowledgeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ItemHolder(bind)
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        inner class ItemHolder(private val bind: ItemCardKnowledgeBinding) : RecyclerView.ViewHolder(bind.root) {
            fun bind(data: KnowledgeFile) {
                bind.itemIcon.setImageResource(data.icon())
                // A trailing slash is dropped for display, so "docs/" shows as "docs".
                bind.itemText.text = data.filename.removeSuffix("/")
                bind.itemText.isSelected = true
                bind.itemModifyTime.text = data.localtime()
                // Turns the raw byte count into a readable size string for the device's locale.
                bind.itemSize.text = Formatter.formatFileSize(tabBind.root.context, data.bytes)

                bind.itemDelete.setOnClickListener {
                    val dialog = ConfirmDialog(ActivityUtils.getTopActivity())
                    // Runs only if the user confirms in the dialog.
                    dialog.fConfirm = {
                        lifecycleScope.launch {
                            flow {
                                val response = apiService.deleteFile(data.id)
                                emit(response)
                            }
                                .flowOn(Dispatchers.IO)
                                .catch { e ->
                                    e?.let {
                                        LogUtils.w("删除失败", "123",e)
                                    }
                                }
                                .collect { response ->
                                    LogUtils.w("删除",response)
                                    // After a confirmed remote delete, the local record
                                    // "<id>.json" is removed as well; for id "f1" that is
                                    // "f1.json".
                                    if (response.deleted){
                                        toastByLangKit("cloud_delete_success")
                                        val directory = File(getAiLibrayPath)
                                        // listFiles gives null when the folder is missing, and
                                        // find then yields null.
                                        val findjsonFile = directory.listFiles()?.find { file ->
                                            file.name == "${data.id}.json"
                                        }

                                        // 遍历文件夹中的文件
                                        val allFiles = directory.listFiles()
                                        allFiles.forEach { file ->
                                            LogUtils.w("遍历测试", file.name)
                                        }
                                        LogUtils.w("修复问题",findjsonFile,directory.listFiles(),data.id)
                                        FileUtils.delete(findjsonFile)
                                        // The records are reloaded before flushList so that the
                                        // deleted id is already gone from the filter set when the
                                        // new list arrives.
                                        GetCurrentList()
                                        flushList()
                                    }else{
                                        toastByLangKit("cloud_delete_failed")
                                        LogUtils.w("删除失败")
                                    }
                                }
                        }
                    }
                    // Title, message and both button labels come from LangKit.
                    dialog.cShow(
                        LangKit.getString("cshow_title_tip"),
                        LangKit.getString("cshow_msg_delete_confirm"),
                        LangKit.getString("confirm"),
                        LangKit.getString("cancel")
                    )
                }

                // Tapping a card copies its name, time, size and icon into the preview panel.
                bind.root.setOnClickListener {
                    // Every child of the detail area is made visible before the fields are filled.
                    tabBind.pvDetail.children.forEach { it.visibility = View.VISIBLE }
                    tabBind.pvTitle.visibility = View.VISIBLE
                    tabBind.pvTitle.text = data.filename.removeSuffix("/")
                    tabBind.pvTitle.isSelected = true
                    tabBind.pvModifyTime.text = String.format(LangKit.getString("pre_modify_time"), data.localtime())
                    val sizeStr = Formatter.formatFileSize(tabBind.root.context, data.bytes)
                    tabBind.pvSize.text = String.format(LangKit.getString("pre_size"), sizeStr)
                    tabBind.pvImage.setImageResource(data.icon())
                }
            }
        }
    }

    /**
     * Breadcrumb row; setRootData replaces its contents with a single entry.
     */
    inner class PathAdapter : RecyclerView.Adapter<PathAdapter.ItemHolder>() {
        private var pathList = ArrayList<KnowledgeFile>()
        fun setRootData(list: KnowledgeFile) {
            pathList.clear()
            pathList.add(list)
            notifyDataSetChanged()
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            val binding = ItemSubPathBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ItemHolder(binding)
        }

        override fun getItemCount(): Int {
            return pathList.size
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val curr = pathList[position]
            holder.bind(curr, position)
        }

        inner class ItemHolder(private val binding: ItemSubPathBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind(path: KnowledgeFile, position: Int) {
                // The label is the helper's name, not a field of the bound entry.
                binding.tvName.text = name.removeSuffix("/")
                binding.root.setOnClickListener {
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * The base is the "ufile.data" system property, falling back to "/data/ufile"; with the
     * property unset this gives "/data/ufile/Ailibrary".
     */
    val getAiLibrayPath: String
        get() = System.getProperty("ufile.data", "/data/ufile") + File.separator + "Ailibrary"

}
