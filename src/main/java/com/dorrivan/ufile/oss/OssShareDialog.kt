/*
 * Shows a pre-share dialog for one file path. It fills in localized labels, formats the file's
 * name and size into their label templates, and lets the user pick a 3- or 7-day lifetime. The
 * share button hands the path and lifetime to OssShareManager.createShare. The lifetime is a local
 * variable captured by both the radio listener and the click listener, so the button reads
 * whatever was last checked. It then shows an overlay progress dialog held in
 * Manager.progressDialog, which the manager later dismisses on failure or result.
 */
package com.dorrivan.ufile.oss

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import android.view.WindowManager
import android.widget.RadioGroup
import android.widget.RadioButton
import android.widget.TextView
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.Manager
import com.dorrivan.ufile.R
import com.dorrivan.ufile.dialog.ProgressCycleDialog
import java.io.File
import java.util.concurrent.TimeUnit

class OssShareDialog(val path: String, ctx: Activity, theme: Int) : Dialog(ctx, theme) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val v = layoutInflater.inflate(R.layout.dialog_share_pre, null)
        initView(v)
        setContentView(v)
    }

    @SuppressLint("SetTextI18n")
    private fun initView(v: View) {
        v.findViewById<TextView>(R.id.tv_share_title)?.text = LangKit.getString("share_file_share")
        v.findViewById<TextView>(R.id.tv_file_name)?.text = LangKit.getString("share_file_name")
        v.findViewById<TextView>(R.id.tv_file_size)?.text = LangKit.getString("share_file_size")
        v.findViewById<TextView>(R.id.tv_limit)?.text = LangKit.getString("share_limit")
        v.findViewById<RadioButton>(R.id.rb_3)?.text = LangKit.getString("share_3_days")
        v.findViewById<RadioButton>(R.id.rb_7)?.text = LangKit.getString("share_7_days")
        v.findViewById<TextView>(R.id.bt_share)?.text = LangKit.getString("share")

        val rg = v.findViewById<RadioGroup>(R.id.rg_share_time)
        val tvName = v.findViewById<TextView>(R.id.tv_file_name)
        val tvSize = v.findViewById<TextView>(R.id.tv_file_size)
        val close = v.findViewById<View>(R.id.close)

        // The default lifetime is 3 days in seconds (259200), used if the user never touches the
        // radio group.
        var cur = TimeUnit.DAYS.toSeconds(3)

        // The label text set above acts as a format template whose placeholder receives the file
        // name, so the label must be filled before this line.
        tvName.text = tvName.text.toString().format(FileUtils.getFileName(path))
        // The byte length is turned into readable text by Formatter, for example 1536 bytes shows
        // as about 1.5 kB.
        tvSize.text = tvSize.text.toString().format(Formatter.formatFileSize(v.context, File(path).length()))

        // Any checked id other than rb_3 or rb_7 falls back to 7 days (604800 s).
        rg.setOnCheckedChangeListener { _, checkedId ->
            cur = when (checkedId) {
                R.id.rb_3 -> TimeUnit.DAYS.toSeconds(3)
                R.id.rb_7 -> TimeUnit.DAYS.toSeconds(7)
                else -> TimeUnit.DAYS.toSeconds(7)
            }
        }

        v.findViewById<TextView>(R.id.bt_share).setOnClickListener {
            OssShareManager.createShare(path, cur)
            // If a progress dialog is already visible, it is reused and only this dialog closes;
            // the share has already been started above.
            Manager.progressDialog?.isShowing?.let {
                if (it) {
                    dismiss()
                    return@setOnClickListener
                }
            }
            // The dialog is built on the application context, so it is given the overlay window
            // type to show outside an activity.
            Manager.progressDialog = ProgressCycleDialog(Utils.getApp()).apply {
                window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                show()
            }
            Manager.progressDialog?.setText(LangKit.getString("Sharing"))
            dismiss()
        }

        close.setOnClickListener { dismiss() }
    }
}
