/*
 * Runs the updater the way a caller does: a static ProxyAct launcher queues an intent, proxy()
 * builds that intent into the activity, and the test drives its dialogs. setUp mounts storage,
 * re-initialises Blankj's utilities, gives the package versionName "1.0" and installs DmsStandIn
 * on the started server. update() serves the APK under a name made unique with nanoTime and builds
 * AppInfo with the given md5, "2" and "2.0". One test checks that a matching download ends in an
 * install intent and a finishing activity. The other checks that an md5 mismatch deletes the file,
 * leaves the progress dialog at 100% and starts nothing.
 */
package com.dorrivan.ufile.updater

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.lib.updater.ProxyAct
import com.dorrivan.lib.updater.R
import com.dorrivan.lib.updater.UpdaterKit
import com.dorrivan.lib.updater.net.model.AppInfo
import com.dorrivan.standin.DmsStandIn
import com.dorrivan.standin.StandInServer
import com.dorrivan.ufile.testing.TestHost
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import kotlin.random.Random

/** The updater as a caller starts it: ProxyAct's launchers, then its dialogs. */
@RunWith(RobolectricTestRunner::class)
class UpdaterTest {
    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestHost.mountInternalStorage()
        // Blankj's utilities keep the application of an earlier test in the shared sandbox.
        Utils.init(app)
        // The info dialog shows this as the current version.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0"
        StandInServer.start()
        DmsStandIn.install()
    }

    private fun update(apk: ByteArray, md5: String) =
        AppInfo(md5, DmsStandIn.serve("ufile-${System.nanoTime()}.apk", apk), "2", "2.0")

    /** Starts the ProxyAct the launcher asked for. */
    private fun proxy(): ProxyAct =
        Robolectric.buildActivity(ProxyAct::class.java, shadowOf(app).nextStartedActivity).setup().get()

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun infoThenDownloadVerifiesAndInstalls() {
        // 50,000 random bytes; their md5 as a hex string is what the download is checked against.
        val apk = Random.nextBytes(50_000)
        val info = update(apk, EncryptUtils.encryptMD5ToString(apk))
        // The launcher only queues the ProxyAct intent; proxy() builds it.
        ProxyAct.showAppInfo(info, false, false)
        val act = proxy()
        val infoView = ShadowDialog.getLatestDialog().window!!.decorView
        assertEquals("1.0", text(infoView, R.id.tv_version_curr))
        assertEquals("2.0", text(infoView, R.id.tv_version_new))
        infoView.findViewById<View>(R.id.tv_ok).performClick()
        // tv_ok starts the download. The test waits for a dialog holding tv_version_name, then
        // checks that a progress dialog was shown and that the file at info.path() matches.
        assertTrue(TestHost.idleUntil { ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_version_name) != null })
        assertTrue(ShadowDialog.getShownDialogs().any { it.findViewById<View>(R.id.progress_bar) != null })
        assertArrayEquals(apk, File(info.path()).readBytes())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok).performClick()
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(TestHost.idleUntil { act.isFinishing })
    }

    @Test
    fun wrongMd5DeletesTheDownloadAndInstallsNothing() {
        // Thirty-two zeros are a well-formed md5 that the random bytes will not match.
        val info = update(Random.nextBytes(20_000), "0".repeat(32))
        ProxyAct.showProgress(info, false)
        proxy()
        val progress = ShadowDialog.getLatestDialog()
        // Waits until the download task for this URL is gone and its file has been deleted.
        assertTrue(TestHost.idleUntil { info.url !in UpdaterKit.task && !File(info.path()).exists() })
        // Always idles the full 300 ms so a late dialog or install intent would show up in the
        // checks below.
        TestHost.idleUntil(300) { false }
        assertEquals("100%", text(progress.window!!.decorView, R.id.tv_progress))
        // No dialog replaced the progress one after the failed check.
        assertSame(progress, ShadowDialog.getLatestDialog())
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
