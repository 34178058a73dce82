/*
 * Describes one APK update by its expected MD5, URL and version, and maps it to a file in the
 * app's external cache. The file name is the MD5 of url plus md5, with ".apk" added. isDownload,
 * checkMd5 and install all use that one path, so the download must be written to path() before
 * checkMd5 checks it on a new thread and install starts a silent or normal install.
 */
package com.dorrivan.lib.updater.net.model

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.dorrivan.lib.updater.SilentInstaller
import java.io.File

data class AppInfo(val md5: String, val url: String, val versionCode: String, val versionName: String) {
    val isDownload: Boolean
        get() = FileUtils.isFileExists(path())

    fun dir(): String {
        return PathUtils.getExternalAppCachePath()
    }

    fun path(): String {
        return dir() + File.separator + fileName()
    }

    fun fileName(): String {
        return EncryptUtils.encryptMD5ToString(url + md5) + ".apk"
    }

    /**
     * Runs on a new thread, so f is called off the caller's thread. A mismatched file is deleted
     * only after f(false) returns, and an exception before the callback means f is never called.
     */
    fun checkMd5(f: (Boolean) -> Unit) {
        //启动一个线程去校验md5;
        Thread {
            try {
                val path = path()
                if (!FileUtils.isFileExists(path)) {
                    LogUtils.a("文件不存在",path)
                    f(false)
                    return@Thread
                }
                var md5 = EncryptUtils.encryptMD5File2String(path)
                // The comparison ignores case, so an upper-case hex digest from the server still
                // matches a lower-case local one.
                var isEqual = md5.equals(this.md5, true)
                LogUtils.a("checkMd5", "server--${this.md5} local--$md5", isEqual)
                f(isEqual)
                if (!isEqual) {
                    FileUtils.delete(path)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.a("checkMd5-IO异常",e.localizedMessage)
            }
        }.start()
    }

    fun install() {
        val path = path()
        // A silent install is chosen only when the app is a system app and its package name lacks
        // the listed string; otherwise the standard installer is started.
        val isSystemApp =
            !AppUtils.getAppPackageName().contains("com.dazzle.umind") && AppUtils.isAppSystem()
        if (!FileUtils.isFileExists(path)) {
            return
        }
        if (isSystemApp)
            SilentInstaller.installPackage(path)
        else
            AppUtils.installApp(path)
    }
}
