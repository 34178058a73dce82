/*
 * Returns fileSet sorted by byte length, with the largest file first.
 */
package com.dorrivan.ufile.picker

import java.io.File

internal fun LocalHelper.onFileSortedBySizeDescending(): List<File> {
    return fileSet.sortedByDescending { it.length() }
}
