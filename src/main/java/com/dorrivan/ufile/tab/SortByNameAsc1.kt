/*
 * Orders files by name in String.compareTo order, so uppercase precedes lowercase.
 */
package com.dorrivan.ufile.tab

import java.io.File

class SortByNameAsc1 : Comparator<File> {
    override fun compare(o1: File, o2: File): Int {
        return compareValues(o1.name, o2.name)
    }
}
