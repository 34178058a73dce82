/*
 * Routes update screens through a transparent activity: the companion functions store the AppInfo
 * and flags in static fields and start the activity carrying only a type string. onResume then
 * reads that string and hands the stored data to the matching UpdaterKit screen, finishing the
 * activity when that screen calls back. The fields must be set before the activity starts, and
 * they keep their last values between calls.
 */
package com.dorrivan.lib.updater

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.lib.updater.net.model.AppInfo

class ProxyAct : AppCompatActivity() {

    companion object {

        var mInfo: AppInfo? = null

        var mSkipProgress = false

        var mSkipInstallTip = false

        /**
         * 执行安装
         */
        fun showStartInstall(info: AppInfo) {
            mInfo = info
            val intent = Intent(Utils.getApp(), ProxyAct::class.java)
            intent.putExtra("type", "install")
            ActivityUtils.startActivity(intent)
        }

        /**
         * 执行打开应用信息
         */
        fun showAppInfo(info: AppInfo, skipProgress: Boolean, skipInstallTip: Boolean) {
            mInfo = info
            mSkipProgress = skipProgress
            mSkipInstallTip = skipInstallTip
            val intent = Intent(Utils.getApp(), ProxyAct::class.java)
            intent.putExtra("type", "info")
            ActivityUtils.startActivity(intent)
        }

        /**
         * 显示下载进度
         */
        fun showProgress(info: AppInfo, skipInstallTip: Boolean) {
            mInfo = info
            mSkipInstallTip = skipInstallTip
            val intent = Intent(Utils.getApp(), ProxyAct::class.java)
            intent.putExtra("type", "progress")
            ActivityUtils.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A transparent window background means the activity draws no backdrop of its own.
        window.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun onResume() {
        super.onResume()
        // Dispatch runs on every resume, not only on creation; a null mInfo finishes at once, and
        // a type string other than the four listed matches no branch.
        val type = intent.getStringExtra("type") ?: ""
        LogUtils.a("type", type)
        when (type) {
            "install" -> mInfo?.let { it ->
                UpdaterKit.showStartInstall(it) {
                    finish()
                }
            } ?: finish()

            "info" -> mInfo?.let { it ->
                UpdaterKit.showAppInfo(it, mSkipProgress, mSkipInstallTip) {
                    finish()
                }
            } ?: finish()

            "progress" -> mInfo?.let { it ->
                UpdaterKit.showStartProgress(it, mSkipInstallTip) {
                    finish()
                }
            } ?: finish()

            "" -> {
                finish()
            }
        }
    }
}
