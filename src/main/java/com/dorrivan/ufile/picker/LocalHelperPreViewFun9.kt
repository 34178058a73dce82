/*
 * Reads an audio file's embedded cover art on the IO dispatcher and hands the results to
 * LocalHelper's preview callbacks on the main dispatcher. If a cover exists, the callbacks get a
 * downsampled bitmap and the formatted duration. If there is no cover, they get an icon, and if
 * reading fails, an error string. preViewOption is launched from the finally block, so it runs
 * whichever way the read ends.
 */
package com.dorrivan.ufile.picker

import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.text.format.DateUtils
import com.blankj.utilcode.util.ImageUtils
import com.dorrivan.lang.kit.LangKit
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 加载音频内嵌封面预览图
 */
internal fun LocalHelper.preViewVideo(file: File) {
    lifecycleScope.launch(Dispatchers.IO, block = {
        var retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(file.path)
            val frameAtTime = retriever.embeddedPicture
            if (frameAtTime != null) {
                val options = BitmapFactory.Options()
                // The first decode reads only the image bounds, so that inSampleSize can be chosen
                // to fit about 720x720 before the real decode.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeByteArray(frameAtTime, 0, frameAtTime.size, options)
                options.inSampleSize = ImageUtils.calculateInSampleSize(options, 720, 720)
                options.inJustDecodeBounds = false
                val bitmapPicture = BitmapFactory.decodeByteArray(frameAtTime, 0, frameAtTime.size, options)
                val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                // The duration metadata is milliseconds stored as text, and a missing or
                // non-numeric value becomes 0. For example, "125000" becomes 125 seconds.
                val timeFormatElapsedTime = DateUtils.formatElapsedTime((duration?.toIntOrNull() ?: 0) / 1000L)
                // Skips the UI update if the scope was cancelled while the cover was being
                // decoded.
                if (isActive) {
                    lifecycleScope.launch(
                        Dispatchers.Main,
                        block = { preViewBitmap(bitmapPicture, timeFormatElapsedTime) }
                    )
                }
            } else {
                if (isActive) {
                    lifecycleScope.launch(Dispatchers.Main, block = { preViewIcon(file) })
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val error = LangKit.getString("pre_ado_damage")
            lifecycleScope.launch(Dispatchers.Main, block = { preViewInfo(file, error) })
        } finally {
            lifecycleScope.launch(Dispatchers.Main, block = { preViewOption(file) })
            retriever.release()
        }
    })
}
