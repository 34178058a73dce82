/*
 * Returns fileDirs sorted by name in ascending order; ties keep their original relative order.
 */
package com.dorrivan.ufile.picker

import java.io.File

internal fun LocalHelper.onDirSortedByNameAscending(): List<File> {
    return fileDirs.sortedBy { it.name }
}
