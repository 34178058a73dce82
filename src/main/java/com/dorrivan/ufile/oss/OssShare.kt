/*
 * Holds one shared cloud-storage file record and turns its raw fields into display values. icon
 * and type classify the file from its name's extension: first by substring checks on the
 * extension, then by the MIME type Android maps that extension to. localTime and isExpire read
 * add_time and expire_time as epoch seconds. Two mutable flags track import state apart from the
 * server fields.
 */
package com.dorrivan.ufile.oss

import android.webkit.MimeTypeMap
import androidx.annotation.Keep
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.R
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * 分享云存储数据实体
 */
@Keep
data class OssShare(
    val add_time: String,
    val etag: String,
    val expire_time: String,
    val file_down_url: String,
    val file_ext: String,
    val file_name: String,
    val file_size: String,
    val limit_time: Int,
    val quick_code: String,
    val share_id: String,
    val status: String,
) {
    //是否已导入
    var isimport: Boolean = false

    //是否其他分享码导入
    @Transient
    var isOther: Boolean = false

    //获取图标
    fun icon(): Int {
        // The checks run in order and the first match wins. "setup.apk" gets the APK icon,
        // "report.docx" contains "doc" and gets Word, and "song.mp3" maps to audio/mpeg and gets
        // the music icon. Here the extension is passed to the MIME lookup without lowercasing, so
        // "MP3" may fall through to unknown.
        val extension = FileUtils.getFileExtension(file_name)
        val hasExtension = extension.isNotEmpty()
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: ""
        return if (!hasExtension) R.mipmap.ic_file_unknow
        else if (extension.contains("apk")) R.mipmap.ic_file_apk // 安装程序
        else if (extension.contains("doc")) R.mipmap.ic_file_word // word
        else if (extension.contains("xls")) R.mipmap.ic_file_excel // Excel
        else if (extension.contains("ppt")) R.mipmap.ic_file_ppt // PPT
        else if (extension.contains("pdf")) R.mipmap.ic_file_pdf // PDF
        else if (mime.contains("audio")) R.mipmap.ic_file_music // 音乐
        else if (mime.contains("image")) R.mipmap.ic_file_image // 图片
        else if (mime.contains("video")) R.mipmap.ic_file_video // 视频
        else if (mime.contains("text")) R.mipmap.ic_file_text // 文本
        else if (mime.contains("zip")) R.mipmap.ic_file_compact // 压缩文件
        else if (mime.contains("rar")) R.mipmap.ic_file_compact // 压缩文件
        else R.mipmap.ic_file_unknow
    }

    //文件类型
    fun type(): String {
        // Unlike icon, the MIME lookup here uses the lowercased extension. APK needs an exact
        // "apk" match, and pdf is tested before doc, so a name ending in ".pdf" never reaches the
        // Word check.
        val extension = FileUtils.getFileExtension(file_name)
        val hasExtension = extension.isNotEmpty()
        val mime =
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase()) ?: ""

        return if (!hasExtension) "Unknow"
        else if (extension == "apk") "APK" // 安装程序
        else if (extension.contains("pdf")) "PDF" // PDF
        else if (extension.contains("doc")) "Word" // word
        else if (extension.contains("xls")) "Excel" // Excel
        else if (extension.contains("ppt")) "PPT" // PPT
        else if (mime.contains("audio")) "Audio" // 音频
        else if (mime.contains("image")) "Image" // 图片
        else if (mime.contains("video")) "Video" // 视频
        else if (mime.contains("text")) "Text" // 文本
        else "File"
    }

    //本地化时间
    fun localTime(): String {
        //把服务器返回的时间戳转为本地时间
        LogUtils.a("修改时间戳", add_time)
        if (add_time.isNotEmpty()) {
            // add_time is epoch seconds, so it is scaled to milliseconds. A non-numeric value
            // becomes 0 and formats as the epoch in the device zone instead of "-".
            val timestamp = (add_time.toLongOrNull() ?: 0) * 1000
            val localTime = ZonedDateTime.ofInstant(
                Instant.ofEpochMilli(timestamp),
                ZoneId.systemDefault()
            ).format(
                DateTimeFormatter
                    .ofPattern("yyyy-MM-dd HH:mm")
            )
            return localTime
        }
        return "-"
    }

    //判断是否过期
    fun isExpire(): Boolean {
        // expire_time is also epoch seconds. A blank or non-numeric value makes toLong throw
        // NumberFormatException.
        return expire_time.toLong() * 1000 < System.currentTimeMillis()
    }

}
