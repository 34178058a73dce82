/*
 * Orders files descending by name; case-sensitive, so lowercase names lead.
 */
package com.dorrivan.ufile.tab

import java.io.File

class SortByNameDesc2 : Comparator<File> {
    override fun compare(o1: File, o2: File): Int {
        return compareValues(o2.name, o1.name)
    }
}
