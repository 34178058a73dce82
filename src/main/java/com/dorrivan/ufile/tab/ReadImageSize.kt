/*
 * Reads an image file's pixel size from its header, then sets the preview image and a resolution
 * line on the main thread. SVG files get their type icon, while other files are loaded with Glide
 * at a 400x400 override without disk caching. If an exception is thrown, a damaged-image tip is
 * shown instead.
 */
package com.dorrivan.ufile.tab

import android.graphics.BitmapFactory
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.R
import com.dorrivan.ufile.icon
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 *读取图片大小预览
 */
fun LocalHelper.readImageSize(scope: CoroutineScope, file: File) {
    try {
        //读取图片
        val ops = BitmapFactory.Options()
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and returns no
        // bitmap, so no pixel memory is allocated.
        ops.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.path, ops)
        //输出inSampleSize
        LogUtils.w("inSampleSize:", ops.inSampleSize)
        ops.inJustDecodeBounds = false
        //拿到宽高
        val width = ops.outWidth
        val height = ops.outHeight
        // Stops once the caller's scope is cancelled, though the finally block still launches
        // preOption.
        if (!scope.isActive) {
            return
        }
        // contains matches any extension holding "svg", so "svgz" also takes the icon path.
        if (file.extension.contains("svg")) {
            //分辨率信息
            lifecycleScope.launch(Dispatchers.Main) {
                //显示图标
                tabBind.pvImage.setImageResource(file.icon())
                val fmt = LangKit.getString("pre_resolution")
                tabBind.pvResolution.text = String.format(fmt, width, height)
            }
        } else {
            lifecycleScope.launch(Dispatchers.Main) {
                LogUtils.w("测试", "123333333333333333333333333333")
                //读取图片
                Glide.with(tabBind.root.context)
                    .load(file)
                    .error(R.mipmap.ic_file_image)
                    .override(400, 400)
                    .placeholder(R.mipmap.ic_file_image)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(tabBind.pvImage)
                //分辨率信息
                val fmt = LangKit.getString("pre_resolution")
                tabBind.pvResolution.text = String.format(fmt, width, height)
            }
        }
    } catch (e: Exception) {
        //图片损坏了
        e.printStackTrace()
        // Any exception above replaces the resolution line with this tip, shown through
        // preViewBaseInfo.
        val tips = LangKit.getString("pre_img_damage")
        lifecycleScope.launch(Dispatchers.Main) { preViewBaseInfo(file, tips) }
    } finally {
        // Runs on every exit, including the early return and the catch path.
        lifecycleScope.launch(Dispatchers.Main) { preOption(file) }
    }
}
