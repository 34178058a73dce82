/*
 * Runs an update prompt on the top activity in up to three dialogs built by dialog(): version
 * info, then download progress, then an install prompt. Moving forward goes through next(), which
 * closes a dialog without firing its dismiss listener. So onEnd runs when the dialog holding it at
 * that moment is dismissed, or right away when no activity is on top. Each public entry posts its
 * work to the UI thread.
 */
package com.dorrivan.lib.updater

import android.app.Dialog
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ThreadUtils
import com.dorrivan.lib.updater.net.model.AppInfo

/**
 * 更新弹窗：应用信息 → 下载进度 → 安装提示。Dialogs open on the top activity; onEnd runs once the
 * flow ends there.
 */
object UpdaterKit {
    /** Urls being downloaded. */
    val task = mutableSetOf<String>()

    /**
     * Builds a dialog without showing it; its tv_cancel, and any dismiss, run onEnd. The layout
     * must contain tv_cancel, or this throws.
     */
    private fun dialog(layout: Int, onEnd: () -> Unit): Dialog? {
        val act = ActivityUtils.getTopActivity()
        // With no host activity the flow ends at once, and callers return on null.
        if (act == null) {
            onEnd()
            return null
        }
        return Dialog(act, R.style.UpdaterDialog).apply {
            setContentView(layout)
            setCanceledOnTouchOutside(false)
            setOnDismissListener { onEnd() }
            findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        }
    }

    /** Closes d without ending the flow, which goes on in the next dialog. */
    private fun Dialog.next() {
        // The listener is cleared first; swapping these two lines would run onEnd on this step.
        setOnDismissListener(null)
        dismiss()
    }

    fun showStartInstall(info: AppInfo, onEnd: () -> Unit = {}) = ThreadUtils.runOnUiThread {
        val d = dialog(R.layout.dialog_app_install, onEnd) ?: return@runOnUiThread
        d.findViewById<TextView>(R.id.tv_version_name).text = info.versionName
        d.findViewById<View>(R.id.tv_ok).setOnClickListener {
            // dismiss after install fires onEnd and closes the flow.
            info.install()
            d.dismiss()
        }
        d.show()
    }

    fun showAppInfo(info: AppInfo, skipProgress: Boolean, skipInstallTip: Boolean, onEnd: () -> Unit = {}) =
        ThreadUtils.runOnUiThread {
            val d = dialog(R.layout.dialog_app_info, onEnd) ?: return@runOnUiThread
            d.findViewById<TextView>(R.id.tv_name).text = AppUtils.getAppName()
            d.findViewById<TextView>(R.id.tv_version_curr).text = AppUtils.getAppVersionName()
            d.findViewById<TextView>(R.id.tv_version_new).text = info.versionName
            d.findViewById<View>(R.id.tv_ok).setOnClickListener {
                // Here the info dialog's dismiss runs onEnd at once; the later showStartInstall
                // gets the default empty onEnd.
                if (skipProgress) {
                    // Downloads in the background; the install tip (or the install) follows.
                    AppDownloader.start(info, object : DownloadCall {
                        override fun onDownloadComplete(path: String) {
                            if (skipInstallTip) info.install() else showStartInstall(info)
                        }

                        override fun onDownloadProgress(p: Float) {}
                    })
                    d.dismiss()
                } else {
                    // onEnd passes to the progress dialog instead of running now.
                    d.next()
                    showStartProgress(info, skipInstallTip, onEnd)
                }
            }
            d.show()
        }

    fun showStartProgress(info: AppInfo, skipInstallTip: Boolean, onEnd: () -> Unit) = ThreadUtils.runOnUiThread {
        val d = dialog(R.layout.dialog_app_download, onEnd) ?: return@runOnUiThread
        val pb = d.findViewById<ProgressBar>(R.id.progress_bar)
        val tv = d.findViewById<TextView>(R.id.tv_progress)
        // Progress p is scaled by 100, so p = 0.37 shows 37 on the bar and 37% in text.
        pb.max = 100
        d.show()
        AppDownloader.start(info, object : DownloadCall {
            override fun onDownloadComplete(path: String) = ThreadUtils.runOnUiThread {
                // If the user dismissed the dialog during the download, completion installs
                // nothing and shows no prompt.
                if (!d.isShowing) return@runOnUiThread
                if (skipInstallTip) {
                    info.install()
                    d.dismiss()
                } else {
                    d.next()
                    showStartInstall(info, onEnd)
                }
            }

            // Both callbacks touch views, so each is posted to the UI thread.
            override fun onDownloadProgress(p: Float) = ThreadUtils.runOnUiThread {
                pb.progress = (p * 100).toInt()
                tv.text = "${(p * 100).toInt()}%"
            }
        })
    }
}
