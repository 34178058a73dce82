/*
 * Puts a given video cover in the preview image and shows its duration through a localized format
 * string.
 */
package com.dorrivan.ufile.picker

import android.graphics.Bitmap
import com.dorrivan.lang.kit.LangKit

/**
 * 预览视频中间-赋值 正常视频 封面
 */
fun LocalHelper.preViewBitmap(videoCover: Bitmap?, duration: String) {
    tabBind.pvImage.setImageBitmap(videoCover)
    tabBind.pvDuration.text = LangKit.getString("pre_duration").format(duration)
}
