/*
 * Orders files by name ascending; comparison is case-sensitive, by character code.
 */
package com.dorrivan.ufile.tab

import java.io.File

class SortByNameAsc4 : Comparator<File> {
    override fun compare(o1: File, o2: File): Int {
        return compareValues(o1.name, o2.name)
    }
}
