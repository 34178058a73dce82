/*
 * Shows a share's quick code and a QR code of its download URL in a dialog, and on a tap opens a
 * larger copy of that QR code in a separate overlay window. onCreate inflates the layout and calls
 * initView. initView starts genQr and wires up the copy and enlarge handlers. genQr renders both
 * bitmaps off the main thread; the large one goes into the shared bitmap field, which the tap
 * handler reads. dismiss forwards each close to OssShareManager.sharedismiss.
 */
package com.dorrivan.ufile.oss

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.R
import com.dorrivan.ufile.dialog.BigqrDialog
import net.glxn.qrgen.android.QRCode

class OssShareResultDialog(
    val share: OssShare, ctx: Activity, theme: Int
) : Dialog(ctx, theme) {

    /**
     * Comes from the application context; the enlarged QR view is added to and removed from this
     * manager, outside the dialog's own window.
     */
    private val windowManager =
        Utils.getApp().getSystemService(Context.WINDOW_SERVICE) as WindowManager

    /**
     * Written on an IO thread by genQr and read in the tap handler; stays null until generation
     * finishes.
     */
    var bitmap : Bitmap ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.dialog_share_result, null)
        initView(view)
        setCanceledOnTouchOutside(true)
        setContentView(view)
    }

    override fun dismiss() {
        super.dismiss()
        // Called after the dialog closes; the safe call skips it when no listener is set.
        OssShareManager.sharedismiss?.invoke()
    }

    private fun initView(root: View) {
        root.findViewById<TextView>(R.id.tv_share_code_title).text = LangKit.getString("share_code")
        val tvCode: TextView = root.findViewById(R.id.tv_code)
        val iv: ImageView = root.findViewById(R.id.iv_qr)

        genQr(iv)

        // Splits the code into groups of four joined by two spaces, e.g. "1234567890" becomes
        // "1234  5678  90"; a long press still copies the ungrouped code.
        tvCode.text = share.quick_code.chunked(4).joinToString("  ")
        tvCode.setOnLongClickListener {
            ClipboardUtils.copyText(share.quick_code)
            ToastUtils.showShort(LangKit.getString("share_copy_ok_tip"))
            true
        }
        iv.setOnClickListener {
            // A tap that comes before the background render has filled bitmap does nothing.
            if(bitmap != null){
                val bigqrDialog = BigqrDialog(context,bitmap!!)
                // Centered and sized to its content, the enlarged view goes in its own window over
                // the dialog.
                val bclLayoutParams: WindowManager.LayoutParams = WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSPARENT
                )
                bclLayoutParams.gravity = Gravity.CENTER

                windowManager.addView(bigqrDialog.binding.root,bclLayoutParams)

                // Removes the overlay when the touch point is outside the rectangle from
                // getGlobalVisibleRect; returning false leaves the event unconsumed.
                bigqrDialog.binding.root.setOnTouchListener { v, event ->
                    val rect = Rect()
                    bigqrDialog.binding.root.getGlobalVisibleRect(rect)
                    if (!rect.contains(event.x.toInt(), event.y.toInt())) {
                        windowManager.removeView(bigqrDialog.binding.root)
                    }
                    return@setOnTouchListener false
                }
            }

        }
    }

    private fun genQr(img: ImageView) {
        // Builds a 1200x1200 QR into the field for the enlarged view and returns a 300x300 one,
        // which onSuccess puts in the inline ImageView.
        ThreadUtils.executeByIo(object : ThreadUtils.SimpleTask<Bitmap>() {
            override fun doInBackground(): Bitmap {
                // Keep a large version for the enlarged view, show a small one inline
               bitmap =  QRCode.from(share.file_down_url).withSize(1200, 1200).bitmap()
                  return QRCode.from(share.file_down_url).withSize(300, 300).bitmap()
            }

            override fun onSuccess(result: Bitmap) {
                img.post { img.setImageBitmap(result) }
            }
        })
    }
}
