/*
 * Exercises the Google Drive tab of MainAct against DriveStandIn, where each test creates files
 * and folders before opening the tab. openTab either clicks the Google Drive card or, when given
 * an intent, lets MainAct show the tab by itself. signIn runs the Google sign-in activity under
 * Robolectric, hands its result back to MainAct, and waits until the root listing matches. Checks
 * read the tab's binding directly, the toasts through awaitToast, and what the Drive handlers
 * stored, comparing contents byte for byte after uploads and downloads.
 */
package com.dorrivan.ufile.gdrive

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.blankj.utilcode.util.ActivityUtils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.standin.DriveStandIn
import com.dorrivan.standin.StandInServer
import com.dorrivan.ufile.MainAct
import com.dorrivan.ufile.R
import com.dorrivan.ufile.dialog.CloudImportDialog
import com.dorrivan.ufile.dialog.ConfirmDialog
import com.dorrivan.ufile.tab.GDriveTab
import com.dorrivan.ufile.testing.TestHost
import com.dorrivan.ufile.testing.TestHost.click
import com.dorrivan.ufile.testing.TestHost.find
import com.dorrivan.ufile.utils.UFileProvider
import com.google.android.gms.auth.api.signin.SignInHubActivity
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CountDownLatch
import javax.imageio.ImageIO

