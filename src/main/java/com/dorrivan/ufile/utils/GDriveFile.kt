/*
 * Wraps a Drive API file with mutable transfer state (status, local path, byte count, progress,
 * error text) and formats its creation time for display.
 */
package com.dorrivan.ufile.utils

import com.google.api.services.drive.model.File
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

data class GDriveFile (
    val file: File,
    var status: GDriveFileStatus = GDriveFileStatus.Normal,
    var localPath: String = "",
    var currSize: Long = 0L,
    var progress: Int = 0,
    var errMsg: String = ""
) {
    fun localTime(): String {
        // Shows the creation time in the system time zone to the minute, or a dash when Drive gave
        // no time.
        return if (file.createdTime != null) {
            ZonedDateTime.ofInstant(Instant.ofEpochMilli(file.createdTime.value), ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
        }
        else "-"
    }
}
