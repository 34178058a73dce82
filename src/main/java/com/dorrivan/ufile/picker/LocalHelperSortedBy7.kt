/*
 * Returns fileSet sorted in ascending order of each file's type() value.
 */
package com.dorrivan.ufile.picker

import com.dorrivan.ufile.type
import java.io.File

internal fun LocalHelper.onFileSortedByTypeAscending(): List<File> {
    return fileSet.sortedBy { file -> file.type() }
}
