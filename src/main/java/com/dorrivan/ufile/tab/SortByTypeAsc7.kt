/*
 * Orders files ascending by the Comparable value the imported type extension returns.
 */
package com.dorrivan.ufile.tab

import com.dorrivan.ufile.type
import java.io.File

class SortByTypeAsc7 : Comparator<File> {
    override fun compare(o1: File, o2: File): Int {
        return compareValues(File::type.invoke(o1), File::type.invoke(o2))
    }
}
