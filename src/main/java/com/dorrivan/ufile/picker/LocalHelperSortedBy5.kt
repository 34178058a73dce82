/*
 * Returns fileSet sorted by modification time, oldest first; files with equal times keep their
 * input order.
 */
package com.dorrivan.ufile.picker

import java.io.File

internal fun LocalHelper.onFileSortedByLastModifiedAscending(): List<File> {
    return fileSet.sortedBy { it.lastModified() }
}
