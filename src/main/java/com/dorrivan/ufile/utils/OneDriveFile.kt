/*
 * Pairs a remote file entry with mutable local transfer state (status, local path, bytes so far,
 * progress, error text) and formats the entry's creation time for display.
 */
package com.dorrivan.ufile.utils

import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

data class OneDriveFile(
    val file: File,
    var status: OneDriveFileStatus = OneDriveFileStatus.Normal,
    var localPath: String = "",
    var currSize: Long = 0,
    var progress: Int = 0,
    var errMsg: String = "",
) {
    fun localTime(): String {
        // createdTimeValue is read as epoch milliseconds and shown to the minute in the device
        // zone.
        return ZonedDateTime.ofInstant(
            Instant.ofEpochMilli(file.createdTimeValue),
            ZoneId.systemDefault()
        ).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
    }
}
