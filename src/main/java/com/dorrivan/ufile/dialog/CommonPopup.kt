/*
 * A plain dialog that shows a bitmap enlarged in the middle of the screen and closes on any tap.
 * Everything is built in init: a transparent vertical layout holds one fixed-size image view, and
 * both have click listeners that dismiss. The context defaults to the current top activity, so
 * that activity has to exist when the popup is created.
 */
package com.dorrivan.ufile.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ImageUtils

class CommonPopup(
    bitmap:Bitmap,
    private val context: Context = ActivityUtils.getTopActivity()
) : Dialog(context) {

    init {
        val mView = LinearLayout(context)
        mView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        )
        mView.orientation = LinearLayout.VERTICAL
        mView.gravity = Gravity.CENTER
        mView.setBackgroundColor(
            ContextCompat.getColor(
                mView.context,
                android.R.color.transparent
            )
        )
        mView.isFocusable = true

        mView.setOnClickListener { dismiss() }

        val imageView=ImageView(context)
        // The view is 1200 by 1200 pixels, but the bitmap is first scaled to 900 by 900.
        // CENTER_CROP then enlarges it by about 1.33 (1200/900) to fill the box.
        val layoutParams=LinearLayout.LayoutParams(1200,1200)
        layoutParams.gravity=Gravity.CENTER
        imageView.layoutParams=layoutParams
        imageView.scaleType= ImageView.ScaleType.CENTER_CROP
        imageView.setImageBitmap(ImageUtils.scale(bitmap,900,900))
        imageView.setOnClickListener{dismiss()}
        mView.addView(imageView)

        setContentView(mView)
        // Back presses and touches outside the content also close the popup.
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }
}
