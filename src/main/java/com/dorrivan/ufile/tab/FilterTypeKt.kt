/*
 * Decides whether a file belongs to a FilterType. It checks the file's extension and the MIME type
 * Android maps from that extension, and a match on either one is enough.
 */
@file:JvmName("FilterTypeKt")

package com.dorrivan.ufile.tab

import android.webkit.MimeTypeMap

import com.blankj.utilcode.util.FileUtils

import java.io.File

fun FilterType.filter(file: File): Boolean {
    //如果是全部则直接添加
    if (this == FilterType.ALL) return true
    //获取文件后缀
    val suffix = FileUtils.getFileExtension(file)
    // An extension with no MIME mapping gives an empty type, so only the suffix checks can match
    // it.
    val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix) ?: ""
    //判断当前文件的后缀是否为当前过滤类型的后缀
    return when (this) {
        // These are substring checks, not equality. For example, the suffix "docx" matches WORD
        // through "doc", and "xlsx" matches EXCEL through "xls".
        FilterType.PDF -> suffix.contains("pdf") || type.contains("application/pdf")
        FilterType.PPT -> suffix.contains("ppt") || type.contains("application/vnd.ms-powerpoint") || type.contains(
            "application/vnd.openxmlformats-officedocument.presentationml.presentation"
        )
        FilterType.WORD -> suffix.contains("doc") || type.contains("application/msword") || type.contains(
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        )
        FilterType.EXCEL -> suffix.contains("xls") || type.contains("application/vnd.ms-excel") || type.contains(
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        )
        // Media categories test only the MIME type, so a file whose extension has no mapping never
        // counts as video, audio or photo.
        FilterType.VIDEO -> type.contains("video")
        FilterType.AUDIO -> type.contains("audio")
        FilterType.PHOTO -> type.contains("image")
        FilterType.APK -> type.contains("application/apk") || suffix.contains("apk")
        FilterType.RAR -> type.contains("rar") || type.contains("zip") || type.contains("7z") || suffix.contains("zip") || suffix.contains(
            "7z"
        ) || suffix.contains("rar")
        FilterType.WRITING -> type.contains("dzd") || suffix.contains("dzd")

        else -> false
    }
}
