/*
 * Returns fileDirs sorted by last-modified time, with the oldest directory first.
 */
package com.dorrivan.ufile.picker

import java.io.File

internal fun LocalHelper.onDirSortedByLastModifiedAscending(): List<File> {
    return fileDirs.sortedBy { it.lastModified() }
}
