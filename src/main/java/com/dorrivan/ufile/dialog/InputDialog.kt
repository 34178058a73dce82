/*
 * A centered floating dialog with a text box and OK and Cancel buttons. The caller sets fConfirm
 * and then calls cShow, which fills the title, the prefilled text, the hint and the button labels
 * before showing. OK hands the current text to fConfirm and closes the dialog; Cancel only closes
 * it. The window dimming and the transparent background are set once in init.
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
import com.dorrivan.ufile.databinding.DialogInputBinding

class InputDialog(context: Context) : Dialog(context, R.style.FloatingDialog) {
    /**
     * Inflated at construction, so initView can wire the button listeners from init before
     * onCreate attaches the root view.
     */
    private val binding: DialogInputBinding = DialogInputBinding.inflate(LayoutInflater.from(context))
    /**
     * Read at click time, so it can be set after construction; while it is null, OK only closes
     * the dialog.
     */
    var fConfirm: ((String) -> Unit)? = null

    init {
        this.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // A fresh LayoutParams replaces the window's attributes as a whole. Together with
        // FLAG_DIM_BEHIND, a dimAmount of 0.8 darkens the screen behind the dialog heavily.
        val lp = WindowManager.LayoutParams()
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.dimAmount = 0.8f
        this.window?.attributes = lp

        initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(true) // 在dialog外是否可以取消dialog
        setContentView(binding.root)
    }

    private fun initView() {
        binding.buttonOk.setOnClickListener {
            val inputBox = binding.inputBox.text.toString()
            fConfirm?.invoke(inputBox)
            dismiss()
        }
        binding.buttonCancel.setOnClickListener {
            dismiss()
        }
        setOnDismissListener {
            if (this.isShowing) {
                dismiss()
            }
        }
    }

    /**
     * Every field is overwritten on each call, so a reused dialog never shows the text of an
     * earlier use.
     */
    fun cShow(title: String, input: String, hint: String, confirm: String, cancel: String) {
        binding.apply {
            tvTitle.text = title
            tvTitle.isSelected = true
            inputBox.setText(input)
            inputBox.hint = hint
            buttonOk.text = confirm
            buttonOk.isSelected = true
            buttonCancel.text = cancel
            buttonCancel.isSelected = true
        }
        this.show()
    }
}
