/*
 * Orders files descending by type, swapping the arguments to reverse compareValues ordering.
 */
package com.dorrivan.ufile.tab

import com.dorrivan.ufile.type
import java.io.File

class SortByTypeDesc7 : Comparator<File> {
    override fun compare(o1: File, o2: File): Int {
        return compareValues(File::type.invoke(o2), File::type.invoke(o1))
    }
}
