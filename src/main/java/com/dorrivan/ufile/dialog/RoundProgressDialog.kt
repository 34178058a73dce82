/*
 * A circular loading dialog with a label. The binding is inflated at construction, so setText
 * works before the dialog is shown and returns the dialog for chaining, as in
 * RoundProgressDialog(ctx).setText(msg).show(). onStart makes the window background transparent
 * and sizes the window through getDp each time it starts.
 */
package com.dorrivan.ufile.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import com.dorrivan.ufile.getDp
import com.dorrivan.ufile.databinding.DialogBaseProgressBinding

// 圆形进度条对话框
class RoundProgressDialog(context: Context) : Dialog(context) {
    /**
     * Created eagerly, unlike ProgressCycleDialog, so the label can be set before onCreate.
     */
    private val binding = DialogBaseProgressBinding
        .inflate(LayoutInflater.from(context), null, false)

    override fun onStart() {
        super.onStart()
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lp = window?.attributes
        lp?.width = 100.getDp()
        lp?.height = 110.getDp()
        // When the window has no attributes, the method returns without reassigning them.
        window?.attributes = lp ?: return
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    fun setText(text: String): RoundProgressDialog {
        binding.text.text = text
        return this
    }
}
