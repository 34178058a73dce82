/*
 * Delegates to preOption for the given file.
 */
package com.dorrivan.ufile.picker

import java.io.File

/**
 * 预览按钮公用功能
 */
fun LocalHelper.preViewOption(file: File){
    preOption(file)
}
