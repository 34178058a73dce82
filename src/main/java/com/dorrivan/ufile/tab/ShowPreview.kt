/*
 * Puts a ready bitmap and a formatted duration string on the preview views.
 */
package com.dorrivan.ufile.tab

import android.graphics.Bitmap
import com.dorrivan.lang.kit.LangKit

fun LocalHelper.showPreview(bitmap: Bitmap, duration: String){
    tabBind.pvImage.setImageBitmap(bitmap)
    tabBind.pvDuration.text = String.format(LangKit.getString("pre_duration"), duration)
}
