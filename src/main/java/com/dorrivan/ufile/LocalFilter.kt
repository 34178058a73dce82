/*
 * Shows a filter bar whose icons set the shared Manager.filterType, then runs the Manager.doFilter
 * callback so the registered listing can filter again. The binding is inflated lazily, and the
 * init block's first access creates it. The view registers itself as the one click listener for
 * all thirteen icons. The close icon exits the app, and the split icon sends an intent to a
 * split-screen service instead of changing the filter.
 */
package com.dorrivan.ufile

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.blankj.utilcode.util.AppUtils
import com.dorrivan.ufile.databinding.FilterBarBinding
import com.dorrivan.ufile.tab.FilterType

class LocalFilter(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs),
    View.OnClickListener {
    /**
     * Inflates with attachToParent true, so the bar's views become children of this FrameLayout.
     */
    val bind: FilterBarBinding by lazy {
        FilterBarBinding.inflate(LayoutInflater.from(context), this, true)
    }

    private val mAll: ImageView
    private val mPdf: ImageView
    private val mPpt: ImageView
    private val mWord: ImageView
    private val mExcel: ImageView
    private val mVideo: ImageView
    private val mAudio: ImageView
    private val mPhoto: ImageView
    private val mApk: ImageView
    private val mrar:ImageView
    private val mClose:ImageView
    private val mWriting: ImageView
    private val mSplite:ImageView

    init {
        mAll = bind.all
        mPdf= bind.pdf
        mPpt = bind.ppt
        mWord = bind.word
        mExcel = bind.excel
        mVideo = bind.video
        mAudio = bind.audio
        mPhoto = bind.photo
        mApk = bind.apk
        mrar=bind.rar
        mWriting=bind.writing
        mSplite=bind.split
        mClose=bind.close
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
        mSplite.setOnClickListener(this)
        mClose.setOnClickListener(this)
    }


    /**
     * Matches the clicked view by identity; a click from a view not listed here changes nothing
     * but still reaches doFilter below.
     */
    override fun onClick(v: View?) {
        when (v) {
            mAll -> Manager.filterType = FilterType.ALL
            mPdf -> Manager.filterType = FilterType.PDF
            mPpt -> Manager.filterType = FilterType.PPT
            mWord -> Manager.filterType = FilterType.WORD
            mExcel -> Manager.filterType = FilterType.EXCEL
            mVideo -> Manager.filterType = FilterType.VIDEO
            mAudio -> Manager.filterType = FilterType.AUDIO
            mPhoto -> Manager.filterType = FilterType.PHOTO
            mApk -> Manager.filterType = FilterType.APK
            mrar -> Manager.filterType = FilterType.RAR
            mWriting -> Manager.filterType = FilterType.WRITING
            mClose -> AppUtils.exitApp()
            // Sends an intent with an explicit action and package to startService and leaves
            // filterType unchanged.
            mSplite -> {
                try {
                    val intent = Intent()
                    intent.setAction("com.dazzle.system.splitscreen.action.MAIN")
                    intent.setPackage("com.dazzle.system.splitscreen")
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    context.startService(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }

            }

        }
        // Runs after every branch, close and split included, and does nothing while no handler is
        // registered.
        Manager.doFilter?.invoke()
    }
}
