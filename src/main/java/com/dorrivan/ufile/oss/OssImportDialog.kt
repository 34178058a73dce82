/*
 * Shows the quick-share code for importing files as a QR image, a short URL and a code, inside a
 * floating dialog. The MqttKit callbacks are set in initView before onCreate sends the code
 * request, so the reply reaches this dialog's handlers. On a reply the views are filled and
 * updateQr draws the QR off the main thread at two sizes. The small image goes into the image
 * view, and the 1200 px copy stays in bitmap. Tapping the image shows that copy as a separate
 * overlay window through the WindowManager.
 */
package com.dorrivan.ufile.oss

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.R
import com.dorrivan.ufile.databinding.DialogShareImportBinding
import com.dorrivan.ufile.dialog.BigqrDialog
import com.dorrivan.ufile.utils.MqttKit
import net.glxn.qrgen.android.QRCode
import okhttp3.HttpUrl.Companion.toHttpUrl

class OssImportDialog(context: Context) : Dialog(context, R.style.FloatingDialog) {
    /**
     * This is the application's window manager, not the dialog's, so the enlarged QR is added as
     * its own top-level window.
     */
    private val windowManager: WindowManager =
        Utils.getApp().getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val binding = DialogShareImportBinding.inflate(LayoutInflater.from(context))
    /**
     * This is written from the IO thread in updateQr and stays null until the first code arrives,
     * so taps before that do nothing.
     */
    var bitmap: Bitmap? = null

    init {
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // A fully transparent background lets the layout's own shape show, with the rest of the
        // screen dimmed at 0.8.
        window?.setBackgroundDrawable(ColorDrawable(0))
        val params = WindowManager.LayoutParams()
        params.gravity = Gravity.CENTER
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.dimAmount = 0.8f
        window?.attributes = params
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(true)
        initView()
        // The binding was inflated in the constructor, so initView can fill views before they
        // become the content.
        setContentView(binding.root)
        // 查询二维码信息
        MqttKit.sendRequestQuickCode()
    }

    override fun dismiss() = super.dismiss()

    /**
     * 初始化页面
     */
    private fun initView() {
        binding.tvNetErr.text = LangKit.getString("share_check_net_tip")
        binding.ivQr.setOnClickListener {
            bitmap?.let {
                val dialog = BigqrDialog(context, it)
                var params = WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT
                )
                params.gravity = Gravity.CENTER
                // Adding a TYPE_APPLICATION_OVERLAY window on Android requires the
                // draw-over-other-apps permission.
                windowManager.addView(dialog.binding.root, params)
                dialog.binding.root.setOnTouchListener { view, motionEvent ->
                    var rect = Rect()
                    dialog.binding.root.getGlobalVisibleRect(rect)
                    // The event coordinates are relative to the overlay view, but they are
                    // compared with its global visible rectangle. A touch outside that rectangle
                    // removes the overlay, and returning false leaves the event unconsumed.
                    if (!rect.contains(motionEvent.x.toInt(), motionEvent.y.toInt())) {
                        windowManager.removeView(dialog.binding.root)
                    }
                    false
                }
            }
        }
        //更新二维码
        MqttKit.onCodeConnect = { quickUrl, code ->
            binding.root.post {
                var url = quickUrl.toHttpUrl()
                binding.tvUrl.text = "${url.scheme}://${url.host}"
                updateQr(quickUrl)
                binding.tvCode.text = code
                binding.tvNetErr.visibility = View.GONE
            }
        }
        // Unlike the success callback, this sets visibility directly without posting to the view.
        MqttKit.onCodeConnectError = {
            binding.tvNetErr.visibility = View.VISIBLE
        }
        // The connection flag is read once at setup, so the tip shows at once when offline and is
        // hidden again only by a successful code callback.
        if (!MqttKit.IsConnect) {
            binding.tvNetErr.visibility = View.VISIBLE
        }
    }

    /**
     * 更新二维码
     */
    private fun updateQr(url: String) {
        ThreadUtils.executeByIo(object : ThreadUtils.SimpleTask<Bitmap>() {
            val size = ConvertUtils.dp2px(225f)
            override fun doInBackground(): Bitmap? {
                // An empty URL yields no bitmap, so onSuccess returns early and the previous QR
                // stays on screen.
                if (url.isEmpty()) {
                    return null
                }
                // The 1200×1200 copy is stored for the enlarged view, and the 225 dp version
                // converted to pixels is returned for the inline image.
                bitmap = QRCode.from(url).withSize(1200, 1200).bitmap()
                return QRCode.from(url).withSize(size, size).bitmap()
            }

            override fun onSuccess(result: Bitmap?) {
                if (result == null) {
                    return
                }
                binding.ivQr.post {
                    binding.ivQr.setImageBitmap(result)
                }
                binding.ivQr.setBackgroundResource(R.drawable.ic_qr_bg)

            }
        })

    }
}
