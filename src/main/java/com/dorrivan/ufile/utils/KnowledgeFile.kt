/*
 * Holds a knowledge file's metadata and derives two display values from it: an icon resource,
 * picked first by the filename extension and then by the MIME type guessed from that extension,
 * and a local date-time string built from created_at.
 */
package com.dorrivan.ufile.utils

import android.webkit.MimeTypeMap
import com.blankj.utilcode.util.FileUtils
import com.dorrivan.ufile.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * knowledge文件
 */
data class KnowledgeFile(
    var id: String,
    var bytes: Long,
    var created_at: Long,
    var filename: String,
    var purpose: String,
    var status: String,
) {
    /**
     * 根据文件后缀获取类型
     */
    fun icon(): Int {
        val ext = FileUtils.getFileExtension(filename)
        val hasExt = ext.isNotEmpty()
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: ""
        if (!hasExt) return R.mipmap.ic_file_unknow
        // Extension substring checks run before any MIME check, so "docx" or "xlsx" already match
        // the Word or Excel icon, and the MIME type only decides when none of these substrings
        // appear.
        if (ext.contains("apk")) {
            return R.mipmap.ic_file_apk
        } else if (ext.contains("doc")) {
            return R.mipmap.ic_file_word
        } else if (ext.contains("xls")) {
            return R.mipmap.ic_file_excel
        } else if (ext.contains("ppt")) {
            return R.mipmap.ic_file_ppt
        } else if (ext.contains("pdf")) {
            return R.mipmap.ic_file_pdf
        } else if (mime.contains("audio")) {
            return R.mipmap.ic_file_music
        } else if (mime.contains("image")) {
            return R.mipmap.ic_file_image
        } else if (mime.contains("video")) {
            return R.mipmap.ic_file_video
        } else if (mime.contains("text")) {
            return R.mipmap.ic_file_text
        } else if (mime.contains("zip")) {
            return R.mipmap.ic_file_compact
        } else if (mime.contains("rar")) {
            return R.mipmap.ic_file_compact
        }
        return R.mipmap.ic_file_unknow
    }

    fun localtime(): String {
        if (created_at == 0L) {
            return "-"
        }
        // created_at is treated as seconds since the epoch, e.g. 1 becomes 1000 ms, and the result
        // is formatted in the device's default locale and time zone.
        val date = Date(created_at * 1000L)
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val tz = TimeZone.getDefault()
        sdf.timeZone = tz
        return sdf.format(date)
    }
}
