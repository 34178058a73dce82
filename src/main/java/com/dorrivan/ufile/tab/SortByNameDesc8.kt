/*
 * Orders files descending by name by passing o2 before o1.
 */
package com.dorrivan.ufile.tab

import java.io.File

class SortByNameDesc8 : Comparator<File> {
    override fun compare(o1: File, o2: File): Int {
        return compareValues(o2.name, o1.name)
    }
}
