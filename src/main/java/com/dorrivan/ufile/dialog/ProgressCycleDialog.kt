/*
 * A small spinner dialog with a label that closes on a tap on its content, on a tap outside it, or
 * on back. The binding is created in onCreate, so setText only works once the dialog has been
 * created; before that, the lateinit access throws. onStart sizes the window on every start.
 */
package com.dorrivan.ufile.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import com.dorrivan.ufile.databinding.DialogProgressBinding

class ProgressCycleDialog(context: Context) : Dialog(context) {
    private lateinit var binding: DialogProgressBinding

    override fun onStart() {
        super.onStart()
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lp = window?.attributes
        // These sizes are raw pixels, so the physical size of the dialog varies with screen
        // density.
        lp?.width = 300
        lp?.height = 330
        // When the window has no attributes, the method returns without reassigning them.
        window?.attributes = lp ?: return
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogProgressBinding
            .inflate(LayoutInflater.from(context), null, false)
        // This must come before setContentView for the request to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding.root)
        binding.root.setOnClickListener { dismiss() }
        binding.progressBar.setOnClickListener { dismiss() }
        binding.text.setOnClickListener { dismiss() }
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    fun setText(text: String) {
        binding.text.text = text
    }
}
