/*
 * Runs a picker screen for files or folders, configured by the intent that launches it. onCreate
 * works out file versus folder picking, the MIME filters, single versus multiple selection and the
 * count limit, stores them in PickerManager's shared state, and passes a title to
 * PickerManager.initMenu. init wires the menu confirm, cancel and select-all callbacks to
 * pickDone, tabBack and selectAll. A device card click builds or reuses a tab fragment keyed by
 * device path and swaps it into the right-hand container. pickDone turns
 * PickerManager.selectedList into Uris and paths on an OK result before finishing, while cancel
 * returns a cancelled result.
 */
package com.dorrivan.ufile.picker

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.os.Bundle
import android.os.StrictMode
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.R
import com.dorrivan.ufile.base.BaseBindAct
import com.dorrivan.ufile.base.EmptyVM
import com.dorrivan.ufile.databinding.ActPickerBinding
import com.dorrivan.ufile.dms.ActionPanel
import com.dorrivan.ufile.tab.AbsCardTab
import com.dorrivan.ufile.utils.MqttKit
import com.dorrivan.ufile.utils.UFileProvider
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PickerAct : BaseBindAct<EmptyVM, ActPickerBinding>() {
    companion object {
        var currDevice: Device? = null
    }

    /**
     * Caches tab fragments by device path, so reselecting a device shows the same instance with
     * its state instead of building a new one.
     */
    private val tabMap = hashMapOf<String, AbsCardTab<*, *>>()
    /**
     * Set to true only in onCreate, and only when no UFILE_MAX_SELECTION_COUNT extra arrived and
     * EXTRA_ALLOW_MULTIPLE is false. With a limit extra of 1, this stays false and the result uses
     * ClipData.
     */
    private var isSingle = false
    private var isFilePick = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PickerManager.hookWebView()

        //判断是AI助手打开的文件夹/文件
        if (intent.getExtra("AiAssistant") !=null){
            if (intent.getExtra("AiAssistant")=="true"){
                PickerManager.isAiAssistant=true
                LogUtils.w("修复问题",intent.getExtra("AiAssistant"))
            }else{
                PickerManager.isAiAssistant=false
                LogUtils.w("修复问题",intent.getExtra("AiAssistant"))
            }
        }else{
            PickerManager.isAiAssistant=false
            LogUtils.w("修复问题",intent.getExtra("AiAssistant"))
        }
        // Only the three standard pick/get actions and the custom GET_CONTENT action mean file
        // picking. Any other action, such as ACTION_OPEN_DOCUMENT_TREE, gives folder mode, and
        // pickDone then falls back to the current path.
        isFilePick = (intent.action == Intent.ACTION_PICK ||
                intent.action == Intent.ACTION_OPEN_DOCUMENT ||
                        intent.action == Intent.ACTION_GET_CONTENT
                        || intent.action == "dorrivan.intent.action.GET_CONTENT") &&
                intent.action != Intent.ACTION_OPEN_DOCUMENT_TREE
                && intent.action != "dorrivan.intent.action.OPEN_DOCUMENT_TREE"
        PickerManager.isFilePick = isFilePick
        PickerManager.isEditMode = isFilePick
        // The filter list lives in shared PickerManager state, so it is emptied before this
        // launch's types are added.
        PickerManager.targetFilterType.clear()

        // 获取多种MIME类型
        val mimeTypes = intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)
        if (mimeTypes != null) {
            LogUtils.w("多种类型：", mimeTypes)
            PickerManager.targetFilterType.addAll(mimeTypes)
        } else {
            // 获取单一类型
            LogUtils.w("单一类型：", intent.type)
            PickerManager.targetFilterType.add(intent.type ?: "*/*")
        }

        // 默认选择数量限制
        var maxCount = Int.MAX_VALUE

        // 从 Intent 获取数量限制
        val customLimit = intent.getExtra("UFILE_MAX_SELECTION_COUNT")?.apply {
            // apply returns the extra itself, so customLimit is non-null exactly when a limit was
            // received, and maxCount picks up its value.
            maxCount = this as Int
        }
        if (customLimit == null){
            LogUtils.w("未收到最大选择数量，采用是否多选")
            isSingle =
                if (intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)) {
                    false
                } else {
                    true
                }
        }

        LogUtils.d(
            "PickerAct",
            "isFilePick: ${PickerManager.isFilePick}",
            PickerManager.targetFilterType,
            "isSingle: $isSingle",
            intent
        )
        val title = if (isSingle)LangKit.getString("picker_menu_single") else LangKit.getString("picker_menu_multiple")
        // initMenu is nullable. If no handler is registered, the title and limit are simply not
        // delivered.
        PickerManager.initMenu?.invoke(title, isSingle, maxCount)
    }

    override fun init(savedInstanceState: Bundle?) {
        bind.layoutCardDevice.click = {
            clickDevice(it)
        }
        bind.layoutCardDeviceUsb.click = {
            clickDevice(it)
        }

        // 连接操作指令
        PickerManager.menuConfirm = {
            pickDone()
        }
        // Cancel goes through tabBack, so the current tab can first navigate up within itself
        // before the activity is left.
        PickerManager.menuCancel = {
            tabBack()
        }
        PickerManager.menuSelectAll = {
            selectAll()
        }

        // 在IO线程中提前初始化 ActionPanel
        CoroutineScope(Dispatchers.IO).launch {
            // Touching the ActionPanel object runs its initializer on an IO thread instead of at
            // first use.
            ActionPanel
        }
        MqttKit.connect()
    }

    internal fun clickDevice(device: Device) {
        LogUtils.d("卡片点击-${device.name}")
        // Both card lists are fully redrawn on every click, whichever list the device came from.
        bind.layoutCardDevice.adapter.apply {
            notifyDataSetChanged()
        }
        bind.layoutCardDeviceUsb.adapter.apply {
            notifyDataSetChanged()
        }
        showDevice(device)
    }

    /**
     * Null until the first device is shown. Until then selectAll does nothing and tabBack goes
     * straight to cancel.
     */
    private var currTab: AbsCardTab<*, *>? = null
    private fun showDevice(device: Device) {
        LogUtils.d("显示卡片", device)

        // 使用先前已经创建的卡片实例
        val cachedTab = tabMap[device.path]
        if (cachedTab != null) {
            LogUtils.d("使用先前已经创建的卡片实例：", device.name)
            showTab(cachedTab)
            return
        }

        // 创建新的卡片实例
        val tab: AbsCardTab<*, *> = when (device.type) {
            0 -> LocalTab.newInstance(device.name, device.path)
            1 -> LocalTab.newInstance(device.name, device.path, true)
            3 -> GDriveTab.newInstance(device.name, device.path)
            2 -> ShareTab.newInstance(device.name, device.path)
            4 -> OneDriveTab.newInstance(device.name, device.path)
            5 -> CloudTab.newInstance(device.name, device.path)
            6 -> YandexpTab.newInstance(device.name, device.path)
            7 -> ResourceTab.newInstance(device.name, device.path)
            8 -> AiknowledgeTab.newInstance(device.name, device.path)

            else -> LocalTab.newInstance(device.name, device.path)
        }
        tabMap[device.path] = tab
        showTab(tab)


    }

    // 切换显示卡片，隐藏之前的卡片
    private fun showTab(tab: AbsCardTab<*, *>) {
        val transaction = supportFragmentManager.beginTransaction()
        val rootPath = tab.rootPath
        // A different fragment already registered under the same rootPath tag is removed, so only
        // this tab holds that tag in the container.
        val fragment = supportFragmentManager.findFragmentByTag(rootPath)
        if (fragment != null && tab != fragment) {
            transaction.remove(fragment)
        }
        if (!tab.isAdded) {
            transaction.add(R.id.layout_right, tab, rootPath)
        }
        // The previous tab is hidden both in the transaction and through its own hide() only when
        // switching. Reshowing the same tab skips this step.
        if (currTab != tab) {
            currTab?.let {
                transaction.hide(it)
                it.hide()
            }
        }
        currTab = tab
        transaction.show(tab)
        // commitNow applies the transaction synchronously, so the fragment is added and shown
        // before tab.show() runs.
        transaction.commitNow()
        tab.show()
    }

    internal fun tabBack() {
        // 如果Tab在返回时更新了当前的路径，则消费返回事件，不退出Act
        if (currTab?.onback() == true) {
            return
        }

        cancel()
    }

    /*
    * 编辑模式下全选当前卡片内容
    */
    fun selectAll() {
         currTab?.selectAll()
        LogUtils.w("修复问题","123123")
    }

    internal fun pickDone() {
        // If nothing is selected in folder-pick mode, return the current path.
        if (!isFilePick && PickerManager.selectedList.isEmpty()){
            PickerManager.selectedList.add(File(PickerManager.currPath))
        }

        // 直接生成 FileProvider Uri
        val uriList = PickerManager.selectedList.map {
            return@map UFileProvider.getUriForFile(it)
        }
        // 啥都没选
        if (PickerManager.selectedList.isEmpty()) {
            // In file mode with nothing selected, no result is set and the activity stays open.
            return
        }

        // Allow file:// Uri exposure.
        try {
            // Any exception here is only printed, so the result is still delivered.
            StrictMode.disableDeathOnFileUriExposure()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val resultIntent = Intent().apply {
            // The read grant covers the Uris placed in both data and clipData.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        if (isSingle) {
            // Handle only the last selected item for single selection mode.
            resultIntent.data = uriList.last()
            resultIntent.data = uriList.last()
            resultIntent.putStringArrayListExtra("paths", ArrayList(listOf(PickerManager.selectedList.last().path)))
            LogUtils.w("测试", 123)

        } else {
            // Create a ClipData for multiple selected items.
            val clipData = ClipData.newUri(contentResolver, "Selected Files", uriList.first())
            // Add the remaining items to the ClipData.
            for (i in 1 until uriList.size) {
                clipData.addItem(ClipData.Item(uriList[i]))
            }
            resultIntent.clipData = clipData
            // "paths" carries the raw file paths alongside the Uris, in the same order.
            resultIntent.putStringArrayListExtra("paths", ArrayList(PickerManager.selectedList.map { it.path }))
            LogUtils.w("测试", 123)

        }
        LogUtils.d("常规退出",resultIntent.data,resultIntent.data != null,isSingle)

        //处理是否是AI助手打开的文件夹/文件
        if (PickerManager.isAiAssistant){
            val intent = Intent()
            intent.action="com.dorrivan.AiAssistant.CutFile"

            intent.putExtra("cutPath", PickerManager.selectedList.first().path)
            LogUtils.w("修复问题",PickerManager.selectedList.first().path)
            LogUtils.w("修复问题",intent.getStringExtra("cutPath"))

            Utils.getApp().sendBroadcast(intent)
        }
        setResult(Activity.RESULT_OK, resultIntent)

        LogUtils.d("常规退出")
        LogUtils.d("常规退出")
        // Finishing waits 500 ms after the result is set. AppUtils.exitApp then shuts down the app
        // as well, not just this activity.
        ThreadUtils.getMainHandler().postDelayed({
            // Finish the current activity to go back to the calling activity
            finish()
            AppUtils.exitApp()
        },500)
    }

    /**
     * Unlike pickDone, cancelling finishes at once with an empty RESULT_CANCELED intent.
     */
    private fun cancel() {
        LogUtils.d("取消退出")
        setResult(Activity.RESULT_CANCELED, Intent())
        finish()
        AppUtils.exitApp()
    }

    override fun destroyView() {
    }

    override fun msg(code: Int, msg: String) {
    }
}
