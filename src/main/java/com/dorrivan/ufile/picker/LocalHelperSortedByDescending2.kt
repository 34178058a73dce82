/*
 * Returns fileDirs sorted by name in descending order, in a newly created list.
 */
package com.dorrivan.ufile.picker

import java.io.File

internal fun LocalHelper.onDirSortedByNameDescending(): List<File> {
    return fileDirs.sortedByDescending { it.name }
}
