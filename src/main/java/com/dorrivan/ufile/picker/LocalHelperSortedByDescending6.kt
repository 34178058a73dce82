/*
 * Returns fileDirs sorted by last-modified time, with the newest directory first.
 */
package com.dorrivan.ufile.picker

import java.io.File

internal fun LocalHelper.onDirSortedByLastModifiedDescending(): List<File> {
    return fileDirs.sortedByDescending { it.lastModified() }
}
