/*
 * Orders files descending by lastModified timestamp, so recent modifications come first.
 */
package com.dorrivan.ufile.tab

import java.io.File

class SortByModifiedDesc6 : Comparator<File> {
    override fun compare(o1: File, o2: File): Int {
        return compareValues(o2.lastModified(), o1.lastModified())
    }
}
