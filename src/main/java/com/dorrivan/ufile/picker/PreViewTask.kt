/*
 * Reads an image file's pixel size without decoding its pixels, then on the main thread shows
 * either a downscaled copy or, for SVG-like extensions, a type icon, together with the resolution
 * text. Cancellation of the calling scope is checked only once, and all UI work is posted to the
 * helper's lifecycle scope.
 */
package com.dorrivan.ufile.picker

import android.graphics.BitmapFactory
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.R
import com.dorrivan.ufile.icon
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.File

/**
 * 图片预览方式
 * @receiver CoroutineScope
 * @param helper LocalHelper
 * @param file File
 */
fun CoroutineScope.preViewTask(helper: LocalHelper, file: File) {
    try {
        val options = BitmapFactory.Options()
        // A bounds-only decode fills outWidth and outHeight but allocates no bitmap.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.path, options)
        LogUtils.w("inSampleSize:", options.inSampleSize)
        options.inJustDecodeBounds = false
        val width: Int = options.outWidth
        val height: Int = options.outHeight
        // If the calling scope was cancelled, nothing is shown, but the finally block still runs.
        if (isActive) {
            // Any extension that contains the text, such as svgz, takes the icon branch.
            if (!file.extension.contains("svg")) {
                helper.lifecycleScope.launch(Dispatchers.Main) {
                    // Targets 400 by 400 and skips the disk cache, so each preview reads the file
                    // again.
                    Glide.with(helper.tabBind.root.context)
                        .load(file)
                        .error(R.mipmap.ic_file_image)
                        .override(400, 400)
                        .placeholder(R.mipmap.ic_file_image)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(helper.tabBind.pvImage)

                    helper.tabBind.pvResolution.text =
                        String.format(LangKit.getString("pre_resolution"), width, height)
                }
            } else {
                helper.lifecycleScope.launch(Dispatchers.Main) {
                    helper.tabBind.pvImage.setImageResource(file.icon())
                    helper.tabBind.pvResolution.text =
                        String.format(LangKit.getString("pre_resolution"), width, height)
                }
            }
        }
    } catch (e: Exception) {
        // On an exception, base file info with a damaged-image title is shown instead.
        e.printStackTrace()
        val title = LangKit.getString("pre_img_damage")
        helper.lifecycleScope.launch(Dispatchers.Main) {
            helper.preViewBaseInfo(file, title)
        }
    } finally {

        // Runs whether decoding failed or not, and also when the scope was cancelled.
        helper.lifecycleScope.launch(Dispatchers.Main) {
            helper.preOption(file)
        }
    }
}
