/*
 * A floating progress dialog that stays open when the user touches outside it and that worker
 * threads can drive. Each setter posts its view change to the main looper, so calls made from any
 * thread touch the views only on the UI thread, in the order they were posted. cShow resets the
 * title, the filename placeholder, the bar and the counter, then shows the dialog. Cancel runs
 * fCancel and then dismisses.
 */
package com.dorrivan.ufile.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.R
import com.dorrivan.ufile.databinding.ProgressDialogBinding

class ProgressBarDialog(ctx: Context) : Dialog(ctx, R.style.FloatingDialog) {
    private val bind =
        ProgressDialogBinding.inflate(LayoutInflater.from(context))
    /**
     * Bound to the main looper, so every posted action runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Read when the cancel button is clicked, so it can be assigned after construction.
     */
    var fCancel: (() -> Unit)? = null

    init {
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val lp = WindowManager.LayoutParams()
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.dimAmount = 0.8f
        window?.attributes = lp

        bind.btnCancel.setOnClickListener {
            val cancelFun = fCancel
            if (cancelFun != null) {
                cancelFun()
            }
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(false) // 在dialog外是否可以取消dialog
        setContentView(bind.root)
    }

    private fun runOnUiThread(action: () -> Unit) {
        handler.post {
            action()
        }
    }

    /**
     * This writes the same view as the status in setProgress, so whichever update was posted last
     * is the one shown.
     */
    fun updateTotal(total: String) {
        runOnUiThread {
            bind.tvProgress.text = total
        }
    }

    fun setProgress(prog: Int, status: String) {
        // The value is clamped on the caller's thread before posting, so -5 shows as 0 and 130
        // shows as 100.
        val progress = if (prog < 0) 0 else if (prog > 100) 100 else prog
        runOnUiThread {
            bind.progressBar.progress = progress
            bind.tvProgress.text = status
        }
    }

    fun setProgressFile(filename: String) {
        runOnUiThread {
            bind.tvFilename.text = filename
        }
    }

    fun cShow(operation: String) {
        runOnUiThread {
            bind.tvTaskTitle.text = operation
            bind.tvFilename.text = LangKit.getString("cshow_progress_status")
            bind.progressBar.progress = 1 // default zero draw progress
            bind.tvProgress.text = "0"
            this.show()
        }
    }
}
