/*
 * Orders files ascending by name, comparing characters by code, uppercase first.
 */
package com.dorrivan.ufile.tab

import java.io.File

class SortByNameAsc8 : Comparator<File> {
    override fun compare(o1: File, o2: File): Int {
        return compareValues(o1.name, o2.name)
    }
}
