package com.dorrivan.ufile.utils

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The WebView of layout_web: runs the pages it opens (preview server pages, the PdfJS asset viewer reading file://).
 */
class UWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = true
        settings.allowFileAccessFromFileURLs = true
    }
}
