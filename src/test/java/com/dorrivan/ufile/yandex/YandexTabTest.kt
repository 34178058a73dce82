/*
 * Tests MainAct's Yandex Disk tab against YandexStandIn. Each test seeds entries with put() before
 * openTab(), signs in, and checks both the rows on screen and the entries left on the server side.
 * openTab waits for the "Yandex Disk" card entry, clicks it, and waits for the YandexTab fragment
 * with that tag to be visible. listed() reads item_text from each laid-out row in screen order, so
 * tests compare exact sequences. The last test starts YandeAct with an OAuth redirect and checks
 * that it hands the code to MainAct.
 */
package com.dorrivan.ufile.yandex

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.standin.StandInServer
import com.dorrivan.standin.YandexStandIn
import com.dorrivan.ufile.MainAct
import com.dorrivan.ufile.R
import com.dorrivan.ufile.YandeAct
import com.dorrivan.ufile.dialog.CloudImportDialog
import com.dorrivan.ufile.dialog.ConfirmDialog
import com.dorrivan.ufile.tab.YandexTab
import com.dorrivan.ufile.testing.TestHost
import com.dorrivan.ufile.testing.TestHost.click
import com.dorrivan.ufile.testing.TestHost.find
import com.dorrivan.ufile.utils.CloudManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

