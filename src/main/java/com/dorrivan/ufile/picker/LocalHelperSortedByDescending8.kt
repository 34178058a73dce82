/*
 * Returns fileDirs sorted by name in descending order; equal names keep their input order.
 */
package com.dorrivan.ufile.picker

import java.io.File

internal fun LocalHelper.onDirSortedByNameDescending2(): List<File> {
    return fileDirs.sortedByDescending { it.name }
}
