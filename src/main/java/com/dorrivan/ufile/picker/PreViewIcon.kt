/*
 * Shows the icon that file.icon() gives for a file in the preview image.
 */
package com.dorrivan.ufile.picker

import com.dorrivan.ufile.icon
import java.io.File

/**
 * 预览图标
 */
fun LocalHelper.preViewIcon(file: File) {
    tabBind.pvImage.setImageResource(file.icon())
}
