/*
 * Pairs a parsed FileInfo with mutable transfer state (status, local path, size so far, progress,
 * error text) that the upload, download and delete code updates in place. It also formats the
 * file's timestamps for display.
 */
package com.dorrivan.ufile.utils

import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

data class YandexFile(
    val info: FileInfo,
    var status: YandexFileStatus = YandexFileStatus.Normal,
    var localPath: String = "",
    var currSize: Long = 0,
    var progress: Int = 0,
    var errMsg: String = ""
) {
    /**
     * Reads the stored value as epoch milliseconds and shows it in the device zone as yyyy-MM-dd
     * HH:mm. A zero value or an empty created string gives "-".
     */
    fun localTime(): String {
        if (info.createdTimeValue == 0L || info.createdTime.isEmpty()) {
            return "-"
        }

        val instant = Instant.ofEpochMilli(info.createdTimeValue)

        val zonedDateTime = ZonedDateTime.ofInstant(instant, ZoneId.systemDefault())

        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

        return zonedDateTime.format(formatter)
    }

    /**
     * Formats the modified timestamp the same way, with the same "-" fallback.
     */
    fun modfiyTime(): String {
        if (info.modiftTimeValue == 0L || info.modiftTime.isEmpty()) {
            return "-"
        }

        val instant = Instant.ofEpochMilli(info.modiftTimeValue)

        val zonedDateTime = ZonedDateTime.ofInstant(instant, ZoneId.systemDefault())

        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

        return zonedDateTime.format(formatter)
    }

}
