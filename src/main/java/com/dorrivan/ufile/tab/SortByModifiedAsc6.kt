/*
 * Orders files ascending by lastModified timestamp, so earlier modifications sort first.
 */
package com.dorrivan.ufile.tab

import java.io.File

class SortByModifiedAsc6 : Comparator<File> {
    override fun compare(o1: File, o2: File): Int {
        return compareValues(o1.lastModified(), o2.lastModified())
    }
}
