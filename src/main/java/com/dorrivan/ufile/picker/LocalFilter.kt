/*
 * Shows a bar of file-type filter buttons, plus close and split-screen buttons, inflated into this
 * FrameLayout. Every button sends its clicks to the one onClick. A type button writes its
 * FilterType into the shared PickerManager.filterType. After each click, whatever it was,
 * PickerManager.doFilter is invoked, so the tab that last bound that callback re-applies the
 * filter.
 */
package com.dorrivan.ufile.picker

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.blankj.utilcode.util.AppUtils
import com.dorrivan.ufile.databinding.FilterBarPickerBinding
import com.dorrivan.ufile.tab.FilterType

class LocalFilter(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), View.OnClickListener {
    /**
     * Inflates with attachToParent true, so the layout becomes this view's child. The property
     * initializers below read it during construction, so inflation happens as the view is built.
     */
    private val bind:FilterBarPickerBinding by lazy {
        FilterBarPickerBinding.inflate(LayoutInflater.from(context), this, true)
    }
    private val mAll = bind.all
    private val mPdf = bind.pdf
    private val mPpt = bind.ppt
    private val mWord = bind.word
    private val mExcel = bind.excel

    private val mVideo = bind.video
    private val mAudio = bind.audio
    private val mPhoto = bind.photo
    private val mApk = bind.apk
    private val mrar = bind.rar
    private val mWriting = bind.writing
    private val mClose = bind.close
    private val mSplite = bind.split

    init {
        mAll.setOnClickListener(this)
        mPdf.setOnClickListener(this)
        mPpt.setOnClickListener(this)
        mWord.setOnClickListener(this)
        mExcel.setOnClickListener(this)
        mVideo.setOnClickListener(this)
        mAudio.setOnClickListener(this)
        mPhoto.setOnClickListener(this)
        mApk.setOnClickListener(this)
        mrar.setOnClickListener(this)
        mWriting.setOnClickListener(this)
        mClose.setOnClickListener(this)
        mSplite.setOnClickListener(this)
    }


    /**
     * Matches the clicked view by equality against each stored child. A null or unknown view
     * matches no branch and only reaches the doFilter call at the end.
     */
    override fun onClick(v: View?) {
        if (v == mAll) {
            //显示所有文件
            PickerManager.filterType = FilterType.ALL
        } else if (v == mPdf) {
            PickerManager.filterType = FilterType.PDF
        } else if (v == mPpt) {
            PickerManager.filterType = FilterType.PPT
        } else if (v == mWord) {
            PickerManager.filterType = FilterType.WORD
        } else if (v == mExcel) {
            PickerManager.filterType = FilterType.EXCEL
        } else if (v == mVideo) {
            PickerManager.filterType = FilterType.VIDEO
        } else if (v == mAudio) {
            PickerManager.filterType = FilterType.AUDIO
        } else if (v == mPhoto) {
            PickerManager.filterType = FilterType.PHOTO
        } else if (v == mApk) {
            PickerManager.filterType = FilterType.APK
        } else if (v == mrar) {
            PickerManager.filterType = FilterType.RAR
        } else if (v == mWriting) {
            PickerManager.filterType = FilterType.WRITING
        } else if (v == mClose) {
            // Ends the whole app, yet the doFilter call below still runs on this path.
            AppUtils.exitApp()
        } else if (v == mSplite) {
            try {
                // Builds an intent with an explicit package and action and starts it as a service
                // rather than an activity.
                val intent = Intent()
                intent.setAction("com.dazzle.system.splitscreen.action.MAIN")
                intent.setPackage("com.dazzle.system.splitscreen")
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                context.startService(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
        // The safe call makes this a no-op until some tab has assigned doFilter. It runs after
        // every branch, so filtering is re-applied even after a close or split click.
        PickerManager.doFilter?.invoke()
    }
}
