/*
 * Fills the preview info by passing the file and title to preViewBaseInfo.
 */
package com.dorrivan.ufile.picker

import java.io.File

/**
 * 预览底下info页
 */
fun LocalHelper.preViewInfo(file: File,title:String){
    preViewBaseInfo(file,title)
}
