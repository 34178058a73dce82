/*
 * A dialog with a title, a message and OK and Cancel buttons, centered over a dimmed background.
 * The binding is inflated when the object is built, and init sets up the window and button
 * listeners, while onCreate attaches the view. Callers set fConfirm and, if they need one, a
 * dismiss task, then call cShow. cShow fills in the texts and shows the dialog. The overridden
 * dismiss runs the dismiss task after every close, so it also runs after the confirm action.
 */
package com.dorrivan.ufile.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import com.dorrivan.ufile.R
import com.dorrivan.ufile.databinding.DialogConfirmBinding

class ConfirmDialog(
    context: Context
) : Dialog(context, R.style.FloatingDialog) {

    val binding: DialogConfirmBinding = DialogConfirmBinding.inflate(LayoutInflater.from(context))

    /**
     * Runs only on OK, and before the dialog closes; it is skipped on Cancel or on an outside
     * touch.
     */
    var fConfirm: (() -> Unit)? = null
    private var dismissAction:(() ->Unit)? =null
    init {
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params = WindowManager.LayoutParams()
        params.gravity = Gravity.CENTER
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Dims the content behind the dialog to 0.8, which needs FLAG_DIM_BEHIND as added above.
        params.dimAmount = 0.8f
        window?.setAttributes(params)
        initListener()
    }

    /**
     * Replaces any earlier task, since only one dismiss action is kept.
     */
    fun setDismissTask(action:()->Unit){
        dismissAction=action
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(true)
        setContentView(binding.root)
    }

    private fun initListener() {
        binding.apply {
            buttonCancel.setOnClickListener {
                dismiss()
            }
            buttonOk.setOnClickListener {
                fConfirm?.invoke()
                dismiss()
            }

            setOnDismissListener {
                if (this@ConfirmDialog.isShowing){
                    this@ConfirmDialog.dismiss()
                }
            }
        }
    }

    /**
     * The texts must be set here on every call, because the layout is inflated once and reused for
     * each show.
     */
    fun cShow(title: String, message: String, confirm: String, cancel: String) {
        binding.apply {
            tvTitle.text = title
            tvTitle.isSelected = true
            binding.message.text = message
            binding.message.isSelected = true
            buttonOk.text = confirm
            buttonOk.isSelected = true
            buttonCancel.text = cancel
            buttonCancel.isSelected = true
        }
        this.show()
    }

    /**
     * super.dismiss runs first, so the dialog is already closing when dismissAction is called.
     */
    override fun dismiss() {
        super.dismiss()
        dismissAction?.invoke()
    }
}
