/*
 * Returns fileSet sorted by byte length, smallest first; files that do not exist count as 0.
 */
package com.dorrivan.ufile.picker

import java.io.File

internal fun LocalHelper.onFileSortedBySize(): List<File> {
    return fileSet.sortedBy { it.length() }
}
