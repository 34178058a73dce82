/*
 * Describes one file or folder entry, adding a path, a modification time and a preview URL. Its
 * getters derive epoch-millisecond times and the extension from the stored strings on each read.
 */
package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.FileUtils
import java.time.OffsetDateTime

data class FileInfo(
    var id: String = "",
    var name: String = "",
    var fileSize: Long = 0,
    var createdTime: String = "",
    var modiftTime: String = "",
    var downloadUrl: String = "",
    var parents: String = "",
    var path: String = "",
    var isDir: Boolean = false,
    var mimeType: String = "",
    var width: String = "",
    var height: String = "",
    var duration: Long = 0,
    var previewUrl: String = "",
) {
    val size: Long
        get() = fileSize
    /**
     * OffsetDateTime.parse accepts ISO text with an offset, which is converted to UTC
     * milliseconds. Unparsable text returns 0 without printing anything, unlike
     * File.createdTimeValue.
     */
    val modiftTimeValue: Long
        get() = try {
            OffsetDateTime.parse(modiftTime).toInstant().toEpochMilli()
        } catch (e: Exception) {
            0
        }
    val createdTimeValue: Long
        get() = try {
            OffsetDateTime.parse(createdTime).toInstant().toEpochMilli()
        } catch (e: Exception) {
            0
        }

    val extension: String
        get() = FileUtils.getFileExtension(name)
}
