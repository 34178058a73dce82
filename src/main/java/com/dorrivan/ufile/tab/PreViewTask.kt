/*
 * Reads embedded cover art and duration from a media file with MediaMetadataRetriever, then posts
 * the UI work to helper's lifecycleScope on Main. With art, it shows a downscaled bitmap and the
 * formatted time. Without art, it shows the file's icon. On any exception, it shows base info with
 * a localized error string. The finally block posts preOption even after an error, then releases
 * the retriever.
 */
package com.dorrivan.ufile.tab

import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.text.format.DateUtils
import com.blankj.utilcode.util.ImageUtils
import com.dorrivan.lang.kit.LangKit
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 读取音频文件的封面和时长，并在主线程显示预览；结束后总会在主线程调用 preOption
 */
internal suspend fun CoroutineScope.preViewTask(
    file: File,
    helper: LocalHelper
) {
    val mmr = MediaMetadataRetriever()
    try {
        mmr.setDataSource(file.path)
        val picData: ByteArray? = mmr.embeddedPicture
        if (picData != null) {
            val decodeOpts = BitmapFactory.Options()
            // The first pass reads only the bounds, so the sample size can be chosen before the
            // full decode.
            decodeOpts.inJustDecodeBounds = true

            BitmapFactory.decodeByteArray(picData, 0, picData.size, decodeOpts)

            // 最宽720
            decodeOpts.inSampleSize = ImageUtils.calculateInSampleSize(decodeOpts, 720, 720)

            decodeOpts.inJustDecodeBounds = false

            val artBitmap =
                BitmapFactory.decodeByteArray(picData, 0, picData.size, decodeOpts)

            val durationStr: String? = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)

            // A missing or non-numeric duration becomes 0; for example, "185000" ms gives 185 s,
            // formatted as 03:05.
            val duration = durationStr?.toIntOrNull() ?: 0

            val time = DateUtils.formatElapsedTime(duration / 1000L)

            // Skips the UI post if this scope was cancelled in the meantime.
            if (isActive) {
                helper.lifecycleScope.launch(Dispatchers.Main) {
                    helper.showPreview(artBitmap, time)
                }
            }

        } else {
            if (isActive) {
                helper.lifecycleScope.launch(Dispatchers.Main) {
                    helper.showIcon(file)
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()

        val errStr = LangKit.getString("pre_ado_damage")
        helper.lifecycleScope.launch(Dispatchers.Main) {
            helper.preViewBaseInfo(
                file,
                errStr
            )
        }
    } finally {
        helper.lifecycleScope.launch(Dispatchers.Main) {
            helper.preOption(file)
        }
        mmr.release()
    }
}
