/*
 * Orders files by byte length, largest first, by swapping the arguments.
 */
package com.dorrivan.ufile.tab

import java.io.File

class SortBySizeDesc3 : Comparator<File> {
    override fun compare(o1: File, o2: File): Int {
        return compareValues(o2.length(), o1.length())
    }
}
