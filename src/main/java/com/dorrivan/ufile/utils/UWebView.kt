package com.dorrivan.ufile.utils

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The WebView of layout_web.
 */
class UWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs)
