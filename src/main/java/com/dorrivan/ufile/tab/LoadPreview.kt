/*
 * Builds a preview for a media file off the main thread. A MediaMetadataRetriever supplies either
 * the embedded cover picture or a video frame, along with the width, height and duration metadata.
 * The image is reduced before it is shown, and the results are posted to the helper's
 * lifecycleScope on Main to fill the tabBind views. If an exception is thrown, a damaged-file
 * message is shown through preViewBaseInfo instead, and in every case preOption is posted and the
 * retriever released.
 */
package com.dorrivan.ufile.tab

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.text.format.DateUtils
import android.view.View
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.mimeType
import java.io.File
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

// 设置MediaMetadataRetriever 以获取视频封面
fun CoroutineScope.loadPreview(file: File, helper: LocalHelper){
    // The retriever holds native resources, so the finally block releases it whether or not setup
    // succeeds.
    val retriever = MediaMetadataRetriever()
    // 图片
    var cur: Bitmap? = null
    try {
        retriever.setDataSource(file.path)
        // 获取封面
        val byteArray = retriever.embeddedPicture
        if (byteArray != null) {
            // 设置 inJustDecodeBounds 选项为true，只获取图片的宽高等基本信息
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            // This bounds-only pass fills outWidth and outHeight, which calculateInSampleSize
            // needs.
            BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size, options)
            // 计算采样大小，目标尺寸为720x720像素
            options.inSampleSize = ImageUtils.calculateInSampleSize(options, 720, 720)
            // 将inJustDecodeBounds设为false以解码实际的图片数据
            options.inJustDecodeBounds = false
            cur = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size, options)
        } else {
            // 获取视频时长 ！！毫秒数
            val string = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            // A missing or non-numeric duration becomes 0, so the frame is requested at time 0.
            val toLong = string?.toLongOrNull()?: 0L
            var bitmap = retriever.getFrameAtTime(
                toLong/3, // 取视频1/3位置的帧
                MediaMetadataRetriever.OPTION_NEXT_SYNC
            )
            bitmap?.run {
                // Fits the frame inside 400x530 while keeping its aspect ratio: for 1920x1080 the
                // ratios are 0.208 and 0.491, the smaller wins, and the result is 400x225.
                if (width > 400 || height > 530) {
                    // 计算缩放比例
                    LogUtils.w("视频宽高大于720，计算缩放",  width, height)
                    val ratio: Float = min(
                        400 / width.toFloat(),
                        530 / height.toFloat()
                    )
                    LogUtils.w("缩放比例:", ratio)
                    val newWidth = (width * ratio).toInt()
                    val newHeight = (height * ratio).toInt()
                    LogUtils.w("缩放后宽高:", newWidth, newHeight)
                    bitmap =
                        Bitmap.createScaledBitmap(
                            this,
                            newWidth,
                            newHeight,
                            true
                        )
                }
                cur = bitmap
            }?: run {
                // 视频异常显示默认图标
                helper.showIcon(file)
                LogUtils.d("异常视频", file.mimeType())
            }
        }
        // 获取视频宽度和高度
        val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull() ?: 0  // 视频宽度
        val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull() ?: 0 // 视频高度

        // 获取视频时长（以毫秒为单位）
        val durationS = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toIntOrNull()?:0

        // 将时长转换为分钟：秒格式
        // 将毫秒转换为秒
        val durationInSeconds = durationS.toLong() / 1000
        // For example, 125000 ms gives 125 s, which is formatted as "02:05".
        val formattedDuration = DateUtils.formatElapsedTime(durationInSeconds)
        // Skips the UI update if this coroutine was cancelled.
        if (isActive)
            helper.lifecycleScope.launch(Dispatchers.Main)  {
                cur?.run { helper.tabBind.pvImage.setImageBitmap(this) }
                // 展示视频信息
                helper.tabBind.pvResolution.text = String.format(LangKit.getString("pre_resolution"), width, height) // 分辨
                helper.tabBind.pvDuration.text = String.format(LangKit.getString("pre_duration"), formattedDuration) // 时长
                LogUtils.w("修复问题", "开始传入路径")
                // The player is given the path only for files that are not on USB.
                if (!helper.isusb) {
                    helper.tabBind.pvVideo.path = file.path
                    LogUtils.w("修复问题", "传入路径成功")
                    helper.tabBind.pvVideo.visibility = View.VISIBLE
                }
            }
    } catch (ex: Exception) {
        ex.printStackTrace()
        val error = LangKit.getString("pre_vdo_damage")
        helper.lifecycleScope.launch(Dispatchers.Main) {
            // 展示视频信息
            helper.preViewBaseInfo(file, error)
        }
    }finally {
        // Posted on success and on failure alike, so the file options always appear.
        helper.lifecycleScope.launch(Dispatchers.Main) {
            // 展示文件选项
            helper.preOption(file)
        }
        retriever.release()
    }
}
