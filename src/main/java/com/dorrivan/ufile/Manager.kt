/*
 * Holds process-wide state for the file browser: root and current paths, the selected and deleted
 * file lists, the active filter, edit mode, the focus cursor, and callbacks that views register so
 * other views can trigger refreshes. Views read and write these fields directly. Only the two
 * lists are thread-tolerant collections. The object also hides the soft keyboard, using an
 * InputMethodManager taken from the top activity when Manager is first initialized. It can create
 * the WebView provider through reflection on framework classes.
 */
package com.dorrivan.ufile

import android.content.Context
import android.os.IBinder
import android.view.inputmethod.InputMethodManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.dialog.ProgressCycleDialog
import com.dorrivan.ufile.tab.FilterType
import java.io.File
import java.lang.reflect.Constructor
import java.lang.reflect.Method
import java.util.concurrent.CopyOnWriteArrayList

object Manager {
    var name = ""
    var rootPath = ""
    var currPath = ""
    var IsKeepVaild = true
    /**
     * CopyOnWriteArrayList lets one thread iterate a snapshot while another adds or removes files.
     */
    val selectedList = CopyOnWriteArrayList<File>()
    val deletedList = CopyOnWriteArrayList<File>()
    var filterType: FilterType = FilterType.ALL
    var notLocalTab: Boolean = false
    var isEditMode = false
    var newFile: File? = null
    /** Row and column of the focused item in the list shown; lists reset it when they reload. */
    var r = 0
    var c = 0
    /**
     * col defaults to 0, so setCursor(3) focuses row 3, column 0.
     */
    fun setCursor(row: Int, col: Int = 0) {
        r = row
        c = col
    }
    var cleanFocus: (() -> Unit)? = null
    var setCopyOrCut: ((CopyOrCut) -> Unit)? = null
    var doFilter: (() -> Unit)? = null
    var renameFlush: ((File, File) -> Unit)? = null
    var flushTabs: (() -> Unit)? = null
    var flushMenu: (() -> Unit)? = null
    /*在线预览的最大文件大小,100M*/
    const val maxOnlinePreviewSize = 100 * 1024 * 1024L

    var progressDialog: ProgressCycleDialog?=null

    /**
     * Fetched once, at Manager's first access, from whatever activity is on top at that moment.
     */
    private val iMM = ActivityUtils.getTopActivity()
        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    /**
     * Clears focus through cleanFocus first, then returns whether the InputMethodManager hid the
     * keyboard for the top activity's decor window token.
     */
    fun hindKB(): Boolean {
        val windowToken: IBinder = ActivityUtils.getTopActivity().window.decorView.windowToken
        cleanFocus?.invoke()
        return iMM.hideSoftInputFromWindow(windowToken, 0)

    }

    var lastClickTime: Long = 0

    fun bind(currPath: String, rootPath: String) {
        this.rootPath = rootPath
        // An empty currPath falls back to rootPath; for example, bind("", "/sdcard") sets both
        // paths to /sdcard.
        this.currPath = if (currPath.length == 0)rootPath else currPath
    }

    fun hookWebView(): Boolean {
        try {
            val factoryClass = Class.forName("android.webkit.WebViewFactory")
            val field = factoryClass.getDeclaredField("sProviderInstance").apply {
                isAccessible = true
            }
            // An existing provider means nothing is created and the call reports success.
            if (field.get(null) != null) {
                LogUtils.i("sProviderInstance isn't null")
                return true
            }
            // 获取 provider 类的方法名在不同系统版本上不同
            val method: Method = try {
                factoryClass.getDeclaredMethod("getProviderClass").apply {
                    isAccessible = true
                }
            } catch (e: NoSuchMethodException) {
                factoryClass.getDeclaredMethod("getFactoryClass").apply {
                    isAccessible = true
                }
            }
            var providerClass: Class<*>
            var delegateClass: Class<*>
            var delegate: Constructor<*>
            delegateClass = Class.forName("android.webkit.WebViewDelegate")
            delegate = delegateClass.getDeclaredConstructor()
            delegate.isAccessible = true
            val methodField = factoryClass.getDeclaredField("CHROMIUM_WEBVIEW_FACTORY_METHOD").apply {
                isAccessible = true
            }
            // Uses "create" when the constant holds null.
            val methodName = methodField.get(null)?.toString() ?: "create"
            providerClass = method.invoke(null) as Class<*>
            val staticFactory: Method = providerClass.getDeclaredMethod(methodName,delegateClass).apply {
                isAccessible = true
            }
            // Calls the provider class's static factory with a fresh WebViewDelegate built through
            // its private no-argument constructor.
            val o = staticFactory.invoke(null,delegate.newInstance())
            if (o != null) {
                // This calls Field.set; for a static field the receiver argument is ignored, so
                // the string only fills that slot.
                field["sProviderInstance"] = o
                LogUtils.i("Hook success!")
            } else {
                LogUtils.i("Hook failed!")
            }
            // Returns true even when the factory gave null; only a thrown error leads to false.
            return true
        }catch (e:Throwable){
            LogUtils.w(e)
            return false
        }


    }


}
