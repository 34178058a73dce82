/*
 * Holds shared, process-wide state for a file picker: the current paths, mode flags, filter
 * settings and the list of chosen files. It also has callback slots that the UI fills in, so other
 * code can refresh menus, tabs and filters through this object. Call bind before relying on
 * currPath. It also hides the soft keyboard and can set up a WebView provider through reflection.
 */
package com.dorrivan.ufile.picker

import android.content.Context
import android.view.inputmethod.InputMethodManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.dialog.ProgressCycleDialog
import com.dorrivan.ufile.tab.FilterType
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

object PickerManager {

    /**
     * 100 MiB, that is 104,857,600 bytes.
     */
    const val maxOnlinePreviewSize = 100L * 1024L * 1024L

    var name: String = ""

    var rootPath: String = ""

    var currPath: String = ""

    var isFilePick = true

    var isAiAssistant = false
    var isEditMode = false
    var isDragMode = false

    /**
     * Iteration works on a snapshot, so items can be added or removed while another loop walks the
     * list without a ConcurrentModificationException.
     */
    val selectedList = CopyOnWriteArrayList<File>()

    var targetFilterType  = ArrayList<String>()
    var filterType  = FilterType.ALL


    /*******************************顶部菜单数据绑定*************************************/
    var progressDialog:ProgressCycleDialog? = null

    var menuConfirm: (() -> Unit)? = null

    var menuCancel : (() -> Unit)? = null

    var menuSelectAll: (() -> Unit)? = null

    var doFilter: (() -> Unit)? = null

    var flushTabs: (()->Unit)? = null

    var flushMenu: (()->Unit)? = null

    var initMenu: ((String, Boolean, Int)->Unit)? = null

    var cleanFocus:(()->Unit)? = null

    /**
     * Resolved once, when this object is first accessed, from whichever activity is on top at that
     * moment.
     */
    private val iMM = ActivityUtils.getTopActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    /**
     * Returns true only when the input method is active; it then hides the keyboard for the
     * current top activity's window and runs cleanFocus if one is set.
     */
    fun hindKB(): Boolean {
        if (iMM.isActive) {
            iMM.hideSoftInputFromWindow(ActivityUtils.getTopActivity().window.decorView.windowToken, 0)
            cleanFocus?.invoke()
            return true
        }
        return false
    }

    fun bind(currPath:String, rootPath:String){
        this.rootPath = rootPath
        // An empty currPath falls back to the root, so bind("", "/sdcard") leaves both paths as
        // "/sdcard".
        this.currPath =  if(currPath.isEmpty()) rootPath else currPath
    }

    // Creates the WebView provider through reflection and stores it in WebViewFactory.sProviderInstance
    fun hookWebView(): Boolean {
        try {
            val factoryClass = Class.forName("android.webkit.WebViewFactory")
            val field = factoryClass.getDeclaredField("sProviderInstance").apply {
                isAccessible = true
            }
            val sProviderInstance = field[null]
            // A provider already exists, so nothing is created and the call counts as success.
            if (sProviderInstance != null) {
                LogUtils.i("sProviderInstance isn't null")
                return true
            }
            // If getProviderClass is missing, getFactoryClass is looked up instead.
            val getProviderClassMethod = try {
                factoryClass.getDeclaredMethod("getProviderClass").apply {
                    isAccessible = true
                }
            } catch (e: NoSuchMethodException) {
                factoryClass.getDeclaredMethod("getFactoryClass").apply {
                    isAccessible = true
                }
            }
            val delegateClass = Class.forName("android.webkit.WebViewDelegate")
            val delegateConstructor = delegateClass.getDeclaredConstructor()
            delegateConstructor.isAccessible = true
            val chromiumMethodName = factoryClass.getDeclaredField("CHROMIUM_WEBVIEW_FACTORY_METHOD").apply {
                isAccessible = true
            }
            // Falls back to "create" when the field holds null.
            val chromiumMethodNameStr = chromiumMethodName[null]?.toString() ?: "create"
            val providerClass = getProviderClassMethod.invoke(null) as Class<*>
            val method = providerClass.getDeclaredMethod(chromiumMethodNameStr, delegateClass).apply {
                isAccessible = true
            }
            val provider = method.invoke(null, delegateConstructor.newInstance())
            if (provider != null) {
                field.set("sProviderInstance", provider)
                LogUtils.i("Hook success!")
            } else {
                LogUtils.i("Hook failed!")
            }
            // True is returned even when the provider came back null; only a thrown error yields
            // false.
            return true
        } catch (e: Throwable) {
            LogUtils.w(e)
            return false
        }
    }
}
