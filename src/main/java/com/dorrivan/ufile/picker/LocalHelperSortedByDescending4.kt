/*
 * Returns fileDirs sorted by name in descending order, so lowercase names come before uppercase
 * ones.
 */
package com.dorrivan.ufile.picker

import java.io.File

internal fun LocalHelper.onDirSortedByNameDescending1(): List<File> {
    return fileDirs.sortedByDescending { it.name }
}
