/*
 * Returns fileSet sorted by name in descending order, so "b.txt" comes before "a.txt".
 */
package com.dorrivan.ufile.picker

import java.io.File

internal fun LocalHelper.onFileSortedByNameDescending(): List<File> {
    return fileSet.sortedByDescending { it.name }
}
