/*
 * Orders files by name in reverse String.compareTo order, lowercase first.
 */
package com.dorrivan.ufile.tab

import java.io.File

class SortByNameDesc4 : Comparator<File> {
    override fun compare(o1: File, o2: File): Int {
        return compareValues(o2.name, o1.name)
    }
}
