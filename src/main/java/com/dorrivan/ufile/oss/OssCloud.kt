/*
 * Describes one remote file entry: server metadata plus mutable local transfer state (status,
 * local path, progress text). icon() and type() classify the extension, testing substrings in a
 * fixed order before the platform's MIME mapping. size() parses a size text to bytes, localTime()
 * reformats a timestamp, and isExpire() reads mod_time as Unix seconds.
 */
package com.dorrivan.ufile.oss

import android.webkit.MimeTypeMap
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.R
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

data class OssCloud(
    val name: String,
    val path: String,
    val url: String,
    val mod_time: String,
    val file_type: String,
    val file_size: String,
    var file_status: FileStatus = FileStatus.None,
    var localpath: String = "",
    var process: String = "0",
) {

    /**
     * Marked transient so Java serialization and Gson with default settings skip it; being outside
     * the constructor, equals and copy ignore it too.
     */
    @Transient
    var isOther = false

    /**
     * The first matching test wins, so the file_type check beats everything and extension
     * substrings beat MIME types: "notes.docx" has extension "docx", which contains "doc", so it
     * gets the Word icon.
     */
    fun icon(): Int {
        val ext = FileUtils.getFileExtension(name)
        val hasExt = ext.isNotEmpty()
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: ""
        if (file_type.contains("目录")) return R.mipmap.ic_file_dir
        if (!hasExt) return R.mipmap.ic_file_unknow
        if (ext.contains("apk")
        ) return R.mipmap.ic_file_apk

        if (ext.contains("doc")) return R.mipmap.ic_file_word
        if (ext.contains("xls")) return R.mipmap.ic_file_excel
        if (ext.contains("ppt")) return R.mipmap.ic_file_ppt
        if (ext.contains("pdf")) return R.mipmap.ic_file_pdf

        if (type.contains("audio")) return R.mipmap.ic_file_music
        if (type.contains("image")) return R.mipmap.ic_file_image
        if (type.contains("video")) return R.mipmap.ic_file_video
        if (type.contains("text")) return R.mipmap.ic_file_text
        if (type.contains("zip")) return R.mipmap.ic_file_compact
        if (type.contains("rar")) return R.mipmap.ic_file_compact
        if (ext.contains("dzd"))
            return R.mipmap.ic_file_umind
        return R.mipmap.ic_file_unknow
    }

    /**
     * Unlike icon(), there is no file_type test, "apk" must match exactly, PDF is tested before
     * Word, and the MIME lookup uses a lowercased extension; unmatched names give "File".
     */
    fun type(): String {
        val ext = FileUtils.getFileExtension(name)
        val hasExt = ext.isNotEmpty()
        val type =
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.lowercase()) ?: ""
        if (!hasExt) return "Unknow"
        if (ext == "apk") return "APK"

        if (ext.contains("pdf")) return "PDF"
        if (ext.contains("doc")) return "Word"
        if (ext.contains("xls")) return "Excel"
        if (ext.contains("ppt")) return "PPT"

        if (type.contains("audio")) return "Audio"
        if (type.contains("image")) return "Image"
        if (type.contains("video")) return "Video"
        if (type.contains("text")) return "Text"
        return "File"
    }

    /**
     * Empty text gives -1, and text with no parsable number throws. Units are matched in the whole
     * text in KB, MB, GB order and the result is truncated: "0.3 KB" gives 307.2, then 307.
     */
    fun size(): Long {
        LogUtils.a("文件大小", file_size)
        return when {
            file_size.isEmpty() -> -1
            else -> {
                // Strips any trailing unit such as "MB": "1.5 MB" gives 1.5 × 1048576 = 1572864
                // bytes.
                val sizeStr = file_size.trim().trimEnd { !it.isDigit() }
                var size =
                    sizeStr.toDoubleOrNull()
                        ?: throw NumberFormatException("Failed to parse number from input.")
                // Convert size to bytes based on the provided size unit
                if (file_size.contains("KB")) {
                    size *= 1024
                } else if (file_size.contains("MB")) {
                    size *= 1024 * 1024
                } else if (file_size.contains("GB")) {
                    size *= 1024 * 1024 * 1024
                } else {
                    // Plain bytes or any other unit: the number is used unscaled.
                    size =
                        sizeStr.toDouble()
                }
                size.toLong()
            }
        }
    }

    /**
     * Throws DateTimeParseException unless mod_time fits the seconds pattern exactly; the system
     * zone is only attached, not converted to, so the output just drops the seconds.
     */
    fun localTime(): String {
        return when {
            mod_time.isNotEmpty() -> {
                val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                val localDateTime = LocalDateTime.parse(mod_time, formatter)
                    .atZone(ZoneId.systemDefault())
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
                localDateTime
            }
            else -> "-"
        }
    }

    /**
     * Treats mod_time as Unix seconds scaled to milliseconds: 1000 becomes 1000000 ms, long past,
     * so true. Non-numeric or empty text throws.
     */
    fun isExpire(): Boolean {
        return mod_time.toLong() * 1000 < System.currentTimeMillis()
    }


    enum class FileStatus {
        None,//初始化状态
        Downloading,//下载中
        Uploading,//上传中
        Deleting,//删除中
        Downloaded,//已经下载完成
    }

}
