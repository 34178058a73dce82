/*
 * Returns fileSet sorted by file name in ascending order, as a new list.
 */
package com.dorrivan.ufile.picker

import java.io.File

internal fun LocalHelper.onFileSortedByName(): List<File> {
    return fileSet.sortedBy { it.name }
}
