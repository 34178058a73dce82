/*
 * Returns fileDirs sorted by name in ascending order and leaves fileDirs itself unchanged.
 */
package com.dorrivan.ufile.picker

import java.io.File

internal fun LocalHelper.onDirSortedByName(): List<File> {
    return fileDirs.sortedBy { it.name }
}
