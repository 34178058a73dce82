/*
 * Builds a video preview with MediaMetadataRetriever. It uses the embedded picture when there is
 * one, and otherwise takes a frame a third of the way through the duration value, shrinking it in
 * either case. It then reads the width, height and duration from metadata and hands them to
 * preViewVideoTask on the main thread through helper.lifecycleScope. If anything throws,
 * preViewVideoBaseInfo shows a damage message instead. In every case, preOption is queued on the
 * main thread and the retriever is released.
 */
package com.dorrivan.ufile.picker

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.text.format.DateUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.icon
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 预览视频中间封面加载-协程处理
 */
fun CoroutineScope.preViewLoad(helper: LocalHelper, file: File) {
    val mediaMetadataRetriever = MediaMetadataRetriever()
    try {
        mediaMetadataRetriever.setDataSource(file.path)
        val byte = mediaMetadataRetriever.embeddedPicture
        var newBitmap: Bitmap?
        if (byte != null) {
            val options = BitmapFactory.Options()
            // The first pass decodes only the bounds, so the sample size can keep the cover near
            // 720x720 instead of decoding it at full size.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeByteArray(byte, 0, byte.size, options)
            options.inSampleSize = ImageUtils.calculateInSampleSize(options, 720, 720)
            options.inJustDecodeBounds = false
            newBitmap = BitmapFactory.decodeByteArray(byte, 0, byte.size, options)
        } else {
            // A missing or non-numeric duration becomes 0, so the frame is then requested at time
            // 0.
            val time = mediaMetadataRetriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
            // OPTION_NEXT_SYNC picks the sync frame at or after a third of the duration value.
            newBitmap = mediaMetadataRetriever.getFrameAtTime(
                time / 3, MediaMetadataRetriever.OPTION_NEXT_SYNC
            )
            if (newBitmap != null) {
                val videoWidth = newBitmap.width
                val videoHeight = newBitmap.height
                // Fits the frame inside 400x530 and keeps its aspect ratio. For 1920x1080 the
                // factors are 0.208 and 0.491, the smaller one wins, and the result is 400x225.
                if (videoWidth > 400 || videoHeight > 530) {
                    LogUtils.w("视频宽高大于720，计算缩放", videoWidth, videoHeight)
                    val scaleFactor = minOf(
                        400f / videoWidth,
                        530f / videoHeight
                    )
                    LogUtils.w("缩放比例:", scaleFactor)
                    val scaledWidth = (videoWidth * scaleFactor).toInt()
                    val scaledHeight = (videoHeight * scaleFactor).toInt()
                    LogUtils.w("缩放后宽高:", scaledWidth, scaledHeight)
                    newBitmap = Bitmap.createScaledBitmap(newBitmap, scaledWidth, scaledHeight, true)
                }
            } else {
                // With no frame, the file icon is shown and newBitmap stays null for
                // preViewVideoTask.
                helper.tabBind.pvImage.setImageResource(file.icon())
                LogUtils.d("异常视频")
            }
        }
        // These values come from metadata, not the bitmap, and default to 0. For example, 125000
        // ms becomes 125 s and is formatted as 02:05.
        val videoWidth = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull() ?: 0
        val videoHeight = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull() ?: 0
        val durationMs = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toIntOrNull() ?: 0
        val durationStr = DateUtils.formatElapsedTime((durationMs / 1000).toLong()).toString()
        // Skips the UI update if this scope was cancelled, though the catch and finally branches
        // do not check this.
        if (isActive) {
            helper.lifecycleScope.launch(Dispatchers.Main) {
                preViewVideoTask(helper, newBitmap, videoWidth, videoHeight, durationStr, file)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // Any exception, such as from setDataSource on an unreadable file, replaces the preview
        // with the damage text.
        val damageData = LangKit.getString("pre_vdo_damage")
        helper.lifecycleScope.launch(Dispatchers.Main) {
            preViewVideoBaseInfo(helper, file, damageData)
        }
    } finally {
        // Runs whether loading succeeded or failed, and release below does not wait for it.
        helper.lifecycleScope.launch(Dispatchers.Main) {
            helper.preOption(file)
        }
        mediaMetadataRetriever.release()
    }

}
