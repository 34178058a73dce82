/*
 * Runs the main file-manager screen: two card lists (main and USB) of Device entries, and one tab
 * fragment per device path shown in the layout_right container. Selecting a card goes clickDevice
 * → showDevice, which builds or reuses a tab cached in tabMap; showTab then swaps the visible
 * fragment and records it in currTab. Launch and new intents are parsed after a short delay,
 * either to jump to a path or to upload a shared file, and both select a card and then act on the
 * tab it produced. Window-mode changes resize the root, top bar, lists, icons and the current
 * tab's header through setChangeLayout, SetIconSize and TabLayoutChange.
 */
package com.dorrivan.ufile

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.dorrivan.ufile.base.BaseBindAct
import com.dorrivan.ufile.base.EmptyVM
import com.dorrivan.ufile.card.Device
import com.dorrivan.ufile.databinding.ActMainBinding
import com.dorrivan.ufile.databinding.TabCloudBinding
import com.dorrivan.ufile.databinding.TabGdriveBinding
import com.dorrivan.ufile.databinding.TabLocalBinding
import com.dorrivan.ufile.databinding.TabOnedriveBinding
import com.dorrivan.ufile.databinding.TabShareBinding
import com.dorrivan.ufile.dms.ActionPanel
import com.dorrivan.ufile.tab.AbsCardTab
import com.dorrivan.ufile.tab.AiknowledgeTab
import com.dorrivan.ufile.tab.CloudTab
import com.dorrivan.ufile.tab.GDriveTab
import com.dorrivan.ufile.tab.LocalTab
import com.dorrivan.ufile.tab.OneDriveTab
import com.dorrivan.ufile.tab.ResourceTab
import com.dorrivan.ufile.tab.ShareTab
import com.dorrivan.ufile.tab.YandexTab
import com.dorrivan.ufile.utils.MqttKit
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainAct : BaseBindAct<EmptyVM, ActMainBinding>() {
    companion object {
        /**
         * Device last chosen by an intent or by autoOpenQuickShare. It lives in the companion, so
         * all instances share it, and clickDevice alone does not update it.
         */
        var currDevice: Device? = null

    }

    /**
     * Tab currently visible. showTab sets it, and the back, select, hide and resize calls all act
     * on it.
     */
    private var currTab: AbsCardTab<*, *>? = null
    /**
     * Time in ms of the last back press that no tab handled; tabBack uses it for the two-second
     * exit window.
     */
    private var lastTime: Long = 0
    /**
     * Tab instances cached by Device.path, so selecting the same card again reuses the fragment
     * and its state. Two devices with the same path share one tab.
     */
    private val tabMap = HashMap<String, AbsCardTab<*, *>>()

    private val handler = android.os.Handler(android.os.Looper.getMainLooper())


    override fun init(savedInstanceState: Bundle?) {
        // Both card lists send clicks to the same clickDevice, so USB and main cards share the tab
        // cache and display logic.
        bind.layoutCardDevice.click = {
            clickDevice(it)
        }

        bind.layoutCardDeviceUsb.click = {
            clickDevice(it)
        }


        // Accessing the ActionPanel object on an IO thread runs its initializer off the main
        // thread; open() is then run on the UI thread.
        CoroutineScope(Dispatchers.IO).launch {
            // 在IO线程提前初始化ActionPanel
            ActionPanel
            ThreadUtils.runOnUiThread { ActionPanel.open() }

        }
        MqttKit.connect()

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Manager.hookWebView()
        LogUtils.d("初次启动传参", intent)

        // post defers the work until the view has been attached. The 220 ms delay runs in
        // lifecycleScope, so it is cancelled if the activity is destroyed. The path action is
        // parsed before the share action, and focus then returns to the main card list.
        bind.actMain.post {
            lifecycleScope.launch {
                delay(220)
                parseGoPathAction(intent)
                parseGoShareAction(intent)
                bind.layoutCardDevice.requestFocus()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LogUtils.d("再次收到新Intent", intent)
        // Same sequence as at launch, using the new intent passed in here; the activity's own
        // intent is not replaced.
        bind.actMain.post {
            lifecycleScope.launch {
                delay(220)
                parseGoPathAction(intent)
                parseGoShareAction(intent)
                bind.layoutCardDevice.requestFocus()
            }
        }
    }

    override fun destroyView() {

    }


    /**
     * 解析其他应用分享文件路径
     */
    private fun parseGoShareAction(intent: Intent) {
        // Both extras must be present or nothing happens, and only the values google_drive and
        // onedrive are acted on.
        val uploadPath = intent.getStringExtra("upload_path_abs") ?: return
        val shareType = intent.getStringExtra("upload_type") ?: return  // google_drive 和 onedrive
        if ("google_drive" == shareType) {
            LogUtils.a("上传-$shareType", intent.getStringExtra("upload_path_abs").toString())
            // 需要打开gdrive tab上传文件
            val gDrive = bind.layoutCardDevice.devicesList.firstOrNull { it.type == 3 }
                ?: return
            // clickDevice creates or reuses the tab, so the tabMap lookup below finds it. Only the
            // main card list is searched, and the first type-3 card is used, which showDevice maps
            // to GDriveTab.
            clickDevice(gDrive)
            val currTab = tabMap[gDrive.path]
            if (currTab != null) {
                currDevice = gDrive
                this.currTab = currTab
                bind.layoutCardDevice.flushListState()
                (currTab as? GDriveTab)?.upload(uploadPath)
            }

        }
        if ("onedrive" == shareType) {
            LogUtils.a("上传-$shareType", intent.getStringExtra("upload_path_abs").toString())
            // 需要打开onedrive tab上传文件
            val gDrive = bind.layoutCardDevice.devicesList.firstOrNull { it.type == 4 }
                ?: return
            // Same flow as the Drive branch, using the first type-4 card, which showDevice maps to
            // OneDriveTab. The safe cast skips the upload if the cached tab is another type.
            clickDevice(gDrive)
            val currTab = tabMap[gDrive.path]
            if (currTab != null) {
                currDevice = gDrive
                this.currTab = currTab
                bind.layoutCardDevice.flushListState()
                (currTab as? OneDriveTab)?.upload(uploadPath)
            }
        }
    }

    private fun parseGoPathAction(intent: Intent) {
        val cards = bind.layoutCardDevice.devicesList
        val cardUsb = bind.layoutCardDeviceUsb.devicesList
        // If this extra is absent, no navigation is requested.
        val pathAbs = intent.getStringExtra("go_path_abs")

        if (pathAbs != null) {
            // Main cards are searched before USB cards, and the first card whose directory holds
            // pathAbs wins.
            val targetCard = cards.firstOrNull { isInside(pathAbs, it.path) } ?: cardUsb.firstOrNull { isInside(pathAbs, it.path) }
            // No main or USB card contains the path, so the not-exist toast is shown and nothing
            // is opened.
            if (targetCard == null) {
                toastByLangKit("file_not_exist")
                return
            }
            currDevice = targetCard
            clickDevice(currDevice!!)
            LogUtils.i("需要go目标路径：$pathAbs", "当前所在路径：${currDevice!!.path}")
            //分析路径 最长路径的已存在文件or文件夹
            var target = File(pathAbs)
            // This test returns when the card is not an ancestor of the normalized target path.
            if (!isInside(target.path, currDevice!!.path)) {
                // 目标路径不是当前卡的子集
                LogUtils.i("路径错误！非子集关系", target, currDevice!!.path)
                return
            } else {
                //寻找存在的最长路径，只能是卡片内寻找
                while (target.exists().not()) {
                    // Walks up to the deepest existing ancestor but never above the card root. For
                    // example, go_path_abs /mnt/u/a/b/c.txt with card /mnt/u, where only /mnt/u/a
                    // exists, stops at /mnt/u/a. A null parent also ends the walk.
                    if (target.path == currDevice!!.path) {
                        //找到了卡的根目录
                        break
                    }
                    target = target.parentFile ?: break
                }
            }
            LogUtils.i("最长路径的已存在文件or文件夹：target=$target")
            //从卡的根目录到当前目标，生成前进路径集合
            if (target.path.contains(currDevice!!.path)) {
                val actionsList = ArrayList<File>()
                actionsList.add(0, target)
                var temp = target
                while (temp.path != currDevice!!.path) {
                    temp = temp.parentFile ?: break
                    actionsList.add(0, temp)
                }
                LogUtils.i("生成的前进步骤文件List：", actionsList)

                // The tab walks the steps on an IO coroutine; currTab is the tab that clickDevice
                // showed above.
                CoroutineScope(Dispatchers.IO).launch {
                    currTab?.goTargetDir(actionsList)
                }
            }
            // On a partial match the tab still navigates to the deepest existing ancestor, and
            // this then reports that the exact file was not found.
            if (target.path != pathAbs) {
                toastByLangKit("file_not_exist")
            }
        }
    }

    /**
     * True for the root itself or any path below it. Trimming a trailing slash lets both /mnt/u
     * and /mnt/u/ act as root, and the added slash keeps /mnt/u2/x from matching root /mnt/u.
     */
    private fun isInside(path: String, root: String): Boolean =
        path == root || path.startsWith(root.trimEnd('/') + "/")

    private fun clickDevice(device: Device) {
        LogUtils.d("卡片点击-${device.name}")
        // Both lists are redrawn on every click, before the tab is shown.
        bind.layoutCardDevice.adapter.notifyDataSetChanged()
        bind.layoutCardDeviceUsb.adapter.notifyDataSetChanged()

        // 1.展示tab
        showDevice(device)

    }

    /**
     * 展示卡片，已创建过的实例直接复用
     */
    private fun showDevice(device: Device) {
        LogUtils.d("显示卡片", device)
        // Reuses the tab cached under this path; otherwise builds one by device type. Unknown
        // types fall back to a plain LocalTab, and type 1 passes an extra true flag.
        val currTab = tabMap[device.path]
        if (currTab != null) {
            LogUtils.d("使用先前已经创建的卡片实例：", device.name)
            showTab(currTab)
            return
        }
        val newTab: AbsCardTab<*, *> =
            when (device.type) {
                0 -> LocalTab.newInstance(device.name, device.path)
                1 -> LocalTab.newInstance(device.name, device.path, true)
                2 -> ShareTab.newInstance(device.name, device.path)
                3 -> GDriveTab.newInstance(device.name, device.path)
                4 -> OneDriveTab.newInstance(device.name, device.path)
                5 -> CloudTab.newInstance(device.name, device.path)
                6 -> YandexTab.newInstance(device.name, device.path)
                7 -> ResourceTab.newInstance(device.name, device.path)
                8 -> AiknowledgeTab.newInstance(device.name, device.path)
                else -> LocalTab.newInstance(device.name, device.path)
            }
        // The tab is cached before it is shown, so later lookups by path, such as in
        // parseGoShareAction, find it.
        tabMap[device.path] = newTab
        showTab(newTab)
    }

    private fun showTab(tabNew: AbsCardTab<*, *>) {
        val t = supportFragmentManager.beginTransaction()

        // Fragments are tagged with the tab's rootPath. A different fragment already holding that
        // tag is removed, so only one fragment per tag stays in the container.
        val fNew = supportFragmentManager.findFragmentByTag(tabNew.rootPath)
        if (fNew != null && tabNew != fNew) {
            t.remove(fNew)//先移除掉旧的相同的
        }
        //如果没加入过
        if (tabNew.isAdded.not()) {
            t.add(R.id.layout_right, tabNew, tabNew.rootPath)
        }
        //如果当前的不是，则hide掉
        if (currTab != tabNew) {
            // The previous tab is hidden both in the transaction and through its own hide()
            // callback. It stays added, so its state survives.
            currTab?.run {
                t.hide(this)
                this.hide()
            }
        }
        currTab = tabNew

        t.show(currTab!!)
        // commitNow applies the transaction synchronously, so the tab is attached and visible
        // before its show() callback and the header width change below.
        t.commitNow()
        currTab!!.show()
        // Header width follows the window mode: 1270 in multi-window, 1460 otherwise, matching the
        // values setChangeLayout uses.
        if (isInMultiWindowMode) {

            TabLayoutChange(currTab!!, 1270)
            LogUtils.e("开始分屏")
        } else {
            TabLayoutChange(currTab!!, 1460)
            LogUtils.e("结束分屏")
        }
    }

    fun tabBack() {
        // A true result means the tab consumed back; otherwise a second unhandled press within
        // 2000 ms exits. For example, presses at t=0 and t=1500 exit on the second, while presses
        // at t=0 and t=2500 only toast twice. The toast call runs on every unhandled press.
        val back = currTab?.onback()
        if (back == true) {
            //交付给里面处理了
        } else {
            if (System.currentTimeMillis() - lastTime < 2000) {
                AppUtils.exitApp()
            }
            lastTime = System.currentTimeMillis()

            toastByLangKit("press_again_to_exit")
        }
    }

    fun selectAll() {
        currTab?.selectAll()
    }

    /**
     * Opens the first type-2 main card, a ShareTab per showDevice, then after 1000 ms on the main
     * thread asks it to download with code.
     */
    fun autoOpenQuickShare(code: String) {
        val quickShare = bind.layoutCardDevice.devicesList.firstOrNull { it.type == 2 }
            ?: return
        currDevice = quickShare
        clickDevice(quickShare)
        ThreadUtils.getMainHandler().postDelayed({
            // The local copy lets the smart cast work and skips autoDown if another tab became
            // current during the delay.
            val currTab = currTab
            if (currTab is ShareTab) {
                currTab.autoDown(code)
            }
        }, 1000)
    }

    override fun onResume() {
        super.onResume()
        LogUtils.w("onresume" + isInMultiWindowMode)
    }

    override fun onStop() {
        super.onStop()
        LogUtils.w("修复问题", "onstop")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.w("修复问题", "onDestroy")
    }


    override fun msg(code: Int, msg: String) {
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogUtils.w("onConfigurationChanged")
        // Configuration and multi-window callbacks both route to setChangeLayout, so either one is
        // enough to trigger the resize.
        setChangeLayout()
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean, newConfig: Configuration) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig)
        LogUtils.w("多屏测试")
        // Same resize as on a configuration change, run when the multi-window mode flips.
        setChangeLayout()
    }

    fun setChangeLayout() {
        // Multi-window uses narrower fixed sizes: root 1880 with left margin 20, left list 110,
        // card lists 108, icons 100 with margin 0. Full mode uses 2400, 440, 438, and icons 120
        // with margin 30.
        if (isInMultiWindowMode) {

            // The cast requires mainlayout's params to be FrameLayout.LayoutParams; otherwise it
            // throws ClassCastException.
            var param = bind.mainlayout.layoutParams
            param = (param as FrameLayout.LayoutParams).apply {
                gravity = Gravity.CENTER_VERTICAL
                leftMargin = 20
                width = 1880
            }

            bind.mainlayout.layoutParams = param

            //            设置上层UI最大宽度
            bind.layoutTop.bind.toplayout.layoutParams.width = 1880

            //            设置左侧列表ui最大宽度
            bind.layoutLeft.layoutParams.width = 110

            //            设置中间盘符列表ui最大宽度

            bind.layoutCardDevice.layoutParams.width = 108
            bind.layoutCardDeviceUsb.layoutParams.width = 108

            // Card adapters are redrawn after their width changes.
            bind.layoutCardDevice.adapter.notifyDataSetChanged()
            bind.layoutCardDeviceUsb.adapter.notifyDataSetChanged()
            SetIconSize(100, 100, 0)

            TabLayoutChange(currTab, 1270)
            LogUtils.e("开始分屏")
        } else {
            var param = bind.mainlayout.layoutParams
            param = (param as FrameLayout.LayoutParams).apply {
                gravity = Gravity.CENTER
                width = 2400
            }
            bind.mainlayout.layoutParams = param


            //            设置上层UI最大宽度
            bind.layoutTop.bind.toplayout.layoutParams.width = 2400

            //            设置左侧列表ui最大宽度
            bind.layoutLeft.layoutParams.width = 440

            //            设置中间盘符列表ui最大宽度
            bind.layoutCardDevice.layoutParams.width = 438
            bind.layoutCardDeviceUsb.layoutParams.width = 438

            bind.layoutCardDevice.adapter.notifyDataSetChanged()
            bind.layoutCardDeviceUsb.adapter.notifyDataSetChanged()
            SetIconSize(120, 120, 30)

            TabLayoutChange(currTab, 1460)
            LogUtils.e("结束分屏")
        }
    }

    /**
     * Sets the same size on each of the eleven top-bar icons. The first icon, all, gets start
     * margin 30 when margin is 0 and 80 otherwise, and the rest get margin as passed. For example,
     * (120,120,30) gives all 80 and the others 30.
     */
    fun SetIconSize(width: Int, height: Int, margin: Int) {

        var params = (bind.layoutTop.bind.all.layoutParams
                as ConstraintLayout.LayoutParams)
        if (margin == 0) {
            params.marginStart = 30
        } else {
            params.marginStart = 80
        }
        // Width and height are then written to the view's params object, which is the same
        // instance just assigned.
        bind.layoutTop.bind.all.layoutParams = params
        bind.layoutTop.bind.all.layoutParams.width = width
        bind.layoutTop.bind.all.layoutParams.height = height


        params = (bind.layoutTop.bind.pdf.layoutParams
                as ConstraintLayout.LayoutParams)
        params.marginStart = margin
        bind.layoutTop.bind.pdf.layoutParams = params
        bind.layoutTop.bind.pdf.layoutParams.width = width
        bind.layoutTop.bind.pdf.layoutParams.height = height


        params = (bind.layoutTop.bind.ppt.layoutParams
                as ConstraintLayout.LayoutParams)
        params.marginStart = margin
        bind.layoutTop.bind.ppt.layoutParams = params
        bind.layoutTop.bind.ppt.layoutParams.width = width
        bind.layoutTop.bind.ppt.layoutParams.height = height


        params = (bind.layoutTop.bind.word.layoutParams
                as ConstraintLayout.LayoutParams)
        params.marginStart = margin
        bind.layoutTop.bind.word.layoutParams = params
        bind.layoutTop.bind.word.layoutParams.width = width
        bind.layoutTop.bind.word.layoutParams.height = height


        params = (bind.layoutTop.bind.excel.layoutParams
                as ConstraintLayout.LayoutParams)
        params.marginStart = margin
        bind.layoutTop.bind.excel.layoutParams = params
        bind.layoutTop.bind.excel.layoutParams.width = width
        bind.layoutTop.bind.excel.layoutParams.height = height


        params = (bind.layoutTop.bind.video.layoutParams
                as ConstraintLayout.LayoutParams)
        params.marginStart = margin
        bind.layoutTop.bind.video.layoutParams = params
        bind.layoutTop.bind.video.layoutParams.width = width
        bind.layoutTop.bind.video.layoutParams.height = height


        params = (bind.layoutTop.bind.audio.layoutParams
                as ConstraintLayout.LayoutParams)
        params.marginStart = margin
        bind.layoutTop.bind.audio.layoutParams = params
        bind.layoutTop.bind.audio.layoutParams.width = width
        bind.layoutTop.bind.audio.layoutParams.height = height


        params = (bind.layoutTop.bind.photo.layoutParams
                as ConstraintLayout.LayoutParams)
        params.marginStart = margin
        bind.layoutTop.bind.photo.layoutParams = params
        bind.layoutTop.bind.photo.layoutParams.width = width
        bind.layoutTop.bind.photo.layoutParams.height = height


        params = (bind.layoutTop.bind.apk.layoutParams
                as ConstraintLayout.LayoutParams)
        params.marginStart = margin
        bind.layoutTop.bind.apk.layoutParams = params
        bind.layoutTop.bind.apk.layoutParams.width = width
        bind.layoutTop.bind.apk.layoutParams.height = height


        params = (bind.layoutTop.bind.rar.layoutParams
                as ConstraintLayout.LayoutParams)
        params.marginStart = margin
        bind.layoutTop.bind.rar.layoutParams = params
        bind.layoutTop.bind.rar.layoutParams.width = width
        bind.layoutTop.bind.rar.layoutParams.height = height


        params = (bind.layoutTop.bind.writing.layoutParams
                as ConstraintLayout.LayoutParams)
        params.marginStart = margin
        bind.layoutTop.bind.writing.layoutParams = params
        bind.layoutTop.bind.writing.layoutParams.width = width
        bind.layoutTop.bind.writing.layoutParams.height = height


    }


    /**
     * Only LocalTab, ShareTab, OneDriveTab, GDriveTab and CloudTab headers are resized; other tabs
     * and null pass through unchanged. Each cast assumes the tab's bind is its matching binding
     * type.
     */
    fun TabLayoutChange(curr: AbsCardTab<*, *>?, width: Int) {
        if (curr is LocalTab) {
            ((curr).bind as TabLocalBinding).righttoplayout.layoutParams.width = width
            (curr.bind as TabLocalBinding).righttoplayout.requestLayout()
            LogUtils.e("测试缩小")
        }
        if (curr is ShareTab) {
            ((curr).bind as TabShareBinding).righttoplayout.layoutParams.width = width
            (curr.bind as TabShareBinding).righttoplayout.requestLayout()
            LogUtils.e("测试缩小")
        }
        if (curr is OneDriveTab) {
            ((curr).bind as TabOnedriveBinding).righttoplayout.layoutParams.width = width
            (curr.bind as TabOnedriveBinding).righttoplayout.requestLayout()
            LogUtils.e("测试缩小")
        }
        if (curr is GDriveTab) {
            ((curr).bind as TabGdriveBinding).righttoplayout.layoutParams.width = width
            (curr.bind as TabGdriveBinding).righttoplayout.requestLayout()
            LogUtils.e("测试缩小")
        }
        if (curr is CloudTab) {
            ((curr).bind as TabCloudBinding).righttoplayout.layoutParams.width = width
            (curr.bind as TabCloudBinding).righttoplayout.requestLayout()
            LogUtils.e("测试缩小")
        }
    }
}
