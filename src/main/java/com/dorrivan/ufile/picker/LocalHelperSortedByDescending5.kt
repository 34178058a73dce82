/*
 * Returns fileSet sorted by modification time, with the most recently changed file first.
 */
package com.dorrivan.ufile.picker

import java.io.File

internal fun LocalHelper.onFileSortedByLastModifiedDescending(): List<File> {
    return fileSet.sortedByDescending { it.lastModified() }
}
