/*
 * Orders files by lastModified time, newest first, by swapping the arguments.
 */
package com.dorrivan.ufile.tab

import java.io.File

class SortByModifiedDesc5 : Comparator<File> {
    override fun compare(o1: File, o2: File): Int {
        return compareValues(o2.lastModified(), o1.lastModified())
    }
}
