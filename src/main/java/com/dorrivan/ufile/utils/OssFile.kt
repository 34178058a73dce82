/*
 * Holds one remote file record and derives display values from its fields. The icon and type label
 * come from the extension of name, checked first by substring and then by the MIME type that
 * Android's MimeTypeMap maps it to. size turns the file_size text into a binary-unit string.
 * localTime reformats update_time to minute precision. None of these methods change state, so they
 * can be called in any order.
 */
package com.dorrivan.ufile.utils

import android.webkit.MimeTypeMap
import com.blankj.utilcode.util.FileUtils
import com.dorrivan.ufile.R
import com.dorrivan.ufile.oss.OssCloud
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

/**
 * With the default update_time of "-", localTime gets a non-empty value with no "--", tries to
 * parse it, fails, and returns "-". The default empty file_size makes size return "0 B".
 */
data class OssFile(
    var card_id: Int,
    var name: String,
    var file_type: String,
    var level: String,
    var type: String,
    var url: String,
    var down_url: String,
    var open_type: String,
    var thumb: String,
    var extension: String,
    var process_status: Int,
    var path: String,
    val update_time: String = "-",
    val file_size: String = "",
    var download_able: String,
    var file_status: OssCloud.FileStatus = OssCloud.FileStatus.None,
    var localpath: String = "",
    var process: String = "0"
) {

    /**
     * Declared outside the constructor, so Kotlin's generated equals, hashCode, copy and toString
     * leave it out. The annotation also marks the JVM field transient.
     */
    @Transient
    var isOther = false


    /**
     * The directory test runs first, so a directory named "x.pdf" still gets the folder icon.
     * Later tests match substrings in order, so "report.docx" hits "doc" and gets the Word icon.
     * "a.zip" falls through to its MIME type, "application/zip", and gets the compact icon.
     */
    fun icon(): Int {
        val extension = FileUtils.getFileExtension(name)
        val isExtension = extension.isNotEmpty()
        var mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: ""
        if (type.contains("directory")) return R.mipmap.ic_file_dir
        if (!isExtension) return R.mipmap.ic_file_unknow
        if (extension.contains("apk")) return R.mipmap.ic_file_apk
        if (extension.contains("doc")) return R.mipmap.ic_file_word
        if (extension.contains("xls")) return R.mipmap.ic_file_excel
        if (extension.contains("ppt")) return R.mipmap.ic_file_ppt
        if (extension.contains("pdf")) return R.mipmap.ic_file_pdf
        if (mime.contains("audio")) return R.mipmap.ic_file_music
        if (mime.contains("image")) return R.mipmap.ic_file_image
        if (mime.contains("video")) return R.mipmap.ic_file_video
        if (mime.contains("text")) return R.mipmap.ic_file_text
        if (mime.contains("zip")) return R.mipmap.ic_file_compact
        if (mime.contains("rar")) return R.mipmap.ic_file_compact
        return R.mipmap.ic_file_unknow
    }

    /**
     * Unlike icon there is no directory check. Only "apk" needs an exact match here; "pdf", "doc",
     * "xls" and "ppt" match as substrings, so "xlsx" gives "Excel". The extension is lowercased
     * only for the MIME lookup.
     */
    fun type(): String {
        val extension = FileUtils.getFileExtension(name)
        val isExtension = extension.isNotEmpty()
        var mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase()) ?: ""
        if (!isExtension) return "Unknow"
        if (extension == "apk") return "APK"
        if (extension.contains("pdf")) return "PDF"
        if (extension.contains("doc")) return "Word"
        if (extension.contains("xls")) return "Excel"
        if (extension.contains("ppt")) return "PPT"
        if (mime.contains("audio")) return "Audio"
        if (mime.contains("image")) return "Image"
        if (mime.contains("video")) return "Video"
        if (mime.contains("text")) return "Text"
        return "File"
    }

    fun size(): String {
        // Parsing through Double accepts text such as "1536.0". Non-numeric text becomes 0.
        val length = try {
            file_size.toDouble().toLong()
        } catch (e: NumberFormatException) {
            0L
        }
        // Each branch picks the largest unit whose integer quotient is non-zero. For 1536,
        // 1536/1024 = 1 but 1536/1048576 = 0, so the result is "1.5 KB". Formatting uses the
        // default locale, so the decimal separator can vary.
        val sizeStr = when {
            (length / 1024) <= 0 -> {
                "${length} B"
            }
            (length / 1048576) <= 0 -> {
                java.lang.String.format("%.1f KB", length / 1024.0)
            }
            (length / 1073741824) <= 0 -> {
                java.lang.String.format("%.1f MB", length / 1048576.0)
            }
            (length / 1099511627776) <= 0 -> {
                java.lang.String.format("%.1f GB", length / 1073741824.0)
            }
            else -> {
                java.lang.String.format("%.1f TB", length / 1099511627776.0)
            }
        }
        return sizeStr
    }

    /**
     * atZone only attaches the system zone and does not shift the clock time. The output is the
     * same wall time with the seconds dropped.
     */
    fun localTime(): String {
        return if (this.update_time.isNotEmpty() && !this.update_time.contains("--")) {
            // update_time must match this pattern, otherwise it is shown as "-".
            try {
                val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                val zonedDateTime = LocalDateTime.parse(
                    this.update_time, formatter
                ).atZone(ZoneId.systemDefault());
                zonedDateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
            } catch (e: DateTimeParseException) {
                "-"
            }
        } else {
            "-"
        }
    }
}