/** The Google Drive card: sign in and out, browse, upload, download, delete, details, and the upload intent. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GDriveTabTest {
    private lateinit var storage: File
    private lateinit var act: MainAct
    /**
     * Kept so that a second intent can be delivered to the running activity through newIntent.
     */
    private lateinit var controller: ActivityController<MainAct>
    private lateinit var tab: GDriveTab

    @Before
    fun setUp() {
        // A device starts the manifest's providers; Robolectric does not (Picasso loads the account picture).
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        StandInServer.start()
        DriveStandIn.install()
        storage = TestHost.mountInternalStorage()
    }

    private fun openTab(intent: Intent? = null) {
        controller = Robolectric.buildActivity(MainAct::class.java, intent).setup()
        act = controller.get()
        // With an intent, no card is clicked: MainAct has to open the Drive tab from the intent
        // alone.
        if (intent == null) {
            TestHost.idleUntil { find(act.bind.layoutCardDevice, "Google Drive") != null }
            click(find(act.bind.layoutCardDevice, "Google Drive")!!)
        }
        assertTrue(TestHost.idleUntil { (act.supportFragmentManager.findFragmentByTag("Google Drive") as? GDriveTab)?.isVisible == true })
        tab = act.supportFragmentManager.findFragmentByTag("Google Drive") as GDriveTab
    }

    private fun listed() = tab.bind.listFile.children.map { it.findViewById<TextView>(R.id.item_text).text.toString() }.toList()

    private fun row(name: String) = tab.bind.listFile.children.first { it.findViewById<TextView>(R.id.item_text).text == name }

    /**
     * Reads only toasts that have a custom view; a plain-text toast gives null here.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.let { TestHost.texts(it).firstOrNull() }

    /**
     * Waits up to 20 seconds. On failure, the message shows the last toast and how many toasts
     * were shown.
     */
    private fun awaitToast(text: String) = assertEquals(text, if (TestHost.idleUntil(20_000) { toast() == text }) text else "${toast()} of ${ShadowToast.shownToastCount()}")

    private fun confirm() {
        assertTrue(TestHost.idleUntil { (ShadowDialog.getLatestDialog() as? ConfirmDialog)?.isShowing == true })
        (ShadowDialog.getLatestDialog() as ConfirmDialog).binding.buttonOk.performClick()
    }

    /**
     * shown holds the root names expected after sign-in, in listing order.
     */
    private fun signIn(vararg shown: String) {
        tab.bind.login.performClick()
        // The login click starts the sign-in activity for a result; its intent is taken from the
        // activity's shadow.
        val request = shadowOf(act).nextStartedActivityForResult
        // The hub is only created. Its result code and intent are then read from its shadow and
        // handed to MainAct as the activity result, and the hub is destroyed.
        val hub = Robolectric.buildActivity(SignInHubActivity::class.java, request.intent).create()
        shadowOf(act).receiveResult(request.intent, shadowOf(hub.get()).resultCode, shadowOf(hub.get()).resultIntent)
        hub.destroy()
        assertTrue(TestHost.idleUntil { listed() == shown.toList() })
    }

    @Test
    fun signInShowsAccountCancelToastsAndSignOutClearsTheTab() {
        DriveStandIn.file("notes.txt", "hello".toByteArray())
        openTab()
        tab.bind.login.performClick()
        // A RESULT_CANCELED with no data must give the cancel toast and leave the tab signed out,
        // so the sign-in below still starts from the login button.
        shadowOf(act).receiveResult(shadowOf(act).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        awaitToast(LangKit.getString("cloud_user_cancel_login"))

        signIn("notes.txt")
        // The user name shown comes from the sign-in result.
        assertTrue(TestHost.idleUntil { tab.bind.username.text.toString() == "Local Tester" })

        val accounts = AccountManager.get(ActivityUtils.getTopActivity())
        // An account is added so that the wait below can show that signing out removes it from
        // AccountManager.
        shadowOf(accounts).addAccount(Account("local.tester@example.com", "com.google"))
        tab.bind.logout.performClick()
        confirm()
        // If the wait times out, the message lists the accounts and rows that are left.
        assertTrue("${accounts.accounts.toList()} ${listed()}", TestHost.idleUntil { accounts.accounts.isEmpty() && listed().isEmpty() })
        assertEquals("", tab.bind.username.text.toString())
        assertEquals(LangKit.getString("cloud_logout_success"), toast())
    }

    @Test
    fun listsFoldersFirstAndBrowsesWithPathBarAndBack() {
        val lessons = DriveStandIn.folder("Lessons")
        // plan.txt lives inside Lessons, and readme.txt lives at the root.
        DriveStandIn.file("plan.txt", "p".toByteArray(), lessons)
        DriveStandIn.file("readme.txt", "r".toByteArray())
        openTab()
        // Folders come before files, so Lessons is listed ahead of readme.txt.
        signIn("Lessons", "readme.txt")

        click(find(tab.bind.listFile, "Lessons")!!)
        assertTrue(TestHost.idleUntil { listed() == listOf("plan.txt") })
        assertTrue(TestHost.texts(tab.bind.listPath).containsAll(listOf("Google Drive", "Lessons")))

        act.tabBack()
        assertTrue(TestHost.idleUntil { listed() == listOf("Lessons", "readme.txt") })

        // A file added after the listing shows up only once the storage icon reloads. It sorts
        // between the folder and readme.txt.
        DriveStandIn.file("new.txt", "n".toByteArray())
        tab.bind.storageIcon.performClick()
        assertTrue(TestHost.idleUntil { listed() == listOf("Lessons", "new.txt", "readme.txt") })

        // Signing out inside a folder and in again starts at the drive's root.
        click(find(tab.bind.listFile, "Lessons")!!)
        assertTrue(TestHost.idleUntil { listed() == listOf("plan.txt") })
        // The account is added again because the earlier sign-out removed it.
        shadowOf(AccountManager.get(act)).addAccount(Account("local.tester@example.com", "com.google"))
        tab.bind.logout.performClick()
        confirm()
        assertTrue(TestHost.idleUntil { listed().isEmpty() })
        signIn("Lessons", "new.txt", "readme.txt")
    }

    @Test
    fun uploadsALocalFileIntoTheOpenFolder() {
        val lessons = DriveStandIn.folder("Lessons")
        val local = File(storage, "report.txt").apply { writeBytes(ByteArray(700_000) { (it % 251).toByte() }) }
        openTab()
        signIn("Lessons")
        click(find(tab.bind.listFile, "Lessons")!!)
        assertTrue(TestHost.idleUntil { listed().isEmpty() && TestHost.texts(tab.bind.listPath).contains("Lessons") })

        tab.bind.upload.performClick()
        val picker = ShadowDialog.getLatestDialog() as CloudImportDialog
        assertTrue(TestHost.idleUntil { find(picker.window!!.decorView, "Internal storage") != null })
        click(find(picker.window!!.decorView, "Internal storage")!!)
        assertTrue(TestHost.idleUntil { find(picker.window!!.decorView, "report.txt") != null })
        click(find(picker.window!!.decorView, "report.txt")!!)
        confirm()

        awaitToast(LangKit.getString("cloud_upload_success"))
        assertTrue(TestHost.idleUntil { listed() == listOf("report.txt") })
        // single() fails unless Lessons holds exactly one child, so the file went once and only
        // into the open folder.
        val stored = DriveStandIn.childrenOf(lessons).single()
        assertArrayEquals(local.readBytes(), DriveStandIn.contents[stored["id"].asString])
    }

    @Test
    fun downloadsAFileByteIdentical() {
        val bytes = ByteArray(50_000) { (it * 7).toByte() }
        DriveStandIn.file("notes.bin", bytes)
        openTab()
        signIn("notes.bin")
        row("notes.bin").findViewById<View>(R.id.item_download).performClick()

        // Drive downloads are saved under storage/GDrive, and the success toast names the saved
        // path.
        val saved = File(storage, "GDrive/notes.bin")
        awaitToast(LangKit.getString("cloud_download_success").format(saved))
        assertArrayEquals(bytes, saved.readBytes())
        // The row status turns to Downloaded once the file is saved.
        assertEquals("Downloaded", row("notes.bin").findViewById<TextView>(R.id.item_status).text.toString())
    }

    @Test
    fun deletesAfterConfirm() {
        val old = DriveStandIn.file("old.txt", "o".toByteArray())
        DriveStandIn.file("keep.txt", "k".toByteArray())
        openTab()
        signIn("keep.txt", "old.txt")
        // The server holds the delete until the row has said it is deleting.
        val held = CountDownLatch(1)
        // Replaces the delete route for old.txt's id. The reply waits on the latch, so the
        // deleting status can be seen first; then it removes the file and answers 204.
        StandInServer.route(DriveStandIn.HOST, "/drive/v3/files/$old") { call -> held.await(); DriveStandIn.files.remove(old); call.respond(204) }
        row("old.txt").findViewById<View>(R.id.item_delete).performClick()
        confirm()
        assertTrue(TestHost.idleUntil { row("old.txt").findViewById<TextView>(R.id.item_status).text == LangKit.getString("cloud_file_status_deleting") })
        // The server is released only after the row shows the deleting status.
        held.countDown()
        awaitToast(LangKit.getString("cloud_delete_success"))
        assertTrue(TestHost.idleUntil { listed() == listOf("keep.txt") })
        assertEquals(listOf("keep.txt"), DriveStandIn.childrenOf(DriveStandIn.rootId).map { it["name"].asString })
    }

    @Test
    fun detailsShowImageFactsAndSecondClickOpensTheDownloadedFile() {
        // A blank 64 x 48 PNG made in memory, which the resolution line must report as 64 x 48.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        DriveStandIn.file("photo.png", png)
        DriveStandIn.file("logo.svg", "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"8\" height=\"8\"/>".toByteArray())
        openTab()
        // Rows are listed by name, so logo.svg comes before photo.png.
        signIn("logo.svg", "photo.png")
        // Drive gives an SVG no image metadata: its details show without a resolution.
        click(row("logo.svg"))
        assertEquals("logo.svg", tab.bind.pvTitle.text.toString())
        assertFalse(tab.bind.pvResolution.isShown)
        click(row("photo.png"))
        assertEquals("photo.png", tab.bind.pvTitle.text.toString())
        assertEquals("Resolution: 64 x 48", tab.bind.pvResolution.text.toString())
        assertTrue(tab.bind.pvSize.text.startsWith("Size: "))

        row("photo.png").findViewById<View>(R.id.item_download).performClick()
        val saved = File(storage, "GDrive/photo.png")
        awaitToast(LangKit.getString("cloud_download_success").format(saved))
        // Registers an activity that views content: image URIs, so the second click on the
        // downloaded image has an activity to start.
        val viewer = ComponentName("viewer.app", "viewer.app.View")
        shadowOf(act.packageManager).addActivityIfNotPresent(viewer)
        shadowOf(act.packageManager).addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("content"); addDataType("image/*")
        })
        click(row("photo.png"))
        // The viewer receives the UFileProvider content URI of the saved file.
        assertEquals(UFileProvider.getUriForFile(saved), shadowOf(act.application).nextStartedActivity.data)
    }

    /** Signed out the request only gets the log-in message; signed in, the file goes into the folder shown. */
    @Test
    fun uploadIntentUploadsIntoTheShownFolderWhenSignedIn() {
        val lessons = DriveStandIn.folder("Lessons")
        val local = File(storage, "sent.bin").apply { writeBytes(ByteArray(400_000) { (it % 13).toByte() }) }
        // The extras ask MainAct to upload the file at the absolute path in upload_path_abs to
        // google_drive.
        val request = Intent().putExtra("upload_path_abs", local.path).putExtra("upload_type", "google_drive")
        openTab(request)
        awaitToast(LangKit.getString("cloud_login_first"))
        // The intent alone has selected the device of type 3.
        assertEquals(3, MainAct.currDevice?.type)
        signIn("Lessons")
        // Signing in after the refused request uploads nothing: Lessons is empty and the root
        // holds only Lessons.
        assertTrue(DriveStandIn.childrenOf(lessons).isEmpty() && DriveStandIn.childrenOf(DriveStandIn.rootId).size == 1)

        click(find(tab.bind.listFile, "Lessons")!!)
        assertTrue(TestHost.idleUntil { listed().isEmpty() && TestHost.texts(tab.bind.listPath).contains("Lessons") })
        // Delivering the same intent again, now signed in and inside Lessons, uploads the file
        // into that folder.
        controller.newIntent(request)
        awaitToast(LangKit.getString("cloud_upload_success"))
        assertTrue(TestHost.idleUntil { listed() == listOf("sent.bin") })
        assertArrayEquals(local.readBytes(), DriveStandIn.contents[DriveStandIn.childrenOf(lessons).single()["id"].asString])
    }
}
