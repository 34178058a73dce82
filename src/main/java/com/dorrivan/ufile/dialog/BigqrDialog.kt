/*
 * Inflates the DialogBigqrBinding layout at construction and shows the given bitmap in its bigqr
 * view, without displaying anything itself.
 */
package com.dorrivan.ufile.dialog

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import com.dorrivan.ufile.databinding.DialogBigqrBinding

class BigqrDialog (val context: Context, private val bitmap: Bitmap) {
    val binding: DialogBigqrBinding =
        DialogBigqrBinding.inflate(LayoutInflater.from(context)).also{ it.bigqr.setImageBitmap(bitmap)}
}
