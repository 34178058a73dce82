/*
 * Installs an APK without user interaction through a PackageInstaller session: the file is
 * streamed into the session, synced, and committed with a broadcast PendingIntent aimed at
 * SilentInstallReceiver, which receives the result. If session setup or commit throws an
 * Exception, it falls back to the utility library's regular install.
 */
package com.dorrivan.lib.updater

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageInstaller
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import java.io.File
import java.io.IOException

object SilentInstaller {
    private val mPackageInstaller: PackageInstaller =
        Utils.getApp().packageManager.packageInstaller

    fun installPackage(apkFilePath: String) {
        val apkFile = File(apkFilePath)
        // A missing file returns without any install attempt or fallback.
        if (!apkFile.exists()) return
        try {
            val params = PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL
            )
            val sessionId = mPackageInstaller.createSession(params)
            val session = mPackageInstaller.openSession(sessionId)
            try {
                // Writes under the name package from offset 0 with length -1, meaning the size is
                // not known in advance, copying in 64 KiB chunks.
                session.openWrite("package", 0, -1).use { outputStream ->
                    apkFile.inputStream().use { inputStream ->
                        val buffer = ByteArray(65536)
                        var bytesRead: Int
                        while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                            outputStream.write(buffer, 0, bytesRead)
                        }
                        session.fsync(outputStream)
                    }
                }
            } catch (e: IOException) {
                // An IOException while copying closes the session and returns, so this path skips
                // the fallback install; any other throwable is rethrown after closing, and if it
                // is an Exception it then reaches the outer fallback.
                e.printStackTrace()
                session.close()
                return
            } catch (e: Throwable) {
                session.close()
                throw e
            }
            session.close()
            val intent = Intent(Utils.getApp(), SilentInstallReceiver::class.java)
            val pendingIntent = PendingIntent.getBroadcast(
                Utils.getApp(),
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
            session.commit(pendingIntent.intentSender)
        } catch (e: Exception) {
            e.printStackTrace()
            // 静默安装失败后，使用常规安装方式
            AppUtils.installApp(apkFilePath)
        }
    }
}
