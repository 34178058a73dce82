/*
 * Returns fileSet sorted in descending order of each file's type() value.
 */
package com.dorrivan.ufile.picker

import com.dorrivan.ufile.type
import java.io.File

internal fun LocalHelper.onFileSortedByTypeDescending(): List<File> {
    return fileSet.sortedByDescending { file -> file.type() }
}
