/*
 * Orders files by lastModified time, oldest first; equal times compare equal.
 */
package com.dorrivan.ufile.tab

import java.io.File

class SortByModifiedAsc5 : Comparator<File> {
    override fun compare(o1: File, o2: File): Int {
        return compareValues(o1.lastModified(), o2.lastModified())
    }
}
