/*
 * Orders files ascending by name using case-sensitive String.compareTo on names.
 */
package com.dorrivan.ufile.tab

import java.io.File

class SortByNameAsc2 : Comparator<File> {
    override fun compare(o1: File, o2: File): Int {
        return compareValues(o1.name, o2.name)
    }
}
