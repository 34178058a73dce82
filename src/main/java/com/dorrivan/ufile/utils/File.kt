/*
 * Describes one file or folder entry. Its getters recompute the size, the creation time in epoch
 * milliseconds and the extension from the stored fields on every read.
 */
package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.FileUtils
import java.time.Instant

data class File(
    var id: String = "",
    var name: String = "",
    var fileSize: Long = 0,
    var createdTime: String = "",
    var downloadUrl: String = "",
    var parents: String = "",
    var isDir: Boolean = false,
    var mimeType: String = "",
    var width: String = "",
    var height: String = "",
    var duration: Long = 0,

    ) {
    val size: Long
        get() = fileSize
    /**
     * Instant.parse needs ISO instant text; on any parse failure this prints the stack trace and
     * returns 0.
     */
    val createdTimeValue: Long
        get() = try {
            Instant.parse(createdTime).toEpochMilli()
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    val extension: String
        get() = FileUtils.getFileExtension(name)
}
