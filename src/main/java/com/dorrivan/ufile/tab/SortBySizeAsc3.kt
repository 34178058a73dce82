/*
 * Orders files by byte length, smallest first; missing files measure 0.
 */
package com.dorrivan.ufile.tab

import java.io.File

class SortBySizeAsc3 : Comparator<File> {
    override fun compare(o1: File, o2: File): Int {
        return compareValues(o1.length(), o2.length())
    }
}
