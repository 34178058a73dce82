/*
 * Runs one storage tab of a file browser. It lists a directory, or search results, in a grid or
 * list RecyclerView, keeps a breadcrumb path bar, and shows a preview panel with action buttons
 * for the highlighted item. Navigation lives in currPath, which is copied into Manager.currPath,
 * while selection and edit mode live in Manager's shared fields that both item adapters read when
 * binding. Setting preViewPath posts to a LiveData whose observer calls preViewFun, so each
 * highlight change also redraws the preview pane. init must run first because it assigns the
 * lateinit lifecycleScope and tabBind that the other methods use, and directory reads run on
 * Dispatchers.IO before results go back to Main.
 */
package com.dorrivan.ufile.tab

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.SystemProperties
import android.os.UserHandle
import android.text.format.Formatter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.forEach
import androidx.core.widget.PopupWindowCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.CopyOrCut
import com.dorrivan.ufile.MainAct
import com.dorrivan.ufile.Manager
import com.dorrivan.ufile.R
import com.dorrivan.ufile.databinding.ItemSubPathBinding
import com.dorrivan.ufile.databinding.TabLocalBinding
import com.dorrivan.ufile.dialog.RoundProgressDialog
import com.dorrivan.ufile.net.ApiRetrofit
import com.dorrivan.ufile.oss.AIRetrofitClient
import com.dorrivan.ufile.oss.ApiService
import com.dorrivan.ufile.oss.OssShareManager
import com.dorrivan.ufile.icon
import com.dorrivan.ufile.localModifyTime
import com.dorrivan.ufile.mimeType
import com.dorrivan.ufile.open
import com.dorrivan.ufile.toastByLangKit
import com.dorrivan.ufile.type
import com.dorrivan.ufile.utils.GetPreviewUrl
import com.dorrivan.ufile.utils.OPCacheUtils
import com.dorrivan.ufile.utils.OnlinePreviewType
import com.dorrivan.ufile.utils.PackName
import com.dorrivan.ufile.utils.PathKit
import com.dorrivan.ufile.utils.WebViewHelper
import com.dorrivan.ufile.utils.previewProcessFun
import java.io.File
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LocalHelper {
    val apiService: ApiService = AIRetrofitClient.service
    /**
     * Evaluated on every access by casting the current top activity, so it throws
     * ClassCastException whenever that activity is not a MainAct.
     */
    val act: MainAct
        get() = ActivityUtils.getTopActivity() as MainAct
    /**
     * Both lateinit fields are set only in init; touching either one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var lifecycleScope: LifecycleCoroutineScope
    lateinit var tabBind: TabLocalBinding
    /**
     * Absolute paths of folders directly under external storage that get dedicated icons. It is
     * filled only when the tab's root is the external storage path, so on any other volume it
     * stays empty and every folder uses file.icon().
     */
    private val privilegeFolder = ArrayList<String>()
    private var rootPath = ""
    /**
     * Directory currently listed; flush climbs from here up to rootPath to build the breadcrumb,
     * and the click handlers and back() move it.
     */
    var currPath = ""
    /**
     * Path of the highlighted item, or empty for none. The setter uses postValue, so preViewFun
     * runs on the main thread in a later message, not inside the assignment, even when the
     * assignment itself is on Main.
     */
    var preViewPath = ""
        set(value) {
            field = value
            preViewPathML.postValue(value)
        }
    /**
     * Shown as the label of the first breadcrumb segment instead of the root folder's own name.
     */
    private var volumeName = ""
    val adapterG = GItemAdapter()
    val adapterL = LItemAdapter()
    val pathAdapter = PathAdapter()
    /**
     * Created holding "", so the observer registered in init receives that value at once and
     * preViewFun first shows the file count.
     */
    private val preViewPathML = MutableLiveData("")
    /**
     * Chooses which adapter is attached; sort, rename and select-all calls go only to the attached
     * one, and the other keeps whatever it held last.
     */
    var isGridMode = true

    /**
     * Sort direction read by sortFun: true is ascending, false descending.
     */
    private var isIncrease = true
    private var orderBy = OrderType.NAME
    /**
     * Atomic because it is read inside IO coroutines such as the count job in preViewFun as well
     * as on Main.
     */
    val isInSearchMode = AtomicBoolean(false)
    /**
     * Replaced by a new list on each doSearch; searchTask receives that same object, so its
     * additions appear here and searchFlush copies them into the adapter.
     */
    private var searchResult = CopyOnWriteArrayList<File>()
    var searchJob: Job? = null
    private var previewJob: Job? = null
    /**
     * When true, grid cells show type icons for images and videos instead of loading thumbnails
     * with Glide.
     */
    var isusb = false


    /**
     * Wires every toolbar, search and path-bar listener, registers the preview observer and
     * attaches the grid adapter. It does not list any files itself; a later flush or search fills
     * the list.
     */
    fun init(
        lifecycleScope: LifecycleCoroutineScope,
        bind: TabLocalBinding,
        rootPath: String,
        name: String,
        isusb: Boolean = false
    ) {
        LogUtils.d("LocalHelper init")
        this.lifecycleScope = lifecycleScope
        this.tabBind = bind
        this.rootPath = rootPath
        this.currPath = rootPath
        this.volumeName = name
        this.isusb = isusb
        // Plain string comparison: only a root exactly equal to the external storage path counts
        // as local, and any other root gets the USB icon and no privileged folders.
        val isLocal = rootPath == PathUtils.getExternalStoragePath()
        bind.storageIcon.setImageResource(if (isLocal) R.mipmap.ic_storage_local else R.mipmap.ic_storage_usb)
        if (isLocal) {
            privilegeFolder.addAll(
                listOf(
                    PathUtils.getExternalStoragePath() + File.separator + "GDrive",
                    PathUtils.getExternalStoragePath() + File.separator + "OneDrive",
                    PathUtils.getExternalStoragePath() + File.separator + "Quick Share",
                    PathUtils.getExternalStoragePath() + File.separator + "Ucut",
                    PathUtils.getExternalStoragePath() + File.separator + "URecord",
                    PathUtils.getExternalStoragePath() + File.separator + "UResource",
                    PathUtils.getExternalStoragePath() + File.separator + "Umind",
                    PathUtils.getExternalStoragePath() + File.separator + "Cloud",
                )
            )
        }


        // A tap on the tab background hides the keyboard through Manager.hindKB.
        bind.root.setOnClickListener {
            Manager.hindKB()
        }
        // The storage icon acts as a shortcut back to the volume root, leaving search mode.
        bind.storageIcon.setOnClickListener {
            flushRootPath()
        }
        bind.viewType.setOnClickListener {
            changeListStyle()
        }
        bind.order.setOnClickListener { changeOrder() }
        bind.orderBy.setOnClickListener {
            showOrderByPop(it)
        }
        // Fades the list in while flush reloads the directory or refilters search results.
        bind.refresh.setOnClickListener {
            animateListFile()
            flush()
        }
        bind.searchButton.setOnClickListener {
            Manager.hindKB()
            // Empty box: nothing happens and the filter type stays as it was.
            if (bind.searchBox.text.isEmpty()) return@setOnClickListener
            // Any search resets the type filter first, so keyword results are not narrowed by an
            // earlier filter.
            Manager.filterType = FilterType.ALL
            // Text of exactly eight uppercase letters or digits, such as "AB12CD34", is treated as
            // a quick share code and sent to queryShareByQuickCode. Anything else, such as
            // "ab12cd34" or "report", runs a local keyword search from currPath.
            if (bind.searchBox.text.matches(Regex("^[A-Z0-9]{8}$"))) {
                KeyboardUtils.hideSoftInput(ActivityUtils.getTopActivity())
                val sw = bind.searchBox.text.toString()
                ApiRetrofit.appApi.queryShareByQuickCode(sw)
                    .enqueue(ShareCallback(this, sw, bind))
            } else {
                doSearch(keyWord = bind.searchBox.text.toString())
            }
        }
        // On focus loss the box drops focus and the keyboard is hidden, so no cursor stays in it.
        bind.searchBox.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                v.clearFocus()
                Manager.hindKB()
            }
        }
        // observeForever is bound to no lifecycle, so the observer stays registered after the view
        // stops.
        preViewPathML.observeForever {
            preViewFun()
        }
        bind.listPath.adapter = pathAdapter
        bind.listFile.setHasFixedSize(true)
        // false skips the reload that setAdapter would otherwise start, so init only attaches the
        // grid adapter.
        setAdapter(false)
    }


    /**
     * Dropping focus on the search box also triggers its focus listener, which hides the keyboard.
     */
    fun hideCursor() {
        tabBind.searchBox.clearFocus()
    }

    /**
     * With filter ALL, it cancels any search and returns to the root listing. Otherwise it starts
     * a search over the whole volume with an empty keyword, and the breadcrumb shows the root
     * segment alone.
     */
    fun doFilter() {
        if (Manager.filterType == FilterType.ALL) {
            searchJob?.cancel()
            flushRootPath()
        } else {
            toastByLangKit("local_finding", Manager.filterType.toString())
            doSearch(path = rootPath)
            // doSearch already received rootPath explicitly, so moving currPath afterwards does
            // not change the search scope.
            currPath = rootPath
            Manager.currPath = currPath
            pathAdapter.setData(listOf(File(rootPath)))
        }
    }

    /**
     * Hides the preview panels, cancels the running search, installs a fresh empty result list,
     * enters search mode and shows the empty list before searchTask starts filling it on IO. The
     * defaults are read at call time, so doSearch() with no arguments searches currPath with an
     * empty keyword.
     */
    fun doSearch(keyWord: String = "", path: String = currPath) {
        lifecycleScope.launch(Dispatchers.Main) {
            tabBind.pvDetail.forEach {
                it.visibility = View.GONE
            }
            tabBind.preOption.forEach {
                it.visibility = View.GONE
            }
        }
        // Requests a garbage collection before a new search; the JVM may ignore the request.
        System.gc()
        animateListFile()
        LogUtils.a("取消旧任务")
        searchJob?.cancel()
        // A new list is used instead of clearing the old one. Cancellation is cooperative, so a
        // cancelled task can still add to its own list, and those late additions never reach the
        // new results.
        val list = CopyOnWriteArrayList<File>()
        searchResult = list
        isInSearchMode.set(true)
        LogUtils.a("任务前先刷新", keyWord, path)
        // Runs before the launch so the adapter is emptied before any new result arrives.
        searchFlush()
        searchJob = lifecycleScope.launch(Dispatchers.IO) {
            searchTask(path, this@LocalHelper, keyWord, list)
        }
    }

    /**
     * Fades the file list from transparent to opaque over 360 ms. Alpha is set to 0 before start
     * so the first frame is blank, and the end listener forces 1, which also covers an animation
     * that is cancelled.
     */
    private fun animateListFile() {
        ObjectAnimator.ofFloat(tabBind.listFile, "alpha", 0.0F, 1.0F).apply {
            duration = 360
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    tabBind.listFile.alpha = 1.0f
                }
            })
            tabBind.listFile.alpha = 0.0f
            start()
        }
    }

    /**
     * Order matters: search mode is switched off before flush, so flush lists the root directory
     * instead of refiltering old search results.
     */
    private fun flushRootPath() {
        animateListFile()
        currPath = rootPath
        Manager.currPath = currPath
        preViewPath = ""
        isInSearchMode.set(false)
        searchJob?.cancel()
        flush()
        // Scrolls back to the first item because the previous scroll offset belonged to another
        // directory.
        tabBind.listFile.smoothScrollToPosition(0)
    }

    /**
     * The popup callback stores the chosen key and resorts only the attached adapter. The x offset
     * centres relative to a 320 px width: an anchor 120 px wide gives (120 - 320) / 2 = -100 px,
     * and the popup sits 8 px below the anchor.
     */
    private fun showOrderByPop(anchorView: View) {
        val dropdownWindow = OrderByPop(anchorView.context, orderBy) {
            orderBy = it
            if (isGridMode) {
                adapterG.flushSort()
            } else {
                adapterL.flushSort()
            }
        }
        PopupWindowCompat.showAsDropDown(
            dropdownWindow, anchorView, (anchorView.width - 320) / 2, 8, Gravity.START
        )
    }

    /**
     * Flips the direction and resorts whatever the attached adapter holds, including search
     * results, then swaps the order icon to match.
     */
    private fun changeOrder() {
        isIncrease = !isIncrease
        if (isGridMode) {
            adapterG.flushSort()
        } else {
            adapterL.flushSort()
        }
        tabBind.order.setImageResource(if (isIncrease) R.mipmap.ic_order_increase else R.mipmap.ic_order_decrease)
    }

    /**
     * Only the grid adapter replaces the renamed entry in place; in list mode the row keeps the
     * old File until the next flush.
     */
    fun flushrename(newfile: File, oldfile: File) {
        if (isGridMode) {
            adapterG.flushrename(newfile, oldfile)
        }
    }

    /**
     * Clears the highlight, then reloads. In search mode it drops deleted files from the results;
     * otherwise it rebuilds the breadcrumb and directory listing on IO and posts both to Main.
     */
    fun flush() {
        preViewPath = ""
        if (isInSearchMode.get()) {
            LogUtils.w("刷新搜索列表")
            val dList: MutableList<File> = ArrayList()
            // The snapshot makes the same set of deleted files leave both searchResult and
            // Manager.deletedList, even if deletedList grows meanwhile.
            dList.addAll(Manager.deletedList.toSet())
            searchResult.removeAll(dList.toSet())
            Manager.deletedList.removeAll(dList.toSet())
            searchFlush()
            return
        }
        LogUtils.w("刷新本地列表 currPath:$currPath")
        lifecycleScope.launch(Dispatchers.IO) {
            var f: File? = File(currPath)
            val pathList = mutableListOf<File>()
            pathList.add(File(currPath))
            // Climbs parents until rootPath is reached. For root "/storage/emulated/0" and
            // currPath "/storage/emulated/0/DCIM/Camera" the result is [root, DCIM, Camera]. If
            // currPath is not under rootPath, the loop ends at "/" where parentFile is null.
            while (f != null && f.path != rootPath) {
                f = f?.parentFile
                if (f != null) {
                    pathList.add(0, f)
                }
            }
            LogUtils.d("pathList", pathList)
            lifecycleScope.launch(Dispatchers.Main) {
                updatePathBar(this@LocalHelper, pathList)
            }
            // Read on the IO thread; the list is handed to updateFileList on Main, and the
            // breadcrumb update is posted separately before it.
            val list: MutableList<File> = FileUtils.listFilesInDir(currPath)

            lifecycleScope.launch(Dispatchers.Main) {
                updateFileList(this@LocalHelper, list)
            }
        }
        // Runs on the caller's thread right away, before the IO listing has finished, so the menu
        // reflects state from before the reload.
        Manager.flushMenu?.invoke()
    }

    /**
     * Copies searchResult into the attached adapter on Main without sorting, so results appear in
     * the order searchTask added them, then clears the highlight.
     */
    fun searchFlush() {
        lifecycleScope.launch(Dispatchers.Main) {
            if (isGridMode) {
                adapterG.setFilterDatas(searchResult)
            } else {
                adapterL.setFilterDatas(searchResult)
            }
            tabBind.listFile.adapter?.notifyDataSetChanged()
            Manager.flushMenu?.invoke()
            preViewPath = ""
        }
    }

    private fun changeListStyle() {
        isGridMode = !isGridMode
        tabBind.viewType.setImageResource(if (isGridMode) R.mipmap.ic_view_grid else R.mipmap.ic_view_list)
        setAdapter()
    }

    /**
     * Grid mode uses six columns laid out vertically (orientation 1) with 80 px side padding; list
     * mode uses one vertical column with 30 px padding. With isRefresh true, the data is reloaded
     * through searchFlush or flush to match the current mode.
     */
    private fun setAdapter(isRefresh: Boolean = true) {
        if (isGridMode) {
            tabBind.listFile.layoutManager = GridLayoutManager(tabBind.root.context, 6, 1, false)
            tabBind.listFile.setPadding(80, 0, 80, 0)
            tabBind.listFile.adapter = adapterG
        } else {
            tabBind.listFile.layoutManager =
                LinearLayoutManager(tabBind.root.context, LinearLayoutManager.VERTICAL, false)
            tabBind.listFile.setPadding(30, 0, 30, 0)

            tabBind.listFile.adapter = adapterL
        }
        if (!isRefresh) {
            return
        }
        if (isInSearchMode.get()) {
            searchFlush()
        } else {
            flush()
        }
    }

    /**
     * Breadcrumb adapter; each segment is one ancestor of currPath, from the volume root down to
     * currPath itself.
     */
    inner class PathAdapter : RecyclerView.Adapter<PathAdapter.ItemHolder>() {
        private val pathList = arrayListOf<File>()
        fun setData(list: List<File>) {
            pathList.clear()
            pathList.addAll(list)
            // Scrolls so the deepest segment, the current directory, stays in view.
            tabBind.listPath.smoothScrollToPosition(list.lastIndex)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            return ItemHolder(
                ItemSubPathBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
        }

        override fun getItemCount(): Int {
            return pathList.size
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            holder.bind(pathList[position], position)
        }


        inner class ItemHolder(private val binding: ItemSubPathBinding) :
            RecyclerView.ViewHolder(binding.root) {
            fun bind(file: File, position: Int) {
                // The first segment is the volume root and shows volumeName instead of the root
                // folder's name.
                if (position == 0) {
                    binding.tvName.text = volumeName
                } else {
                    binding.tvName.text = file.name
                }
                binding.tvName.isSelected = true
                // The separator cursor is hidden only on the segment that equals currPath,
                // normally the last one.
                binding.cursor.visibility =
                    if (File(currPath).path == file.path) View.GONE else View.VISIBLE
                // Tapping a segment jumps to that ancestor, leaving search mode and cancelling any
                // running search before the reload.
                binding.root.setOnClickListener {
                    currPath = file.path
                    Manager.currPath = currPath
                    isInSearchMode.set(false)
                    searchJob?.cancel()
                    preViewPath = ""
                    flush()
                }
            }
        }


    }

    /**
     * Grid adapter. Besides holding the files, it implements the tap rules: outside edit mode the
     * first tap highlights and previews an item, and a second tap on the same item opens it.
     * Inside edit mode a tap toggles selection.
     */
    inner class GItemAdapter : RecyclerView.Adapter<GItemAdapter.ItemHolder>() {
        /**
         * CopyOnWriteArrayList so searchResult and other lists can be copied in without a reader
         * seeing a half-built list.
         */
        var datas = CopyOnWriteArrayList<File>()

        /**
         * Neither sorts nor notifies; searchFlush calls notifyDataSetChanged afterwards.
         */
        fun setFilterDatas(data: CopyOnWriteArrayList<File>) {
            datas.clear()
            datas.addAll(data)
            LogUtils.w("修复问题", datas.size)
        }

        /**
         * Unlike setFilterDatas, directory listings are sorted with the current key and redrawn at
         * once.
         */
        fun setData(data: List<File>) {
            datas.clear()
            datas.addAll(data)
            flushSort()
        }

        /**
         * Precondition: oldfile must be in datas. File equality compares paths, so an oldfile
         * built from the same path string matches.
         */
        fun flushrename(newfile: File, oldfile: File) {
            val index = datas.indexOf(oldfile)
            datas[index] = newfile
            notifyItemChanged(index)
        }

        fun flushSort() {
            sortFun(datas)
            notifyDataSetChanged()
        }

        /**
         * Enters edit mode with every shown entry selected, replacing any earlier selection.
         */
        fun selectAll() {
            Manager.isEditMode = true
            Manager.selectedList.clear()
            Manager.selectedList.addAll(datas)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            return ItemHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_card_local_g, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val file = datas[position]
            holder.bind(file)
            // Example: tapping folder A once sets preViewPath to A and shows its preview. Tapping
            // A again enters it and reloads. A second tap on a file calls file.open().
            holder.itemView.setOnClickListener {
                if (!Manager.isEditMode) {
                    if (preViewPath == file.path) {
                        if (file.isDirectory) {
                            currPath = file.path
                            Manager.currPath = currPath
                            preViewPath = ""
                            isInSearchMode.set(false)
                            flush()
                        } else if (file.isFile) {
                            file.open()
                        }
                    } else {
                        // Redraws the previously highlighted cell so it loses its highlight before
                        // the new one is set.
                        notifyItemChanged(datas.indexOf(File(preViewPath)))
                        preViewPath = file.path
                        LogUtils.w("修复问题", file.type())
                        notifyItemChanged(position)
                    }
                } else {
                    // In edit mode the tapped file also becomes the preview when selected, and the
                    // preview is cleared when it is unselected.
                    if (Manager.selectedList.contains(file)) {
                        Manager.selectedList.remove(file)
                        preViewPath = ""
                    } else {
                        preViewPath = file.path
                        Manager.selectedList.add(file)
                    }
                    notifyItemChanged(position)
                    Manager.flushMenu?.invoke()
                }
            }
            // A long press toggles edit mode. Entering selects just the pressed file and previews
            // it, while leaving clears the selection; both reset the copy or cut state to NOTDID.
            holder.itemView.setOnLongClickListener {
                Manager.selectedList.clear()
                preViewPath = ""
                Manager.setCopyOrCut?.invoke(CopyOrCut.NOTDID)
                if (!Manager.isEditMode) {
                    Manager.selectedList.add(file)
                    preViewPath = file.path
                }
                Manager.isEditMode = !Manager.isEditMode
                Manager.flushMenu?.invoke()
                notifyDataSetChanged()
                true
            }

        }

        /**
         * Child views are looked up lazily on first bind and then reused for the life of the
         * holder.
         */
        inner class ItemHolder(val root: View) : RecyclerView.ViewHolder(root) {
            private val itemBg by lazy {
                root.findViewById<FrameLayout>(R.id.item_bg)
            }
            private val check by lazy {
                root.findViewById<ImageView>(R.id.item_check)
            }
            private val itemIcon by lazy {
                root.findViewById<ImageView>(R.id.item_icon)
            }
            val itemplay by lazy {
                root.findViewById<ImageView>(R.id.item_isvideo)
            }
            private val itemText by lazy { root.findViewById<TextView>(R.id.item_text) }

            /**
             * A cell is highlighted when it is selected in edit mode or when its path equals
             * preViewPath; the label follows the same state.
             */
            fun bind(file: File) {
                check.visibility = if (Manager.isEditMode) View.VISIBLE else View.GONE
                val isChecked = Manager.selectedList.contains(file)
                check.setImageResource(if (isChecked) R.mipmap.ic_item_checked else R.mipmap.ic_item_uncheck)
                itemBg.isSelected = (Manager.isEditMode && isChecked) || preViewPath == file.path
                itemText.text = file.name
                itemText.isSelected = itemBg.isSelected
                // Cancels any Glide load still bound to this recycled view, so a thumbnail for the
                // previous file cannot land on this cell.
                Glide.with(root.context).clear(itemIcon)
                if (file.isDirectory) {
                    // Privileged folders get a fixed icon and return early, which skips the
                    // thumbnail logic and leaves itemplay as it was.
                    if (privilegeFolder.contains(file.path)) {
                        when (file.name) {
                            "Umind" -> itemIcon.setImageResource(R.mipmap.privilege_um)
                            "OneDrive" -> itemIcon.setImageResource(R.mipmap.privilege_od)
                            "GDrive" -> itemIcon.setImageResource(R.mipmap.privilege_gd)
                            "Ucut" -> itemIcon.setImageResource(R.mipmap.privilege_uc)
                            "Quick Share" -> itemIcon.setImageResource(R.mipmap.privilege_qs)
                            "URecord" -> itemIcon.setImageResource(R.mipmap.privilege_ur)
                            "Cloud" -> itemIcon.setImageResource(R.mipmap.privilege_cl)
                            "UResource" -> itemIcon.setImageResource(R.mipmap.privilege_uresource)
                            else -> itemIcon.setImageResource(file.icon())
                        }
                        return
                    }
                }
                // On USB volumes, and for svg files, no thumbnail is decoded. The type icon from
                // file.icon() is shown instead. Glide loads skip the disk cache but may use the
                // memory cache.
                if (file.mimeType().contains("image") && file.canRead()) {
                    // contains() rather than equality, so an extension such as "svgz" also takes
                    // the icon path.
                    if (file.extension.contains("svg")) {
                        itemIcon.setImageResource(file.icon())
                    } else if (isusb) {
                        itemIcon.setImageResource(file.icon())
                    } else {
                        Glide.with(root.context).load(file).error(file.icon())
                            .placeholder(file.icon()).diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(false).into(itemIcon)
                    }
                    itemplay.visibility = View.GONE
                } else if (file.type() == "Video" && file.isFile && file.canRead()) {
                    if (isusb) {
                        itemIcon.setImageResource(file.icon())
                        itemplay.visibility = View.GONE
                    } else {
                        // Glide's frame() takes microseconds, so 1000000L picks the frame at one
                        // second. This branch never sets itemplay itself; the holder is passed to
                        // VideoThumbListener.
                        Glide.with(root.context).setDefaultRequestOptions(
                            RequestOptions().frame(1000000L).placeholder(file.icon())
                        ).load(file).error(file.icon())
                            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(false)
                            .listener(VideoThumbListener(this)).into(itemIcon)
                    }
                } else {
                    itemIcon.setImageResource(file.icon())
                    itemplay.visibility = View.GONE
                }

            }
        }
    }

    /**
     * List adapter with the same tap, long-press and selection rules as the grid. Rows add modify
     * time, type and size, and always show type icons rather than thumbnails.
     */
    inner class LItemAdapter : RecyclerView.Adapter<LItemAdapter.ItemHolder>() {
        var datas = CopyOnWriteArrayList<File>()
        fun setFilterDatas(data: CopyOnWriteArrayList<File>) {
            datas.clear()
            datas.addAll(data)
            LogUtils.w("修复问题", datas.size)
        }

        fun setData(data: List<File>) {
            datas.clear()
            datas.addAll(data)
            flushSort()
        }

        fun flushSort() {
            sortFun(datas)
            notifyDataSetChanged()
        }

        fun selectAll() {
            Manager.isEditMode = true
            Manager.selectedList.clear()
            Manager.selectedList.addAll(datas)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
        ): ItemHolder {
            val item = ItemHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_card_local_l, parent, false)
            )

            return item
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onBindViewHolder(
            holder: ItemHolder, position: Int
        ) {
            val file = datas[position]

            holder.bind(file)
            holder.itemView.setOnClickListener {
                if (!Manager.isEditMode) {
                    if (preViewPath == file.path) {
                        if (file.isDirectory) {
                            currPath = file.path
                            Manager.currPath = currPath
                            preViewPath = ""
                            isInSearchMode.set(false)
                            flush()
                        } else if (file.isFile) {
                            file.open()
                        }
                    } else {
                        notifyItemChanged(datas.indexOf(File(preViewPath)))
                        preViewPath = file.path
                        notifyItemChanged(position)
                    }
                } else {
                    if (Manager.selectedList.contains(file)) {
                        Manager.selectedList.remove(file)
                        preViewPath = ""
                    } else {
                        preViewPath = file.path
                        Manager.selectedList.add(file)
                    }
                    notifyItemChanged(position)
                    Manager.flushMenu?.invoke()
                }

            }
            holder.itemView.setOnLongClickListener {
                Manager.selectedList.clear()
                preViewPath = ""
                Manager.setCopyOrCut?.invoke(CopyOrCut.NOTDID)
                if (!Manager.isEditMode) {
                    Manager.selectedList.add(file)
                    preViewPath = file.path
                }
                Manager.isEditMode = !Manager.isEditMode
                notifyDataSetChanged()
                Manager.flushMenu?.invoke()
                true
            }
        }

        inner class ItemHolder(private val root: View) : RecyclerView.ViewHolder(root) {
            private val itemBg by lazy {
                root.findViewById<LinearLayout>(R.id.item_bg)
            }
            private val check by lazy {
                root.findViewById<ImageView>(R.id.item_check)
            }
            private val itemIcon by lazy {
                root.findViewById<ImageView>(R.id.item_icon)
            }
            private val itemText by lazy { root.findViewById<TextView>(R.id.item_text) }
            private val itemCreateTime by lazy {
                root.findViewById<TextView>(R.id.item_create_time)
            }
            private val itemType by lazy {
                root.findViewById<TextView>(R.id.item_type)
            }
            private val itemSize by lazy {
                root.findViewById<TextView>(R.id.item_size)
            }

            fun bind(file: File) {
                // The highlight rule is the same as in the grid: selected in edit mode, or equal
                // to preViewPath.
                check.visibility = if (Manager.isEditMode) View.VISIBLE else View.GONE
                val isChecked = Manager.selectedList.contains(file)
                check.setImageResource(if (isChecked) R.mipmap.ic_item_checked else R.mipmap.ic_item_uncheck)
                itemBg.isSelected = (Manager.isEditMode && isChecked) || preViewPath == file.path
                itemText.text = file.name
                itemText.isSelected = itemBg.isSelected
                itemCreateTime.text = file.localModifyTime()
                itemType.text = file.type()
                // Folders show "-", and files show a size formatted for the current locale by
                // Formatter.formatFileSize.
                itemSize.text =
                    if (file.isDirectory) "-" else Formatter.formatFileSize(Utils.getApp(), file.length())
                if (file.isDirectory) {
                    if (privilegeFolder.contains(file.path)) {
                        when (file.name) {
                            "Umind" -> itemIcon.setImageResource(R.mipmap.privilege_um)
                            "OneDrive" -> itemIcon.setImageResource(R.mipmap.privilege_od)
                            "GDrive" -> itemIcon.setImageResource(R.mipmap.privilege_gd)
                            "Ucut" -> itemIcon.setImageResource(R.mipmap.privilege_uc)
                            "Quick Share" -> itemIcon.setImageResource(R.mipmap.privilege_qs)
                            "URecord" -> itemIcon.setImageResource(R.mipmap.privilege_ur)
                            "UResource" -> itemIcon.setImageResource(R.mipmap.privilege_uresource)
                            else -> itemIcon.setImageResource(file.icon())
                        }
                        return
                    }
                }
                itemIcon.setImageResource(file.icon())
            }
        }
    }

    // Directories first, then files, each sorted by the selected key and direction
    private fun sortFun(datas: CopyOnWriteArrayList<File>) {
        when (orderBy) {
            OrderType.NAME -> {
                val list1 = datas.filter { it.isFile }.let {
                    if (isIncrease) it.sortedBy { f -> f.name } else it.sortedByDescending { f -> f.name }
                }
                val list2 = datas.filter { it.isDirectory }.let {
                    if (isIncrease) it.sortedBy { f -> f.name } else it.sortedByDescending { f -> f.name }
                }
                datas.clear()
                datas.addAll(list2 + list1)
            }
            // java.io.File leaves length() unspecified for directories, so the folder order under
            // SIZE depends on the filesystem.
            OrderType.SIZE -> {
                val list1 = datas.filter { it.isFile }.let {
                    if (isIncrease) it.sortedBy { f -> f.length() } else it.sortedByDescending { f -> f.length() }
                }
                val list2 = datas.filter { it.isDirectory }.let {
                    if (isIncrease) it.sortedBy { f -> f.length() } else it.sortedByDescending { f -> f.length() }
                }
                datas.clear()
                datas.addAll(list2 + list1)
            }
            OrderType.MODIFY_TIME -> {
                val list1 = datas.filter { it.isFile }.let {
                    if (isIncrease) it.sortedBy { f -> f.lastModified() } else it.sortedByDescending { f -> f.lastModified() }
                }
                val list2 = datas.filter { it.isDirectory }.let {
                    if (isIncrease) it.sortedBy { f -> f.lastModified() } else it.sortedByDescending { f -> f.lastModified() }
                }
                datas.clear()
                datas.addAll(list2 + list1)
            }
            // Files are keyed by extension and folders by name. sortedBy is stable, so files
            // sharing an extension keep their previous relative order: [b.png, a.jpg, c.png]
            // ascending gives [a.jpg, b.png, c.png].
            OrderType.TYPE -> {
                val list1 = datas.filter { it.isFile }.let {
                    if (isIncrease) it.sortedBy { f -> f.extension } else it.sortedByDescending { f -> f.extension }
                }
                val list2 = datas.filter { it.isDirectory }.let {
                    if (isIncrease) it.sortedBy { f -> f.name } else it.sortedByDescending { f -> f.name }
                }
                datas.clear()
                datas.addAll(list2 + list1)
            }
            else -> {
                // Any other OrderType leaves the list unsorted.
                return
            }
        }
    }

    /**
     * Undoes the innermost state first: edit mode, then search mode, then one directory level. For
     * currPath "/storage/emulated/0/DCIM" it moves to "/storage/emulated/0". It returns false only
     * at the root with nothing to undo, so the caller can handle back itself.
     */
    fun back(): Boolean {
        return if (Manager.isEditMode) {
            Manager.isEditMode = false
            flush()
            Manager.flushMenu?.invoke()
            true
        } else if (isInSearchMode.get()) {
            isInSearchMode.set(false)
            searchJob?.cancel()
            flush()
            true
        } else if (currPath != rootPath) {
            // parentFile is null only at the filesystem root, in which case currPath stays put.
            currPath = File(currPath).parentFile?.path ?: currPath
            Manager.currPath = currPath
            flush()
            true
        } else false
    }

    /**
     * Leaving the tab abandons a search and restores the directory listing; other state is kept.
     */
    fun hide() {
        if (isInSearchMode.get()) {
            isInSearchMode.set(false)
            searchJob?.cancel()
            flush()
        }
    }

    fun selectAll() {
        if (isGridMode) {
            adapterG.selectAll()
        } else {
            adapterL.selectAll()
        }
        Manager.flushMenu?.invoke()
    }

    /**
     * Built on getUfilePath, so both follow the ufile.data JVM system property.
     */
    val getAiLibrayPath: String
        get() = getUfilePath + File.separator + "Ailibrary"
    /**
     * Reads a Java system property rather than an Android one, falling back to "/data/ufile" when
     * it is unset.
     */
    val getUfilePath: String
        get() = System.getProperty("ufile.data", "/data/ufile")

    /**
     * Shows the action buttons that apply to the file and rebuilds their click listeners on every
     * call, so each listener captures the file currently previewed. preViewFun hides all of them
     * before calling this.
     */
    fun preOption(file: File) {
        if (OnlinePreviewType.isOnlineSupport(file)){
            tabBind.poOnlinePv.visibility = View.VISIBLE
            tabBind.poOnlinePv.setOnClickListener {
                // 100 * 1024 * 1024 = 104,857,600 bytes; larger files are refused before any
                // dialog opens.
                if(file.length() > 100 * 1024 * 1024){
                    ToastUtils.showShort("File size too large")
                    return@setOnClickListener
                }
                if(file.extension == "svg"){
                    WebViewHelper(ActivityUtils.getTopActivity()).openUrl("file://${file.path}")
                    return@setOnClickListener
                }
                val dialog = RoundProgressDialog(ActivityUtils.getTopActivity()).setText(LangKit.getString("cloud_file_status_uploading"))
                dialog.show()
                // When previewProcessFun returns true, this listener stops there and the dialog it
                // received is not dismissed here.
                if(previewProcessFun(file, dialog)){
                    return@setOnClickListener
                }

                // A cached preview URL for this path skips the upload entirely.
                val path: String? = OPCacheUtils.isInOPCache(file.path)
                if(path != null){
                    dialog.dismiss()
                    WebViewHelper(ActivityUtils.getTopActivity()).openUrl(GetPreviewUrl(path).getToBase64())
                    return@setOnClickListener
                }
                // On success the result is wrapped in GetPreviewUrl, the decoded URL is cached
                // under the file path so the next preview hits the cache, and the Base64 form is
                // opened. On failure only the dialog is closed.
                OssShareManager.createUpload(file.path,
                    {
                    dialog.dismiss()
                    val url = GetPreviewUrl(it)
                    val isSuccess = OPCacheUtils.insertOPCache(file.path, url.getDecodeUrl())
                    WebViewHelper(ActivityUtils.getTopActivity()).openUrl(url.getToBase64())
                    LogUtils.w("preOption", it)
                    LogUtils.w("preOption", url.getToBase64())
                    LogUtils.w("preOption", url.getDecodeUrl())
                    LogUtils.w("preOption", isSuccess)
                }, {
                    dialog.dismiss()
                })
            }
        }
        if (OnlinePreviewType.isAllSupport(file)){
            tabBind.poInsertUm.visibility = View.VISIBLE
            tabBind.poInsertUm.setOnClickListener {
                // Starts the other app's activity in a new task with the file path and its cached
                // preview URL, which is null when not cached, then exits this app.
                if (AppUtils.isAppInstalled(PackName.umind)) {

                    val intent = Intent(Intent.ACTION_MAIN)
                    val cn = ComponentName(PackName.umind, "com.dazzle.whiteboard.ui.UMindMainActivity")
                    // 传递bundle
                    val bundle = Bundle()
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    intent.component = cn
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    bundle.putString("insert_online_support_file", file.path)
                    bundle.putString("insert_online_support_file_cache", OPCacheUtils.isInOPCache(file.path))
                    intent.putExtras(bundle)
                    // 启动程序
                    ActivityUtils.startActivity(intent)
                    AppUtils.exitApp()
                    return@setOnClickListener
                }else{
                    ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.")
                }
            }
        }
        if (OnlinePreviewType.isAiExtenSupport(file)){
            LogUtils.w("预览", file)
            tabBind.poAiAnalysis.visibility = View.VISIBLE
            tabBind.poAiLibrary.visibility = View.VISIBLE
            tabBind.poAiAnalysis.setOnClickListener {

                // check becomes true when the assistant's server class is among the running
                // services that ActivityManager reports.
                var check = false
                val activityManager =
                    Utils.getApp().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val runningServices = activityManager.getRunningServices(Integer.MAX_VALUE)
                for (runningServiceInfo in runningServices) {
                    if (runningServiceInfo.service.className=="com.daisyos.aiassistant.server.AiAssistantServer"){
                        check = true
                        LogUtils.w("修复问题", "123")
                    }
                }
                // If the server is not running, the assistant's activity is started with the file
                // path when the package is installed; if it is running, the path goes out as a
                // broadcast instead.
                if (!check){
                    if (AppUtils.isAppInstalled("com.daisyos.aiassistant")){
                        val i = Intent()
                        val cn = ComponentName("com.daisyos.aiassistant","com.daisyos.aiassistant.MainActivity")
                        i.component = cn
                        i.putExtra("filepath", file.absolutePath)
                        // 启动程序
                        ActivityUtils.startActivity(i)
                    } else{
                        ToastUtils.showShort("AI Assistant have not installed, Please install it on AppStore first.")
                    }
                }else{
                    val i = Intent()
                    i.action = "com.dorrivan.AiAssistant.Analysis"
                    i.putExtra("filepath", file.absolutePath)
                    Utils.getApp().sendBroadcast(i)
                }
                check = false
                // Either way an upload dialog then opens and runAiUpload starts; the BooleanRef it
                // receives holds check, which was set to false just above.
                val dialog = RoundProgressDialog(ActivityUtils.getTopActivity()).setText(LangKit.getString("cloud_file_status_uploading"))
                dialog.show()
                lifecycleScope.launch {
                    runAiUpload(file, dialog, Ref.BooleanRef().apply { element = check })
                }
            }
            // Unlike the analysis button, this one runs only the upload flow in preOptionFlow.
            tabBind.poAiLibrary.setOnClickListener {
                // The 20 * 1024 * 1024 = 20,971,520 byte limit applies only when file.type() equals
                // "image".
                if(file.length() > 20 * 1024 * 1024 && file.type() == "Image"){
                    ToastUtils.showShort("Upload failed. Image size must be less than 20M.")
                    return@setOnClickListener
                }
                val dialog = RoundProgressDialog(ActivityUtils.getTopActivity()).setText(LangKit.getString("cloud_file_status_uploading"))
                dialog.show()
                lifecycleScope.launch {
                    preOptionFlow(file, dialog)
                }
            }
        }
        if (file.type() == "Image"){
            tabBind.poSetAsWp.visibility = View.VISIBLE
            tabBind.poSetAsWp.setOnClickListener {
                // inJustDecodeBounds reads only the header dimensions without allocating pixels;
                // decodeFile then returns null and fills outWidth and outHeight, which are -1 when
                // the file cannot be decoded.
                val options = BitmapFactory.Options().apply {
                    inJustDecodeBounds = true
                }
                BitmapFactory.decodeFile(file.absolutePath, options)
                // 1920x1080 passes. 4000x3000 fails, as does an undecodable file with -1, and in
                // both cases only a log line is written.
                if (options.outWidth <= 3840 && options.outHeight <= 2160 && options.outWidth >= 0 && options.outHeight >= 0) {
                    // A name from the current millisecond time keeps each copy distinct, in the
                    // form "<millis>.<extension>".
                    val wpFileName = "${System.currentTimeMillis()}.${file.extension}"
                    FileUtils.copy(file.path, PathKit.getGetWallpaperPath() + File.separator + wpFileName)
                    // The per-user property holds only the file name, not the path; for user 0 the
                    // key is "persist.sys.wallpaper_0".
                    SystemProperties.set("persist.sys.wallpaper_" + UserHandle.myUserId(), wpFileName)
                    toastByLangKit("option_completed")
                }else{
                    LogUtils.w("修复问题", "123")
                }
            }
            tabBind.poSetAsUmBg.visibility = View.VISIBLE
            // Like the insert button, this passes the path in a bundle, but this app keeps running
            // afterwards.
            tabBind.poSetAsUmBg.setOnClickListener {
                if (AppUtils.isAppInstalled(PackName.umind)) {
                    val intent = Intent(Intent.ACTION_MAIN)
                    val cn = ComponentName(PackName.umind, "com.dazzle.whiteboard.ui.UMindMainActivity")
                    // 传递bundle
                    val bundle = Bundle()
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    intent.component = cn
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    bundle.putString("set_as_background", file.path)
                    intent.putExtras(bundle)
                    // 启动程序
                    ActivityUtils.startActivity(intent)
                    return@setOnClickListener
                }else{
                    ToastUtils.showShort("UMind have not installed, Please install it on AppStore first.")
                }
            }


        }
    }
    /**
     * Runs chmod as a child process with the arguments passed unparsed, so a path containing
     * spaces stays one argument. It returns true only for exit code 0 and false for a non-zero
     * exit, an IOException or an interruption, and destroys the process in every case.
     */
    fun setFilePermissionsViaShell(filePath: String, permissions: String): Boolean {
        var process: Process? = null
        try {
            val command = "chmod $permissions $filePath"
            LogUtils.w("修复问题", command)
            process = Runtime.getRuntime().exec(arrayOf("chmod", permissions, filePath))
            // Blocks the calling thread until chmod exits, so callers on Main wait for it.
            val exitCode = process.waitFor()
            if (exitCode == 0) {
                LogUtils.w(
                        "测试",
                        "文件权限修改成功为 $permissions for $filePath"
                )
                return true
            } else {
                LogUtils.w(
                        "测试",
                        "文件权限修改失败。命令退出码: $exitCode"
                )
                return false
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        } catch (e: InterruptedException) {
            e.printStackTrace()
            return false
        } finally {
            process?.destroy()
        }
    }

    /**
     * Called by the preViewPathML observer on Main. It cancels the previous preview job and hides
     * every panel, then fills the panel for the new state: the file count when nothing is
     * highlighted, a folder summary, or image, video or audio details loaded on IO. preOption runs
     * only in the final branch, for other files.
     */
    private fun preViewFun(){
        previewJob?.cancel()
        tabBind.pvVideo.visibility = View.GONE
        tabBind.pvDetail.forEach {
            it.visibility = View.GONE
        }
        tabBind.preOption.forEach {
            it.visibility = View.GONE
        }
        if (preViewPath.isEmpty()) {
            previewJob = lifecycleScope.launch(Dispatchers.IO) {
                // Search mode counts every result, file or folder, while directory mode counts
                // only regular files. A folder holding 3 files and 2 subfolders shows 3; a search
                // that finds those same 5 entries shows 5. An unreadable directory, where
                // listFiles returns null, counts 0.
                val size = if (isInSearchMode.get()) {
                    LogUtils.w("统计搜索结果总数量（不区分是否文件）", searchResult.size)
                    searchResult.size
                } else {
                    LogUtils.w("统计当前目录下总数量（不区分是否文件）", File(currPath).listFiles()?.size)
                    var c = 0
                    File(currPath).listFiles()?.forEach {
                        if (it.isFile) {
                            c++
                        }
                    }
                    c
                }
                // Launched as a child of previewJob, so cancelling the preview also cancels the
                // pending title update.
                launch(Dispatchers.Main) {
                    setFilesCountTitle(size)
                }
            }
            return
        }
        val file = File(preViewPath)
        // The folder summary shows only the image and modify time; the detail rows hidden above
        // stay hidden.
        if (file.isDirectory) {
            tabBind.pvTitle.text = LangKit.getString("pre_directory")
            tabBind.pvImage.visibility = View.VISIBLE
            tabBind.pvImage.setImageResource(R.mipmap.ic_file_dir)
            tabBind.pvModifyTime.visibility = View.VISIBLE
            tabBind.pvModifyTime.text = String.format(
                LangKit.getString("pre_modify_time"), file.localModifyTime()
            )
            tabBind.pvVideo.visibility = View.GONE
        } else {
            if (file.isFile && file.type() == "Image") {
                // Clears any earlier load on pvImage before readImageSize starts a new one on IO.
                Glide.with(tabBind.root.context).clear(tabBind.pvImage)
                tabBind.pvDetail.forEach {
                    it.visibility = View.VISIBLE

                }
                // Images hide the duration row, audio hides the resolution row, and video keeps
                // every detail row visible.
                tabBind.pvDuration.visibility = View.GONE
                tabBind.pvVideo.visibility = View.GONE
                tabBind.pvTitle.text = file.name
                tabBind.pvTitle.isSelected = true
                tabBind.pvModifyTime.text = String.format(
                    LangKit.getString("pre_modify_time"), file.localModifyTime()
                )
                tabBind.pvType.text = String.format(
                    LangKit.getString("pre_type"), file.type()
                )
                val size = Formatter.formatFileSize(Utils.getApp(), file.length())
                tabBind.pvSize.text = String.format(
                    LangKit.getString("pre_size"), size
                )
                // readImageSize receives this coroutine's scope, so it is cancelled together with
                // previewJob.
                previewJob = lifecycleScope.launch(Dispatchers.IO) {
                    readImageSize(this, file)

                }
            } else if (file.isFile && file.type() == "Video") {
                tabBind.pvDetail.forEach {
                    it.visibility = View.VISIBLE
                }
                tabBind.pvImage.setImageResource(file.icon())
                tabBind.pvTitle.text = file.name
                tabBind.pvTitle.isSelected = true
                tabBind.pvModifyTime.text = String.format(
                    LangKit.getString("pre_modify_time"), file.localModifyTime()
                )
                tabBind.pvType.text = String.format(
                    LangKit.getString("pre_type"), file.type()
                )
                val size = Formatter.formatFileSize(Utils.getApp(), file.length())
                tabBind.pvSize.text = String.format(
                    LangKit.getString("pre_size"), size
                )
                previewJob = lifecycleScope.launch(Dispatchers.IO) {
                    loadPreview(file, this@LocalHelper)
                }
            } else if (file.isFile && file.type() == "Audio") {
                tabBind.pvDetail.forEach {
                    it.visibility = View.VISIBLE
                }
                tabBind.pvResolution.visibility = View.GONE
                tabBind.pvVideo.visibility = View.GONE
                tabBind.pvTitle.text = file.name
                tabBind.pvTitle.isSelected = true
                tabBind.pvModifyTime.text = String.format(
                    LangKit.getString("pre_modify_time"), file.localModifyTime()
                )
                tabBind.pvType.text = String.format(
                    LangKit.getString("pre_type"), file.type()
                )
                val size = Formatter.formatFileSize(Utils.getApp(), file.length())
                tabBind.pvSize.text = String.format(
                    LangKit.getString("pre_size"), size
                )
                previewJob = lifecycleScope.launch(Dispatchers.IO) {
                    preViewTask(file, this@LocalHelper)
                }
            } else {
                val name = file.name
                preViewBaseInfo(file, name)
                preOption(file)
            }
        }
    }

    /**
     * Shows the type icon, time, size and type for a file with no media preview, and hides
     * resolution, duration and video. The title comes from the caller rather than file.name.
     */
    fun preViewBaseInfo(file: File, name: String) {
        tabBind.pvDetail.forEach {
            it.visibility = View.VISIBLE

        }
        tabBind.pvTitle.text = name
        tabBind.pvTitle.isSelected = true
        tabBind.pvImage.setImageResource(file.icon())
        tabBind.pvModifyTime.text = String.format(
            LangKit.getString("pre_modify_time"), file.localModifyTime()
        )
        val size = Formatter.formatFileSize(Utils.getApp(), file.length())
        tabBind.pvSize.text = String.format(
            LangKit.getString("pre_size"), size
        )
        tabBind.pvResolution.visibility = View.GONE
        tabBind.pvType.text = String.format(
            LangKit.getString("pre_type"), file.type()
        )
        tabBind.pvDuration.visibility = View.GONE
        tabBind.pvVideo.visibility = View.GONE
    }


    /**
     * Precondition: files is not empty, since last() throws NoSuchElementException on an empty
     * list. When the last entry is the directory already listed nothing happens; otherwise
     * goTargetTask runs on lifecycleScope's Main dispatcher.
     */
    fun goTargetDir(files: ArrayList<File>) {
        if (files.last().isDirectory && (files.last()).path == currPath) {
            return
        }
        lifecycleScope.launch {
            goTargetTask(files, this@LocalHelper)
        }
    }


    fun destory() {
        LogUtils.w("修复问题", "destory")
        // Forwards onDestroy to the preview video view so it can release what it holds.
        tabBind.pvVideo.onDestroy()
    }

}
