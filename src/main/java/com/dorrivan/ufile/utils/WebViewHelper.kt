/*
 * Shows a WebView in an overlay window centred on screen and serves the app's bundled assets to
 * it. The constructor prepares everything once: the asset loader, a reflective WebView provider
 * setup, the inflated layout, its window parameters and the page clients. openUrl attaches the
 * layout to the WindowManager and then loads the page. dismiss, a touch outside the view or the
 * close button tear the WebView down and detach it, and rootView is non-null only while the layout
 * is attached.
 */
package com.dorrivan.ufile.utils

import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.webkit.WebViewAssetLoader
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.ufile.databinding.LayoutWebBinding
import java.lang.reflect.Method

/**
 * Works by reflection on the framework's WebViewFactory. If sProviderInstance is already set, it
 * returns at once. Otherwise it finds the provider class, reads the factory method name
 * (defaulting to "create"), creates a WebViewDelegate through its declared constructor and stores
 * whatever that factory returns into sProviderInstance. It returns true whenever no exception is
 * thrown, even when the factory returned null, and returns false after logging any Throwable.
 */
fun hookWebView(): Boolean {
    try {
        val factoryClass = Class.forName("android.webkit.WebViewFactory")
        val field = factoryClass.getDeclaredField("sProviderInstance")
        field.isAccessible = true
        val sProviderInstance = field.get(null)
        if (sProviderInstance != null) {
            LogUtils.i("sProviderInstance isn't null")
            return true
        }
        // Older framework versions name the provider lookup differently
        val method: Method = try {
            factoryClass.getDeclaredMethod("getProviderClass")
        } catch (e: NoSuchMethodException) {
            factoryClass.getDeclaredMethod("getFactoryClass")
        }
        method.isAccessible = true
        val delegateClass = Class.forName("android.webkit.WebViewDelegate")
        val delegateConstructor = delegateClass.getDeclaredConstructor()
        delegateConstructor.isAccessible = true
        val staticFactoryField = factoryClass.getDeclaredField("CHROMIUM_WEBVIEW_FACTORY_METHOD")
        staticFactoryField.isAccessible = true
        val staticFactoryMethod = staticFactoryField.get(null)?.toString() ?: "create"
        val providerClass = method.invoke(null) as Class<*>
        val staticFactory = providerClass.getDeclaredMethod(staticFactoryMethod, delegateClass)
        staticFactory.isAccessible = true
        val webViewDelegate = delegateConstructor.newInstance()

        val staticFactoryProvider = staticFactory.invoke(null, webViewDelegate)
        if (staticFactoryProvider != null) {
            field["sProviderInstance"] = staticFactoryProvider
            LogUtils.i("Hook success!")
        } else {
            LogUtils.i("Hook failed!")
        }
        return true
    } catch (e: Throwable) {
        LogUtils.w(e)
        return false
    }
}

class WebViewHelper(context: Context) {

    private val windowManager: WindowManager =
        Utils.getApp().getSystemService(Context.WINDOW_SERVICE) as WindowManager

    val assetLoader: WebViewAssetLoader

    private var rootView: View? = null

    private val binding: LayoutWebBinding

    private var layoutParams: WindowManager.LayoutParams

    init {
        val builder = WebViewAssetLoader.Builder()
        builder.addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(context))
        this.assetLoader = builder.build()
        // Runs before the layout is inflated, so any provider it installs is in place before the
        // layout's WebView is constructed; its result is ignored.
        hookWebView()
        val inflater = LayoutInflater.from(context)
        binding = LayoutWebBinding.inflate(inflater)
        // TYPE_APPLICATION_OVERLAY needs the draw-over-other-apps permission before the view can
        // be added. FLAG_WATCH_OUTSIDE_TOUCH lets the window receive touches that land outside it.
        layoutParams = WindowManager.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
            PixelFormat.TRANSLUCENT
        )
        layoutParams.gravity = Gravity.CENTER
        initWebSetting()
    }

    private fun show() {
        rootView = binding.root
        windowManager.addView(rootView, layoutParams)
        // Returns false so touches are not consumed and still reach the WebView and buttons. A
        // touch point outside the root's visible rectangle dismisses the window.
        rootView?.setOnTouchListener { _, event ->
            val rect = Rect()
            rootView?.getGlobalVisibleRect(rect)
            if (!rect.contains(event.x.toInt(), event.y.toInt())) {
                dismiss()
            }
            false
        }
    }

    private fun initWebSetting() {
        // Unlike dismiss, this checks isAttachedToWindow before calling removeView, so a tap after
        // the window is already gone skips the removal.
        binding.close.setOnClickListener {
            binding.webview.destroy()
            if (rootView?.isAttachedToWindow == true) {
                windowManager.removeView(binding.root)
            }
            rootView = null
        }
        binding.webview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)

                // For example, progress 40 shows the bar at 40, while 100 hides it until a later
                // update below 100 shows it again.
                binding.progressBar.visibility = when {
                    newProgress < 100 -> View.VISIBLE
                    else -> View.GONE
                }
                binding.progressBar.progress = newProgress
            }
        }
        binding.webview.webViewClient = object : WebViewClient() {
            // Keeps every link navigation inside this WebView by loading it here and returning
            // true.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val url = request?.url.toString()
                view?.loadUrl(url)
                return true
            }

            override fun shouldInterceptRequest(
                view: WebView,
                request: WebResourceRequest
            ): WebResourceResponse? {
                // Requests whose path falls under /assets/ on the loader's domain are answered
                // from the app's assets; any other URL yields null and loads normally.
                return assetLoader.shouldInterceptRequest(request.url)
            }
        }
    }

    /**
     * Must not be called while the window is already shown, because show would add the same root
     * view to the WindowManager a second time.
     */
    fun openUrl(url: String) {
        show()
        binding.webview.loadUrl(url)
    }

    fun dismiss() {
        // Does nothing when no view is attached. The WebView is stopped, blanked and destroyed
        // before the window is removed, and rootView is cleared so a second call does nothing.
        rootView?.let {

            binding.webview.onPause()
            binding.webview.stopLoading()
            binding.webview.loadUrl("about:blank")
            binding.webview.clearHistory()
            binding.webview.removeAllViews()
            binding.webview.destroy()

            windowManager.removeView(it)
            rootView = null
        }
    }
}
