/*
 * Fills the preview panel for a video from a cover, size and duration that the caller has already
 * extracted, and shows the inline player only when isusb is false.
 */
package com.dorrivan.ufile.picker

import android.graphics.Bitmap
import android.view.View
import com.dorrivan.lang.kit.LangKit
import java.io.File

/**
 * video预览方式
 * @param helper LocalHelper
 * @param bitmap 封面图片
 * @param vWidth Int
 * @param vHeight Int
 * @param duration String
 */
fun preViewVideoTask(
    helper: LocalHelper,
    bitmap: Bitmap?,
    vWidth: Int,
    vHeight: Int,
    duration: String,
    file: File
) {
    // A null cover leaves the view's current image in place.
    if (bitmap != null) {
        helper.tabBind.pvImage.setImageBitmap(bitmap)
    }
    helper.tabBind.pvResolution.text =
        String.format(LangKit.getString("pre_resolution"), vWidth, vHeight)
    // The duration string is inserted as given, with no formatting here.
    helper.tabBind.pvDuration.text =
        String.format(LangKit.getString("pre_duration"), duration)

    // When isusb is true, the player gets no path and its visibility is left unchanged.
    if (!helper.isusb) {
        helper.tabBind.pvVideo.apply {
            setPath(file.path)
            visibility = View.VISIBLE
        }
    }
}
