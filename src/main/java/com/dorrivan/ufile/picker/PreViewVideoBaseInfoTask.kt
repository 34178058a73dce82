/*
 * Passes the title unchanged to the helper's base-info preview.
 */
package com.dorrivan.ufile.picker

import java.io.File

fun preViewVideoBaseInfo(helper: LocalHelper, file: File, title: String) {
    helper.preViewBaseInfo(file, title)
}
