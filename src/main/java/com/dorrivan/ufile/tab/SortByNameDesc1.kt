/*
 * Orders files by name descending, reversing String.compareTo through swapped arguments.
 */
package com.dorrivan.ufile.tab

import java.io.File

class SortByNameDesc1 : Comparator<File> {
    override fun compare(o1: File, o2: File): Int {
        return compareValues(o2.name, o1.name)
    }
}
