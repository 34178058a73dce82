/*
 * Returns fileSet sorted by name in ascending order; uppercase sorts before lowercase, so "B"
 * comes before "a".
 */
package com.dorrivan.ufile.picker

import java.io.File

internal fun LocalHelper.onFileSortedByNameAscending(): List<File> {
    return fileSet.sortedBy { it.name }
}