/** The Yandex Disk card: sign in and out, browse, upload, download, delete, details; and the OAuth redirect. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class YandexTabTest {
    private lateinit var storage: File
    /**
     * act and tab are set only by openTab, so a test must call it before using either.
     */
    private lateinit var act: MainAct
    private lateinit var tab: YandexTab

    @Before
    fun setUp() {
        StandInServer.start()
        YandexStandIn.install()
        storage = TestHost.mountInternalStorage()
    }

    private fun openTab() {
        act = Robolectric.buildActivity(MainAct::class.java).setup().get()
        // The wait's result is ignored; the !! on the next line fails the test if the entry never
        // appeared.
        TestHost.idleUntil { find(act.bind.layoutCardDevice, "Yandex Disk") != null }
        // click walks up to the nearest clickable ancestor, since the found TextView itself need
        // not be clickable.
        click(find(act.bind.layoutCardDevice, "Yandex Disk")!!)
        assertTrue(TestHost.idleUntil { (act.supportFragmentManager.findFragmentByTag("Yandex Disk") as? YandexTab)?.isVisible == true })
        tab = act.supportFragmentManager.findFragmentByTag("Yandex Disk") as YandexTab
    }

    /**
     * Throws if any row lacks item_text.
     */
    private fun listed() = tab.bind.listFile.children.map { it.findViewById<TextView>(R.id.item_text).text.toString() }.toList()

    private fun row(name: String) = tab.bind.listFile.children.first { it.findViewById<TextView>(R.id.item_text).text == name }

    private fun toast() = ShadowToast.getLatestToast()?.view?.let { TestHost.texts(it).firstOrNull() }

    /**
     * Waits up to 20 s. On success it compares the text with itself; otherwise it compares against
     * the actual latest toast, so the failure shows what appeared.
     */
    private fun awaitToast(text: String) = assertEquals(text, if (TestHost.idleUntil(20_000) { toast() == text }) text else toast())

    private fun confirm() {
        // Waits for a ConfirmDialog to be showing before pressing OK.
        assertTrue(TestHost.idleUntil { (ShadowDialog.getLatestDialog() as? ConfirmDialog)?.isShowing == true })
        (ShadowDialog.getLatestDialog() as ConfirmDialog).binding.buttonOk.performClick()
    }

    private fun signIn(vararg shown: String) {
        tab.bind.login.performClick()
        // Sign-in is complete only when the rows equal shown exactly, in that order, and the
        // username is YandexStandIn.LOGIN.
        assertTrue(TestHost.idleUntil { listed() == shown.toList() && tab.bind.username.text.toString() == YandexStandIn.LOGIN })
    }

    @Test
    fun signInShowsLoginAndAvatarAndSignOutClearsTheTab() {
        YandexStandIn.put("disk:/notes.txt", "hello".toByteArray())
        openTab()
        signIn("notes.txt")
        // The avatar address is filled after sign-in, so the test waits for it.
        assertTrue(TestHost.idleUntil { CloudManager.yandexProfilePhoto.isNotEmpty() })

        tab.bind.logout.performClick()
        assertTrue(TestHost.idleUntil { listed().isEmpty() && tab.bind.username.text.isEmpty() })
        // Sign-out leaves the token and login flag as empty strings, not null.
        assertEquals("", CloudManager.yandexToken)
        assertEquals("", CloudManager.yandexIsLogin)
    }

    @Test
    fun listsRootBrowsesFoldersWithPathBarBackAndRefresh() {
        // put without bytes makes a folder, which the test then opens.
        YandexStandIn.put("disk:/Lessons")
        YandexStandIn.put("disk:/Lessons/plan.txt", "p".toByteArray())
        YandexStandIn.put("disk:/readme.txt", "r".toByteArray())
        openTab()
        signIn("Lessons", "readme.txt")

        click(find(tab.bind.listFile, "Lessons")!!)
        assertTrue(TestHost.idleUntil { listed() == listOf("plan.txt") })
        assertTrue(TestHost.texts(tab.bind.listPath).containsAll(listOf("Yandex Disk", "Lessons")))

        // tabBack returns from Lessons to the root listing.
        act.tabBack()
        assertTrue(TestHost.idleUntil { listed() == listOf("Lessons", "readme.txt") })

        // Added after the listing, so it shows only once storageIcon reloads the folder.
        YandexStandIn.put("disk:/new.txt", "n".toByteArray())
        tab.bind.storageIcon.performClick()
        assertTrue(TestHost.idleUntil { listed() == listOf("Lessons", "new.txt", "readme.txt") })
    }

    @Test
    fun uploadsALocalFileIntoTheOpenFolder() {
        YandexStandIn.put("disk:/Lessons")
        // 300,000 bytes where byte i is i % 251, e.g. byte 251 is 0 again.
        val local = File(storage, "report.txt").apply { writeBytes(ByteArray(300_000) { (it % 251).toByte() }) }
        openTab()
        signIn("Lessons")
        click(find(tab.bind.listFile, "Lessons")!!)
        // The empty Lessons folder is open, so the upload goes into it.
        assertTrue(TestHost.idleUntil { listed().isEmpty() && TestHost.texts(tab.bind.listPath).contains("Lessons") })

        tab.bind.upload.performClick()
        val picker = ShadowDialog.getLatestDialog() as CloudImportDialog
        assertTrue(TestHost.idleUntil { find(picker.window!!.decorView, "Internal storage") != null })
        // "Internal storage" is the volume label mountInternalStorage registers.
        click(find(picker.window!!.decorView, "Internal storage")!!)
        assertTrue(TestHost.idleUntil { find(picker.window!!.decorView, "report.txt") != null })
        click(find(picker.window!!.decorView, "report.txt")!!)
        confirm()

        awaitToast(LangKit.getString("cloud_upload_success"))
        assertTrue(TestHost.idleUntil { listed() == listOf("report.txt") })
        // The uploaded bytes are stored under the open folder's path.
        assertArrayEquals(local.readBytes(), YandexStandIn.entries["disk:/Lessons/report.txt"]!!.bytes)
    }

    @Test
    fun downloadsAFileByteIdentical() {
        val bytes = ByteArray(50_000) { (it * 7).toByte() }
        YandexStandIn.put("disk:/notes.bin", bytes)
        openTab()
        signIn("notes.bin")
        row("notes.bin").findViewById<View>(R.id.item_download).performClick()

        // Downloads are saved in a Yandex folder under storage; the success toast formats that
        // path.
        val saved = File(storage, "Yandex/notes.bin")
        awaitToast(LangKit.getString("cloud_download_success").format(saved))
        assertArrayEquals(bytes, saved.readBytes())
        // After the download, the row's status switches to downloaded.
        assertTrue(TestHost.idleUntil { row("notes.bin").findViewById<TextView>(R.id.item_status).text == LangKit.getString("cloud_file_status_downloaded") })
    }

    @Test
    fun deletesAfterConfirm() {
        YandexStandIn.put("disk:/old.txt", "o".toByteArray())
        YandexStandIn.put("disk:/keep.txt", "k".toByteArray()) // not older than old.txt: listed first
        openTab()
        signIn("keep.txt", "old.txt")
        row("old.txt").findViewById<View>(R.id.item_delete).performClick()
        confirm()
        awaitToast(LangKit.getString("cloud_delete_success"))
        assertTrue(TestHost.idleUntil { listed() == listOf("keep.txt") })
        // Only the root and keep.txt remain on the server side.
        assertEquals(setOf("disk:/", "disk:/keep.txt"), YandexStandIn.entries.keys)
    }

    @Test
    fun detailsShowTheFileAndItsPreviewFetchedWithTheToken() {
        // A 64×48 PNG, so its preview has a 4:3 ratio.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        YandexStandIn.put("disk:/photo.png", png)
        openTab()
        signIn("photo.png")
        click(row("photo.png"))
        assertEquals("photo.png", tab.bind.pvTitle.text.toString())
        assertTrue(tab.bind.pvSize.text.startsWith("Size: "))
        // 64 × 3 equals 48 × 4, so this holds for the preview at its own size or any scale that
        // keeps the ratio.
        assertTrue(TestHost.idleUntil { tab.bind.pvImage.drawable.let { it.intrinsicWidth * 3 == it.intrinsicHeight * 4 } })
    }

    @Test
    fun redirectUriStartsMainActWithTheCode() {
        // The redirect carries code=4821 in its query.
        val redirect = Intent(Intent.ACTION_VIEW, Uri.parse("rtyd://oauth2callback?code=4821"))
        val yande = Robolectric.buildActivity(YandeAct::class.java, redirect).setup().get()
        val started = shadowOf(yande).nextStartedActivity
        assertEquals(MainAct::class.java.name, started.component?.className)
        // The code is passed as the authorization_code extra, and YandeAct finishes after starting
        // MainAct.
        assertEquals("4821", started.getStringExtra("authorization_code"))
        assertTrue(yande.isFinishing)
    }
}
