/*
 * Drives one local-storage tab of a file picker: it lists a folder under a fixed root, shows a
 * breadcrumb bar for the path, filters entries by the picker's target MIME types, sorts them and
 * shows a preview panel for the tapped entry. Directory listing and counting run on Dispatchers.IO
 * and hand their results back to the main thread through lifecycleScope. State is shared through
 * mutable fields: currPath drives the folder listing, preViewPath drives the preview panel through
 * a LiveData observer, and isInSearchMode decides whether flush() reloads the folder or redraws
 * the search result list. Selection and edit mode live in PickerManager, and both item adapters
 * read and write them on tap. init() must run before any other call, because every other method
 * uses the lateinit binding and scope.
 */
package com.dorrivan.ufile.picker

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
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
import androidx.core.view.isVisible
import androidx.core.widget.PopupWindowCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.R
import com.dorrivan.ufile.databinding.ItemSubPathBinding
import com.dorrivan.ufile.databinding.TabLocalBinding
import com.dorrivan.ufile.dialog.RoundProgressDialog
import com.dorrivan.ufile.icon
import com.dorrivan.ufile.localModifyTime
import com.dorrivan.ufile.mimeType
import com.dorrivan.ufile.oss.AIRetrofitClient
import com.dorrivan.ufile.oss.ApiService
import com.dorrivan.ufile.oss.OssShareManager
import com.dorrivan.ufile.picker.PickerManager.flushMenu
import com.dorrivan.ufile.picker.PickerManager.isEditMode
import com.dorrivan.ufile.picker.PickerManager.isFilePick
import com.dorrivan.ufile.tab.FilterType
import com.dorrivan.ufile.tab.OrderByPop
import com.dorrivan.ufile.tab.OrderType
import com.dorrivan.ufile.toastByLangKit
import com.dorrivan.ufile.type
import com.dorrivan.ufile.utils.GetPreviewUrl
import com.dorrivan.ufile.utils.OPCacheUtils
import com.dorrivan.ufile.utils.OnlinePreviewType
import com.dorrivan.ufile.utils.WebViewHelper
import com.dorrivan.ufile.utils.previewProcessFun
import java.io.File
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LocalHelper {

  /**
   * Handle to the running search, kept so that a new search, a filter reset, leaving search mode
   * or a breadcrumb tap can cancel it.
   */
  private var searchJob: Job? = null
  private var previewJob: Job? = null
  /**
   * Full paths of folders that get their own icon in the item lists; filled only when the root is
   * the primary external storage.
   */
  private val privilegeFolder = arrayListOf<String>()
  lateinit var tabBind: TabLocalBinding
  lateinit var lifecycleScope: LifecycleCoroutineScope
  /**
   * rootPath is the top of the breadcrumb and the target of the storage icon; currPath is the
   * folder now listed and must lie at or below rootPath, because flush() walks up from it until it
   * reaches rootPath.
   */
  var rootPath = ""
  var currPath = ""
  /**
   * Path of the entry shown in the preview panel, or empty for none. Every assignment posts the
   * value to preViewPathML, and its observer runs preViewFun() on the main thread.
   */
  private var preViewPath = ""
    set(value) {
      field = value
      preViewPathML.postValue(value)
    }
  /**
   * postValue delivers to the main thread, so several assignments in a row may reach the observer
   * as one call. preViewFun() reads the field, not the posted value, so it always uses the latest
   * path.
   */
  private val preViewPathML = MutableLiveData("")
  var volumeName = ""
  val adapterG = GItemAdapter()
  val adapterL = LItemAdapter()
  val pathAdapter = PathAdapter()
  /**
   * Computed on each read from whichever adapter matches the current view style, so it changes
   * after changeListStyle() or any setData().
   */
  val fileSet: List<File> get() = (if (isGridMode) adapterG.datas else adapterL.datas).filter { it.isFile }
  val fileDirs: List<File> get() = (if (isGridMode) adapterG.datas else adapterL.datas).filter { it.isDirectory }
  var isGridMode = true //列表视图样式 grid
  private var isIncrease = true //顺序 正序
  private var orderBy = OrderType.NAME //排序类型 名称 大小 修改时间 类型
  /**
   * Atomic because it is read inside IO coroutines (see preViewFun) as well as on the main thread.
   */
  val isInSearchMode = AtomicBoolean(false)
  /**
   * Replaced by a new list on each search. A copy-on-write list lets the IO search job add entries
   * while the adapter reads the same list on the main thread.
   */
  private var searchResult = CopyOnWriteArrayList<File>()
  var isusb: Boolean = false
  private val apiService: ApiService = AIRetrofitClient.service

  /**
   * Must be called once before anything else: it fills the lateinit binding and scope, picks the
   * storage icon, wires the toolbar listeners and installs the first adapter. No listing is loaded
   * here; the list stays empty until flush(), a filter or a search runs.
   */
  fun init(lifecycleScope: LifecycleCoroutineScope, bind: TabLocalBinding, rootPath: String, name: String, isusb: Boolean = false) {
    LogUtils.d("LocalHelper init")
    this.lifecycleScope = lifecycleScope
    this.tabBind = bind
    this.rootPath = rootPath
    this.currPath = rootPath
    this.volumeName = name
    this.isusb = isusb

    bind.storageIcon.setImageResource(
      if (rootPath == PathUtils.getExternalStoragePath()) {
        R.mipmap.ic_storage_local
      } else {
        R.mipmap.ic_storage_usb
      }
    )

    // The special folder list only applies to the primary external storage; on any other root,
    // such as a USB volume, it stays empty and no item gets a special icon.
    if (rootPath == PathUtils.getExternalStoragePath()) {
      val uPath = PathUtils.getExternalStoragePath()
      privilegeFolder.addAll(
        listOf(
          uPath + File.separator + "GDrive",
          uPath + File.separator + "OneDrive",
          uPath + File.separator + "Quick Share",
          uPath + File.separator + "Ucut",
          uPath + File.separator + "URecord",
          uPath + File.separator + "UResource",
          uPath + File.separator + "Umind",
          uPath + File.separator + "Cloud"
        )
      )
    }

    bind.root.setOnClickListener { PickerManager.hindKB() }
    bind.storageIcon.setOnClickListener { flushRootPath() }
    bind.viewType.setOnClickListener { changeListStyle() }
    bind.order.setOnClickListener { changeOrder() }
    bind.orderBy.setOnClickListener {
      showOrderByPop(it)
    }
    // A blank search box does nothing. A real search first resets the picker filter to ALL so that
    // the keyword search is not combined with a type filter.
    bind.searchButton.setOnClickListener {
      PickerManager.hindKB()
      if (bind.searchBox.text.isEmpty()) return@setOnClickListener
      PickerManager.filterType = FilterType.ALL
      doSearch(bind.searchBox.text.toString())
    }
    // Losing focus also hides the soft keyboard, so hideCursor() closes the keyboard as a side
    // effect.
    bind.searchBox.setOnFocusChangeListener { v, hasFocus -> if (!hasFocus) {v.clearFocus();PickerManager.hindKB()} }
    bind.refresh.setOnClickListener { animateListFile();flush() }
    // observeForever is not tied to a lifecycle, so preViewFun() runs for every preview change for
    // as long as this helper exists.
    preViewPathML.observeForever { preViewFun() }
    bind.listPath.adapter = pathAdapter
    bind.listFile.setHasFixedSize(true)
    // false installs the layout manager and adapter without starting a reload.
    setAdapter(false)
  }

  /**
   * Clearing focus triggers the focus listener set in init(), which also hides the keyboard.
   */
  fun hideCursor() {
    tabBind.searchBox.clearFocus()
  }


  /**
   * FilterType.ALL ends any search and returns to the root folder. Any other type starts an
   * empty-keyword search of the whole root, which the search job narrows by type, and resets the
   * breadcrumb to the root alone.
   */
  fun doFilter() {
    if (PickerManager.filterType == FilterType.ALL) {
      searchJob?.cancel()
      flushRootPath() //直接刷新回到根目录
    } else {
      toastByLangKit("local_finding", PickerManager.filterType.toString())
      doSearch(path = rootPath)
      currPath = rootPath
      PickerManager.currPath = currPath
      pathAdapter.setData(listOf(File(rootPath)))
    }
  }


  /**
   * Starts a new search from path, currPath by default. The order matters: the old job is
   * cancelled and searchResult is replaced before the new job starts, so results of a late old job
   * go to the discarded list and never reach the adapter.
   */
  private fun doSearch(keyWord: String = "", path: String = currPath) {
    lifecycleScope.launch(Dispatchers.Main) {
      //隐藏预览信息
      tabBind.pvDetail.forEach { it.isVisible = false }
      tabBind.preOption.forEach { it.isVisible = false }
    }

    System.gc() //让建议gc
    animateListFile()
    LogUtils.a("取消旧任务")
    searchJob?.cancel()
    searchResult = CopyOnWriteArrayList()
    // The job gets this exact list instance; a later doSearch() replaces the field, not this list.
    val list = searchResult
    isInSearchMode.set(true)
    LogUtils.a("任务前先刷新", keyWord, path)
    // Points the adapter at the new, still-empty result list right away, so old entries disappear
    // before any result arrives.
    searchFlush() //空的 用来先刷新一次列表

    searchJob =
      lifecycleScope.launch(Dispatchers.IO) {
        searchTask(path, this@LocalHelper, keyWord, list)
      }
  }

  /**
   * Fades the file list in from fully transparent over 360 ms; the end listener sets alpha to 1
   * even if the animation stops early.
   */
  private fun animateListFile() {
    val animator = ObjectAnimator.ofFloat(tabBind.listFile, "alpha", 0f, 1f)
    animator.duration = 360
    animator.addListener(
      object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
          tabBind.listFile.alpha = 1f
        }
      }
    )
    tabBind.listFile.alpha = 0f
    animator.start()
  }

  /**
   * Returns to the root folder: clears the preview, leaves search mode, cancels the search and
   * reloads. This is also the handler for the storage icon.
   */
  private fun flushRootPath() {
    animateListFile()
    currPath = rootPath
    PickerManager.currPath = currPath
    preViewPath = ""
    isInSearchMode.set(false)
    searchJob?.cancel()
    flush()
    tabBind.listFile.smoothScrollToPosition(0)
  }

  /**
   * The popup calls back with the chosen OrderType; only the active adapter is re-sorted, and the
   * other one is sorted again when it next gets data.
   */
  private fun showOrderByPop(anchorView: View) {
    val pop = OrderByPop(anchorView.context, orderBy) { value ->
      orderBy = value
      if (isGridMode) adapterG.flushSort() else adapterL.flushSort()
    }
    // Centers a popup that the offset assumes is 320 px wide under the anchor: with a 120 px wide
    // anchor the x offset is (120 - 320) / 2 = -100, so the popup starts 100 px left of the anchor
    // and sits 8 px below it.
    PopupWindowCompat.showAsDropDown(pop, anchorView, (anchorView.width - 320) / 2, 8,
      Gravity.START)
  }

  /**
   * Flips between ascending and descending, re-sorts the visible data in place and updates the
   * icon to match.
   */
  private fun changeOrder() {
    isIncrease = !isIncrease
    if (isGridMode) adapterG.flushSort() else adapterL.flushSort()
    tabBind.order.setImageResource(
      if (isIncrease) {
        R.mipmap.ic_order_increase
      } else {
        R.mipmap.ic_order_decrease
      })
  }

  /**
   * Reloads what the list shows. In search mode it only redraws the current result list; otherwise
   * it lists currPath on Dispatchers.IO and posts the breadcrumb and the file list back to the
   * main thread as two separate tasks.
   */
  fun flush() {
    preViewPath = ""
    if (isInSearchMode.get()) {
      LogUtils.w("刷新搜索列表")
      searchFlush()
      return
    }
    LogUtils.w("刷新本地列表")
    lifecycleScope.launch(Dispatchers.IO) {
      val pathList = arrayListOf<File>()
      // Builds the breadcrumb by walking parentFile up to rootPath and inserting each parent at
      // the front. Example: root /r and currPath /r/a/b give [/r, /r/a, /r/a/b]. The loop ends
      // only on an exact path match with rootPath.
      var file: File? = File(currPath)
      pathList.add(File(currPath))
      while (file?.path != rootPath) {
        file = file?.parentFile
        if (file != null) {
          pathList.add(0, file)
        }
      }
      LogUtils.d("pathList", pathList)
      lifecycleScope.launch(Dispatchers.Main) {
        flushPathTask(this@LocalHelper, pathList)
      }

      // FileUtils.listFilesInDir reads the folder on the IO thread; filtering and sorting happen
      // later, when the adapter's setData() gets the list.
      val data = FileUtils.listFilesInDir(currPath)
      lifecycleScope.launch(Dispatchers.Main) {
        flushFileTask(this@LocalHelper, data)
      }
    }
    // Runs at once on the calling thread, before the background listing has finished, so the menu
    // reflects the selection state and not the new folder contents.
    flushMenu?.invoke()
  }

  /**
   * The adapter's datas is set to the searchResult object itself, not a copy, so later additions
   * by the search job show up on the next notify. setData() or a re-sort then changes that same
   * list.
   */
  fun searchFlush() {
    lifecycleScope.launch(Dispatchers.Main) {
      if (isGridMode) adapterG.datas = searchResult else adapterL.datas = searchResult
      tabBind.listFile.adapter?.notifyDataSetChanged()
      preViewPath = ""
    }
  }

  /**
   * Toggles between a six-column grid and a single-column list and reloads through setAdapter(),
   * since each adapter keeps its own data.
   */
  private fun changeListStyle() {
    isGridMode = !isGridMode
    tabBind.viewType.setImageResource(
      if (isGridMode) {
        R.mipmap.ic_view_grid
      } else {
        R.mipmap.ic_view_list
      }
    )
    setAdapter()
  }

  private fun setAdapter(isRefresh: Boolean = true) {
    if (isGridMode) {
      // Grid mode uses six columns and 80 px side padding; list mode uses 30 px.
      tabBind.listFile.layoutManager = GridLayoutManager(tabBind.root.context, 6, RecyclerView.VERTICAL, false)
      tabBind.listFile.setPadding(80, 0, 80, 0)
      tabBind.listFile.adapter = adapterG
    } else {
      tabBind.listFile.layoutManager = LinearLayoutManager(tabBind.root.context, RecyclerView.VERTICAL, false)
      tabBind.listFile.setPadding(30, 0, 30, 0)
      tabBind.listFile.adapter = adapterL
    }
    // After a style change the newly installed adapter has stale or empty data, so it is refilled
    // from the search results or the folder listing.
    if (!isRefresh) return
    if (isInSearchMode.get()) {
      searchFlush()
    } else {
      flush()
    }
  }

  /**
   * Back press handler: if edit mode is on, it leaves edit mode, clears the selection, reloads and
   * returns true to consume the press; otherwise it returns false and leaves the press to the
   * caller.
   */
  fun back(): Boolean {
    return if (isEditMode) {
      isEditMode = false
      PickerManager.selectedList.clear()
      flush()
      flushMenu?.invoke()
      true
    } else {
      false
    }
  }


  /**
   * Appends to datas the entries of data that the picker target types allow. Directories are
   * always kept when files are being picked, so the user can still navigate.
   */
  private fun filterData(datas: CopyOnWriteArrayList<File>, data: List<File>) {
    val targetFilterType: ArrayList<String> = PickerManager.targetFilterType
    // If any target type contains "folder" or "dir", or the picker is not in file mode, only
    // directories pass and every file is dropped.
    if (targetFilterType.any { it.contains("folder") } || targetFilterType.any { it.contains("dir") } || !isFilePick) {
      LogUtils.e("Picker目标文件夹")
      datas.addAll(data.filter { it.isDirectory })
    } else {
      LogUtils.e("Picker目标文件:" + targetFilterType)
      val list = arrayListOf<File>()
      for (item in data) {
        if (item.isDirectory) list.add(item)
        else {
          LogUtils.e("Picker当前文件类型:" + item.mimeType())
          if (targetFilterType.any { it == "*/*" }) { //任意类型
            LogUtils.e("任意类型")
            list.add(item)
          } else if(targetFilterType.any { it.endsWith("/*") } ) { //不限详细后缀
            LogUtils.e("不限详细后缀")
            val currentType = item.mimeType()
            if (targetFilterType.any { it.endsWith("/*") && currentType.startsWith(it.removeSuffix("/*")) } || targetFilterType.any { it == currentType }) {
              list.add(item)
            }
          }else{  //全匹配String
            // No wildcard target: the file's MIME type has to equal one target string exactly.
            LogUtils.e("全匹配", "目标："+targetFilterType, "当前："+item.mimeType())
            if(targetFilterType.any { it == item.mimeType()}) {
              list.add(item)
            }
          }
        }
      }
      datas.addAll(list)
    }
  }

  /**
   * Single-file form of the same rules. Unlike filterData(), in file mode a directory passes only
   * if its MIME type matches a target, and outside file mode any directory passes.
   */
  fun filterTargetFilterType(file: File): Boolean {
    val targetFilterType = PickerManager.targetFilterType
    if (targetFilterType.any { it.contains("folder") } || targetFilterType.any { it.contains("dir") }) {
      return file.isDirectory
    } else if (isFilePick) {
      if (targetFilterType.any { it == "*/*" }) {
        return true
      } else if (targetFilterType.any { it.endsWith("/*") }) {
        for (s in targetFilterType) {
          if (s.endsWith("/*") && file.mimeType().startsWith(s.removeSuffix("/*"))) {
            return true
          }
        }
        return targetFilterType.any { it == file.mimeType() }
      } else {
        LogUtils.e("全匹配",
          "fileTypes:" + targetFilterType,
          "mimeType:" + file.mimeType())
        return targetFilterType.any { it == file.mimeType() }
      }
    }
    return file.isDirectory
  }

  /**
   * Sorts datas in place by the chosen key and direction, always with all directories first and
   * files after, in both directions. Example: by NAME descending, [b.txt, A, a.txt, C] becomes [C,
   * A, b.txt, a.txt].
   */
  private fun sortFun(datas: CopyOnWriteArrayList<File>) {
    // Copies the fields into locals so that the whole sort uses one order and key even if a toggle
    // changes them during the sort.
    val isIncrease = this.isIncrease
    val orderBy = this.orderBy
    // NAME compares lowercased names, so case does not affect order. OrderType values not handled
    // here, if any, leave the list as it is.
    when (orderBy) {
      OrderType.NAME -> {
        val files =
          if (isIncrease) datas.filter { it.isFile }.sortedBy { it.name.lowercase() }
          else datas.filter { it.isFile }.sortedByDescending { it.name.lowercase() }
        val dirs =
          if (isIncrease) datas.filter { it.isDirectory }.sortedBy { it.name.lowercase() }
          else datas.filter { it.isDirectory }.sortedByDescending { it.name.lowercase() }
        datas.clear()
        // clear() followed by addAll() on the copy-on-write list means a reader on another thread
        // sees the old list, an empty list or the new list, never a half-sorted one.
        datas.addAll(dirs + files)
      }

      OrderType.SIZE -> {
        val files =
          if (isIncrease) datas.filter { it.isFile }.sortedBy { it.length() }
          else datas.filter { it.isFile }.sortedByDescending { it.length() }
        val dirs =
          if (isIncrease) datas.filter { it.isDirectory }.sortedBy { it.length() }
          else datas.filter { it.isDirectory }.sortedByDescending { it.length() }
        datas.clear()
        datas.addAll(dirs + files)
      }

      OrderType.MODIFY_TIME -> {
        val files =
          if (isIncrease) datas.filter { it.isFile }.sortedBy { it.lastModified() }
          else datas.filter { it.isFile }.sortedByDescending { it.lastModified() }
        val dirs =
          if (isIncrease) datas.filter { it.isDirectory }.sortedBy { it.lastModified() }
          else datas.filter { it.isDirectory }.sortedByDescending { it.lastModified() }
        datas.clear()
        datas.addAll(dirs + files)
      }

      OrderType.TYPE -> {
        val files =
          if (isIncrease) datas.filter { it.isFile }.sortedBy { it.type() }
          else datas.filter { it.isFile }.sortedByDescending { it.type() }
        val dirs =
          if (isIncrease) datas.filter { it.isDirectory }.sortedBy { it.type() }
          else datas.filter { it.isDirectory }.sortedByDescending { it.type() }
        datas.clear()
        datas.addAll(dirs + files)
      }

      else -> {}
    }
  }

  /**
   * Called when the tab is hidden: a running search is cancelled and the list returns to the plain
   * folder view; outside search mode nothing happens.
   */
  fun hide() {
    if (isInSearchMode.get()) {
      isInSearchMode.set(false)
      searchJob?.cancel()
      flush()
    }
  }

  /**
   * Delegates to the active adapter, which turns on edit mode and fills the selection, then
   * refreshes the menu.
   */
  fun selectAll() {
    if (isGridMode) adapterG.selectAll() else adapterL.selectAll()
    flushMenu?.invoke()
  }

  val getAiLibrayPath: String
    get() = getUfilePath + File.separator + "Ailibrary"

  /**
   * Reads the "ufile.data" system property, falling back to the default path when it is unset.
   */
  val getUfilePath: String
    get() = System.getProperty("ufile.data", "/data/ufile")

  /**
   * Only files that OnlinePreviewType supports get the online preview button, and its click
   * handler is bound to this file.
   */
  fun preOption(file: File) {
    if (OnlinePreviewType.isOnlineSupport(file)) {
      tabBind.poOnlinePv.visibility = View.VISIBLE
      tabBind.poOnlinePv.setOnClickListener {
        // Files over 100 MiB (100 * 1024 * 1024 = 104,857,600 bytes) are refused before any
        // upload.
        if (file.length() > 100 * 1024 * 1024) {
          ToastUtils.showShort("File size too large")
          return@setOnClickListener
        }
        // SVG files open straight from local storage in the WebView and skip the upload path.
        if (file.extension == "svg") {
          val webViewHelper = WebViewHelper(ActivityUtils.getTopActivity())
          webViewHelper.openUrl("file://" + file.path)
          return@setOnClickListener
        }
        // The progress dialog is shown before the checks below, so every branch that returns must
        // dismiss it or pass it on to a callback.
        val dialog = RoundProgressDialog(ActivityUtils.getTopActivity())
          .setText(LangKit.getString("cloud_file_status_uploading"))
        dialog.show()
        // A true result from previewProcessFun ends the click here, with the dialog handed to it.
        if (previewProcessFun(file, dialog)) return@setOnClickListener
        // A non-null cache entry lets the preview open without uploading the file again.
        val inOPCache = OPCacheUtils.isInOPCache(file.path)
        if (inOPCache != null) {
          dialog.dismiss()
          val webViewHelper = WebViewHelper(ActivityUtils.getTopActivity())
          val getPreviewUrl = GetPreviewUrl(inOPCache)
          webViewHelper.openUrl(getPreviewUrl.toBase64)
          return@setOnClickListener
        }
        // Upload path: the success and failure callbacks receive the dialog and take over closing
        // it.
        OssShareManager.createUpload(file.path, CloudUploadDone(file, dialog), CloudUploadFailed(dialog))
      }
    }
  }




  /**
   * Runs the chmod binary on filePath and returns true only when it exits with code 0; an I/O
   * failure or an interrupt while waiting returns false.
   */
  fun setFilePermissionsViaShell(filePath: String, permissions: String): Boolean {
    var process: Process? = null
    try {
      // 构造命令
      val command = "chmod $permissions $filePath"
      LogUtils.w("修复问题", command)
      // The argument-array form of exec runs chmod directly with no shell, so spaces or shell
      // characters in the path are passed as they are; the command string above is only for the
      // log.
      process = Runtime.getRuntime().exec(arrayOf("chmod", permissions, filePath))
      val exitCode = process.waitFor()
      if (exitCode == 0) {
        // 命令执行成功
        LogUtils.w("测试", "文件权限修改成功为 $permissions for $filePath")
        return true
      } else {
        // 命令执行失败
        LogUtils.w("测试", "文件权限修改失败。命令退出码: $exitCode")
        return false
      }
    } catch (e: IOException) {
      e.printStackTrace()
      return false
    } catch (e: InterruptedException) {
      e.printStackTrace()
      return false
    } finally {
      // The finally block destroys the process on every path, including after a successful wait.
      process?.destroy()
    }
  }

  /**
   * Rebuilds the preview panel for preViewPath: it cancels the previous preview job, hides every
   * preview view, then shows either an entry count or details for one entry, by directory or by
   * the "Image", "Video" or "Audio" type string.
   */
  private fun preViewFun() {
    previewJob?.cancel()

    //隐藏预览信息
    tabBind.pvVideo.isVisible = false
    tabBind.pvDetail.forEach { it.isVisible = false }
    tabBind.preOption.forEach{ it.isVisible = false}

    //未选择文件时 统计文件总数
    if (preViewPath.isEmpty()) {
      // With nothing previewed, the panel shows a count computed on the IO thread. In search mode
      // it counts all results, files and folders alike; otherwise it counts only regular files in
      // currPath, and 0 if the folder cannot be listed.
      lifecycleScope.launch(Dispatchers.IO) {
        var count = 0
        if (isInSearchMode.get()) {
          LogUtils.w("统计搜索结果总数量（不区分是否文件）", searchResult.size)
          count = searchResult.size
        } else {
          LogUtils.w("统计当前目录下总数量（不区分是否文件）", File(currPath).listFiles()?.size)
          count = File(currPath).listFiles()?.count { it.isFile } ?: 0
        }
        lifecycleScope.launch(Dispatchers.Main) {
          previewCountTask(this@LocalHelper, count)
        }
      }
      return
    }

    // Each branch below sets its own views, because the steps above have hidden all of them.
    val file = File(preViewPath)

    //文件夹
    if (file.isDirectory) {
      // A directory shows only a title, the folder icon and the modification time; the other
      // detail views stay hidden.
      tabBind.pvTitle.text = LangKit.getString("pre_directory")
      tabBind.pvImage.isVisible = true
      tabBind.pvImage.setImageResource(R.mipmap.ic_file_dir)
      tabBind.pvModifyTime.isVisible = true
      tabBind.pvModifyTime.text = String.format(LangKit.getString("pre_modify_time"), file.localModifyTime())
      tabBind.pvVideo.isVisible = false
    }
    //图片 预览中显示信息
    else if (file.isFile && file.type() == "Image") {
      // Clears any pending Glide load into the preview image first, so an earlier image request
      // cannot land on top of this preview.
      Glide.with(tabBind.root.context).clear(tabBind.pvImage)
      tabBind.pvDetail.forEach { it.isVisible = true }
      tabBind.pvDuration.isVisible = false
      tabBind.pvVideo.isVisible = false

      tabBind.pvTitle.text = file.name
      tabBind.pvTitle.isSelected = true
      tabBind.pvModifyTime.text = String.format(LangKit.getString("pre_modify_time"), file.localModifyTime())
      tabBind.pvType.text = String.format(LangKit.getString("pre_type"), file.type())

      val formatSize = Formatter.formatFileSize(Utils.getApp(), file.length())
      tabBind.pvSize.text = String.format(LangKit.getString("pre_size"), formatSize)
      // The image branch stores its job in previewJob, so the next preview change cancels the
      // loading before it finishes.
      previewJob = lifecycleScope.launch(Dispatchers.IO) {
        preViewTask(this@LocalHelper, file)
      }
    }
    //视频 预览中显示信息
    else if (file.isFile && file.type() == "Video") {


      // Unlike the image branch, the video branch keeps the duration and resolution rows visible.
      tabBind.pvDetail.forEach { it.isVisible = true }

      tabBind.pvImage.setImageResource(file.icon())
      tabBind.pvTitle.text = file.name
      tabBind.pvTitle.isSelected = true
      tabBind.pvModifyTime.text = String.format(LangKit.getString("pre_modify_time"), file.localModifyTime())
      tabBind.pvType.text = String.format(LangKit.getString("pre_type"), file.type())

      val formatSize = Formatter.formatFileSize(Utils.getApp(), file.length())
      tabBind.pvSize.text = String.format(LangKit.getString("pre_size"), formatSize)
      // Assigned to previewJob like the image branch, so switching the preview cancels this load.
      previewJob = lifecycleScope.launch(Dispatchers.IO) {
        preViewLoad(this@LocalHelper, file)
      }
    }
    //音频 预览中显示信息
    else if (file.isFile && file.type() == "Audio") {
      // Audio hides only the resolution row and keeps duration, which the image branch hides.
      tabBind.pvDetail.forEach { it.isVisible = true }
      tabBind.pvResolution.isVisible = false

      tabBind.pvTitle.text = file.name
      tabBind.pvTitle.isSelected = true
      tabBind.pvModifyTime.text = String.format(LangKit.getString("pre_modify_time"), file.localModifyTime())
      tabBind.pvType.text = String.format(LangKit.getString("pre_type"), file.type())
      val formatSize = Formatter.formatFileSize(Utils.getApp(), file.length())
      tabBind.pvSize.text = String.format(LangKit.getString("pre_size"), formatSize)
      previewJob = lifecycleScope.launch(Dispatchers.IO) {
        preViewVideo(file)
      }
    }
    //其他文件
    else {
      // Any other file gets the generic icon and details, plus the online preview button if its
      // type is supported.
      preViewBaseInfo(file, file.name)
      preOption(file)
    }
  }

  /**
   * Fills the shared detail rows for any file with the given title and hides resolution, duration
   * and the video view.
   */
  fun preViewBaseInfo(file: File, title: String) {
    tabBind.pvDetail.forEach { it.isVisible = true }
    tabBind.pvTitle.text = title
    tabBind.pvTitle.isSelected = true
    tabBind.pvImage.setImageResource(file.icon())
    tabBind.pvModifyTime.text = String.format(LangKit.getString("pre_modify_time"), file.localModifyTime())
    val formatSize = Formatter.formatFileSize(Utils.getApp(), file.length())
    tabBind.pvSize.text = String.format(LangKit.getString("pre_size"), formatSize)
    tabBind.pvResolution.isVisible = false
    tabBind.pvType.text = String.format(LangKit.getString("pre_type"), file.type())
    tabBind.pvDuration.isVisible = false
    tabBind.pvVideo.isVisible = false
  }

  //GridStyle
  inner class GItemAdapter : RecyclerView.Adapter<GItemAdapter.ItemHolder>() {
    /**
     * Holds the filtered, sorted entries shown in the grid. After searchFlush() this is the same
     * object as searchResult.
     */
    var datas: CopyOnWriteArrayList<File> = CopyOnWriteArrayList()
    /**
     * Filters and sorts in the order filterData() then sortFun(), so sorting only touches entries
     * that passed the filter.
     */
    fun setData(data: List<File>) {
      LogUtils.w("适配器传入的item数量：", data.size)
      datas.clear()
      filterData(datas, data)
      sortFun(datas)
      LogUtils.w("过滤后适配器item数量：", datas.size)
      notifyDataSetChanged()
    }

    /**
     * Re-sorts the entries already held, with no new listing, after the order or sort key changes.
     */
    fun flushSort() {
      sortFun(datas)
      notifyDataSetChanged()
    }

    /**
     * Turns on edit mode and selects every non-directory entry shown; folders are never selected
     * by this grid action.
     */
    fun selectAll() {
      LogUtils.w("修复问题", "123")
      isEditMode = true
      PickerManager.selectedList.clear()
      val files = this.datas.filter { !it.isDirectory }
      PickerManager.selectedList.addAll(files)
      notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
      val view = LayoutInflater.from(parent.context).inflate(R.layout.item_card_local_g, parent, false)
      return ItemHolder(view)
    }

    override fun getItemCount(): Int {
      return datas.size
    }

    /**
     * Click and long-click handlers are set up again on each bind and keep this file and position.
     * Taps move through preview, entering a folder and selection, by edit mode and by whether
     * files or folders are being picked.
     */
    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
      val file: File = datas[position]
      holder.bind(file)
      holder.itemView.setOnClickListener {
        // Outside edit mode the first tap previews an entry, and a second tap on the previewed
        // folder opens it; a second tap on a previewed file does nothing.
        if (!isEditMode) {
          if (preViewPath != file.path) {
            //当前预览的item 刷新 取消上次预览的item
            notifyItemChanged(datas.indexOf(File(preViewPath)))
            //预览新item
            preViewPath = file.path
            // Both the previously previewed row and the new one are redrawn, so only one row shows
            // the preview highlight.
            notifyItemChanged(position)
            LogUtils.w("修复问题","1")
          } else if (preViewPath == file.path && file.isDirectory) {
            //进入子目录
            currPath = file.path
            PickerManager.currPath = currPath
            preViewPath = ""
            isInSearchMode.set(false)
            //如果是文件夹选择模式 预览就是选择 单选
            if (!isFilePick) {
              // When folders are being picked, opening a folder also makes it the only selected
              // item.
              PickerManager.selectedList.clear()
              PickerManager.selectedList.add(file)
              flushMenu?.invoke()
            }
            flush()
            LogUtils.w("修复问题","2")
          }
        } else if (isEditMode) {
          // In edit mode a tap on a selected item deselects it and clears the preview; otherwise
          // what happens depends on the pick mode and the entry kind.
          if (PickerManager.selectedList.contains(file)) {
            PickerManager.selectedList.remove(file)
            preViewPath = ""
          } else {
            // Taken before preViewPath changes, to tell a first tap on a folder from a second one.
            val currItemSelected = preViewPath == file.path
            //文件选择逻辑
            if (isFilePick && file.isFile) {
              // Picking files: the file is previewed and added to the selection, and the old
              // preview row is redrawn when it is in this list.
              val position = datas.indexOf(File(preViewPath))
              if (position != -1) {
                notifyItemChanged(position)
              }
              preViewPath = file.path
              PickerManager.selectedList.add(file)
            }else if(isFilePick && file.isDirectory){ //文件选择模式下 点击目录依然可以进入子集
              // Picking files while in edit mode, a folder can still be opened: the first tap
              // previews it and a second tap opens it.
              if (!currItemSelected) {
                val position = datas.indexOf(File(preViewPath))
                if (position != -1) {
                  notifyItemChanged(position)
                }
                preViewPath = file.path
              }else {
                currPath = file.path
                PickerManager.currPath = currPath
                preViewPath = ""
                isInSearchMode.set(false)
                flush()
              }
            }
            //如果是文件夹选择模式 预览就是选择
            else if (!isFilePick && file.isDirectory) {
              // Picking folders: tapping a folder selects and previews it. Tapping a file in this
              // mode changes nothing beyond the redraw.
              preViewPath = file.path
              PickerManager.selectedList.add(file)
            }
          }
          // Redraws the tapped row with the position captured at bind time, then updates the menu
          // for the new selection.
          notifyItemChanged(position)
          flushMenu?.invoke()
        }
      }

      // A long press always clears the selection and the preview, then toggles edit mode. Entering
      // edit mode selects the pressed entry if it fits the pick mode and previews it; leaving edit
      // mode leaves nothing selected.
      holder.itemView.setOnLongClickListener {
        PickerManager.selectedList.clear() //清空所有选择状态
        preViewPath = "" //清空预览状态
        //如果是进入编辑状态
        if (!isEditMode) {
          //选择长按的文件
          if (isFilePick && file.isFile) {
            PickerManager.selectedList.add(file)
          } else if (!isFilePick && file.isDirectory) {
            PickerManager.selectedList.add(file)
          }
          //文件设置预览
          preViewPath = file.path
        }
        // Toggled after the selection changes, so the redraw and the menu both see the new mode
        // and selection together.
        isEditMode = !isEditMode
        flushMenu?.invoke()
        notifyDataSetChanged()
        true
      }
    }

    /**
     * Binds one grid cell: the check mark, the selected background, the name and an icon or
     * thumbnail.
     */
    inner class ItemHolder(private val root: View) : RecyclerView.ViewHolder(root) {
      private val itemBg: FrameLayout = root.findViewById(R.id.item_bg)
      private val check: ImageView = root.findViewById(R.id.item_check)
      private val itemIcon: ImageView = root.findViewById(R.id.item_icon)
      private val itemText: TextView = root.findViewById(R.id.item_text)
      val itemplay: ImageView = root.findViewById(R.id.item_isvideo)
      fun bind(file: File) {
        // The check mark shows only in edit mode, and only on entries that can be picked: files
        // when picking files, folders when picking folders.
        check.isVisible = isEditMode && ((isFilePick && file.isFile) || (!isFilePick && file.isDirectory))
        val checked = PickerManager.selectedList.contains(file)
        check.setImageResource(if (checked) R.mipmap.ic_item_checked else R.mipmap.ic_item_uncheck)
        // A cell is highlighted when it is checked in edit mode or is the entry being previewed.
        itemBg.isSelected = (isEditMode && checked) || preViewPath == file.path
        itemText.text = file.name
        itemText.isSelected = itemBg.isSelected
        // Clears any Glide request still tied to this recycled view, so a thumbnail started for a
        // previous file cannot appear on this one.
        Glide.with(root.context).clear(itemIcon)
        // Special icons apply only to directories whose full path is in privilegeFolder; any other
        // name falls back to the normal icon.
        if (file.isDirectory && privilegeFolder.contains(file.path)) {
          when (file.name) {
            "Ucut" -> {
              itemIcon.setImageResource(R.mipmap.privilege_uc)
            }
            "Cloud" -> {
              itemIcon.setImageResource(R.mipmap.privilege_cl)
            }
            "Umind" -> {
              itemIcon.setImageResource(R.mipmap.privilege_um)
            }
            "Quick Share" -> {
              itemIcon.setImageResource(R.mipmap.privilege_qs)
            }
            "URecord" -> {
              itemIcon.setImageResource(R.mipmap.privilege_ur)
            }
            "UResource" -> {
              itemIcon.setImageResource(R.mipmap.privilege_uresource)
            }
            "OneDrive" -> {
              itemIcon.setImageResource(R.mipmap.privilege_od)
            }
            "GDrive" -> {
              itemIcon.setImageResource(R.mipmap.privilege_gd)
            }
            else -> {
              itemIcon.setImageResource(file.icon())}
          }
        } else if (file.mimeType().contains("image") && file.canRead()) {
          // SVG images and any image on a USB root get the static type icon; other readable images
          // load a Glide thumbnail with no disk cache.
          if (file.extension.contains("svg")) {
            itemIcon.setImageResource(file.icon())
          } else if (isusb) {
            itemIcon.setImageResource(file.icon())
          } else {
            Glide.with(root.context).load(file).error(file.icon()).placeholder(file.icon()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(false)
              .into(itemIcon)
          }
          itemplay.isVisible = false
        } else if (file.type() == "Video" && file.isFile && file.canRead()) {
          // On a USB root videos also get the static icon and no play badge; otherwise Glide takes
          // the frame at 1,000,000 microseconds, one second into the video, as the thumbnail.
          if (isusb)  {
            itemIcon.setImageResource(file.icon())
            itemplay.isVisible = false
          } else {
            Glide.with(root.context)
              .setDefaultRequestOptions(RequestOptions().frame(1000000).placeholder(file.icon()))
              .load(file)
              .error(file.icon())
              .diskCacheStrategy(DiskCacheStrategy.NONE)
              .skipMemoryCache(false)
              .listener(bindRequestListener(this))
              .into(itemIcon)
          }
        } else {
          itemIcon.setImageResource(file.icon())
          itemplay.isVisible = false
        }
      }
    }
  }

  //ListStyle
  inner class LItemAdapter : RecyclerView.Adapter<LItemAdapter.ItemHolder>() {
    /**
     * Entries for the list view, kept apart from the grid adapter's list and refilled through
     * setAdapter() when the view style changes.
     */
    var datas: CopyOnWriteArrayList<File> = CopyOnWriteArrayList()
    /**
     * Same filter-then-sort pipeline as the grid adapter, without its logging.
     */
    fun setData(data: List<File>) {
      datas.clear()
      filterData(datas, data)
      sortFun(datas)
      notifyDataSetChanged()
    }

    fun flushSort() {
      sortFun(datas)
      notifyDataSetChanged()
    }

    /**
     * Unlike the grid version, this selects every shown entry, folders included.
     */
    fun selectAll() {
      isEditMode = true
      PickerManager.selectedList.clear()
      PickerManager.selectedList.addAll(datas)
      notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
      val view = LayoutInflater.from(parent.context).inflate(R.layout.item_card_local_l, parent, false)
      return ItemHolder(view)
    }

    override fun getItemCount(): Int {
      return datas.size
    }

    /**
     * Same tap rules as the grid adapter, except that each change redraws the whole list instead
     * of single rows.
     */
    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
      val file: File = datas[position]
      holder.bind(file)
      holder.itemView.setOnClickListener {
        if (!isEditMode) {
          if (preViewPath != file.path) {
            //预览新item
            preViewPath = file.path
            notifyDataSetChanged()
          } else if (preViewPath == file.path && file.isDirectory) {
            //进入子目录
            currPath = file.path
            PickerManager.currPath = currPath
            preViewPath = ""
            isInSearchMode.set(false)
            //如果是文件夹选择模式 预览就是选择 单选
            if (!isFilePick) {
              PickerManager.selectedList.clear()
              PickerManager.selectedList.add(file)
              flushMenu?.invoke()
            }
            flush()
          }
        } else if (isEditMode) {
          // In edit mode a tap deselects a selected entry; otherwise it selects or previews by
          // pick mode, and a second tap on a previewed folder opens it when files are being
          // picked.
          if (PickerManager.selectedList.contains(file)) {
            PickerManager.selectedList.remove(file)
            preViewPath = ""
          } else {
            //文件选择逻辑
            if (isFilePick && file.isFile) {
              //选中文件
              preViewPath = file.path
              PickerManager.selectedList.add(file)
            }else if(isFilePick && file.isDirectory){ //文件选择模式下 点击目录依然可以进入子集
              //点击目录时
              if (preViewPath != file.path) {
                preViewPath = file.path
              }else {
                currPath = file.path
                PickerManager.currPath = currPath
                preViewPath = ""
                isInSearchMode.set(false)
                flush()
              }
            }
            //如果是文件夹选择模式 预览就是选择
            else if (!isFilePick && file.isDirectory) {
              preViewPath = file.path
              PickerManager.selectedList.add(file)
            }
          }
          notifyDataSetChanged()
          flushMenu?.invoke()
        }
      }

      // Same long-press toggle as the grid: clear everything, then on entering edit mode select
      // the pressed entry if it can be picked and preview it.
      holder.itemView.setOnLongClickListener {
        PickerManager.selectedList.clear() //清空所有选择状态
        preViewPath = "" //清空预览状态
        //如果是进入编辑状态
        if (!isEditMode) {
          //选择长按的文件
          if (isFilePick && file.isFile) {
            PickerManager.selectedList.add(file)
          } else if (!isFilePick && file.isDirectory) {
            PickerManager.selectedList.add(file)
          }
          //文件设置预览
          preViewPath = file.path
        }
        isEditMode = !isEditMode
        flushMenu?.invoke()
        notifyDataSetChanged()
        true
      }
    }

    /**
     * Binds one list row: check mark, highlight, name, modification time, type, size and icon.
     */
    inner class ItemHolder(private val root: View) : RecyclerView.ViewHolder(root) {
      private val itemBg: LinearLayout = root.findViewById(R.id.item_bg)
      private val check: ImageView = root.findViewById(R.id.item_check)
      private val itemIcon: ImageView = root.findViewById(R.id.item_icon)
      private val itemText: TextView = root.findViewById(R.id.item_text)
      private val itemCreateTime: TextView = root.findViewById(R.id.item_create_time)
      private val itemType: TextView = root.findViewById(R.id.item_type)
      private val itemSize: TextView = root.findViewById(R.id.item_size)
      fun bind(file: File) {
        check.isVisible = isEditMode && ((isFilePick && file.isFile) || (!isFilePick && file.isDirectory))
        val checked = PickerManager.selectedList.contains(file)
        check.setImageResource(if (checked) R.mipmap.ic_item_checked else R.mipmap.ic_item_uncheck)
        val bgIsSelected = (isEditMode && checked) || preViewPath == file.path
        itemBg.isSelected = bgIsSelected
        itemText.text = file.name
        itemText.isSelected = bgIsSelected
        itemCreateTime.text = file.localModifyTime()
        itemType.text = file.type()
        // Folders show "-" for size; files show a size formatted for the locale by
        // android.text.format.Formatter.
        itemSize.text = if (file.isDirectory) "-" else Formatter.formatFileSize(Utils.getApp(), file.length())
        // Special icons for folders on the privilegeFolder list; this when has no else branch, so
        // a listed name without a case here sets no icon.
        if (file.isDirectory && privilegeFolder.contains(file.path)) {
          when (file.name) {
            "Ucut" -> {
              itemIcon.setImageResource(R.mipmap.privilege_uc)
            }
            "Umind" -> {
              itemIcon.setImageResource(R.mipmap.privilege_um)
            }
            "Quick Share" -> {
              itemIcon.setImageResource(R.mipmap.privilege_qs)
            }
            "URecord" -> {
              itemIcon.setImageResource(R.mipmap.privilege_ur)
            }
            "UResource" -> {
              itemIcon.setImageResource(R.mipmap.privilege_uresource)
            }
            "OneDrive" -> {
              itemIcon.setImageResource(R.mipmap.privilege_od)
            }
            "GDrive" -> {
              itemIcon.setImageResource(R.mipmap.privilege_gd)
            }
          }
        } else {
          itemIcon.setImageResource(file.icon())
        }
      }
    }
  }

  //路径栏适配器
  inner class PathAdapter : RecyclerView.Adapter<PathAdapter.ItemHolder>() {
    /**
     * Breadcrumb entries from the root down to the current folder, as built by flush().
     */
    private val pathList = arrayListOf<File>()
    fun setData(list: List<File>) {
      pathList.clear()
      pathList.addAll(list)
      // Scrolls so that the deepest entry, the current folder, is visible; the scroll request is
      // made before notifyDataSetChanged().
      tabBind.listPath.smoothScrollToPosition(list.lastIndex)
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
      holder.bind(pathList[position], position)
    }

    inner class ItemHolder(private val binding: ItemSubPathBinding) : RecyclerView.ViewHolder(binding.root) {
      /**
       * The first crumb is the root and shows volumeName instead of the folder's own name.
       */
      fun bind(file: File, position: Int) {
        if (position == 0) {
          binding.tvName.text = volumeName
        } else {
          binding.tvName.text = file.name
        }
        binding.tvName.isSelected = true
        // Every crumb except the current folder shows the separator cursor; paths are compared as
        // normalized File paths.
        binding.cursor.isVisible = File(currPath).path != file.path
        // Tapping a crumb jumps to that folder, ends search mode, cancels the search job, clears
        // the preview and reloads.
        binding.root.setOnClickListener {
          currPath = file.path
          PickerManager.currPath = currPath
          isInSearchMode.set(false)
          searchJob?.cancel()
          preViewPath = ""
          flush()
        }
      }
    }
  }
}
