/*
 * Runs MainAct's OneDrive tab against GraphStandIn, served through StandInServer inside the test
 * JVM. Before each test, blankj Utils is set up, internal storage is mounted, the server is
 * started and Graph is installed; after each test, the activity is torn down. Helpers find views
 * by shown text and click their nearest clickable ancestor. They wait on Robolectric's looper
 * through TestHost.idleUntil and inspect GraphStandIn.items to confirm what the drive holds. The
 * tests cover sign-in and sign-out, browsing folders, uploading, downloading and deleting, image
 * details, and upload requests that arrive in an intent.
 */
package com.dorrivan.ufile.onedrive

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.Utils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.standin.GraphStandIn
import com.dorrivan.standin.StandInServer
import com.dorrivan.ufile.MainAct
import com.dorrivan.ufile.R
import com.dorrivan.ufile.dialog.ConfirmDialog
import com.dorrivan.ufile.tab.OneDriveTab
import com.dorrivan.ufile.testing.TestHost
import com.dorrivan.ufile.utils.CloudManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

/** The One Drive card of MainAct against the local Graph stand-in, signed in through the MSAL stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OneDriveTabTest {
    /**
     * The mounted internal storage root, where uploads are picked from and where downloads are
     * written under OneDrive/.
     */
    private lateinit var storage: File
    private lateinit var act: MainAct
    /**
     * Null until openOneDrive builds an activity, so tearDown skips tests that never start one.
     */
    private var started: ActivityController<MainAct>? = null

    @Before
    fun setUp() {
        // Re-attaches blankj's utilities to this test's application, since the sandbox can keep
        // the previous test's one.
        Utils.init(RuntimeEnvironment.getApplication())
        storage = TestHost.mountInternalStorage()
        StandInServer.start()
        GraphStandIn.install()
    }

    @After
    fun tearDown() {
        // Takes the activity through pause, stop and destroy, so it does not stay running into the
        // next test.
        started?.pause()?.stop()?.destroy()
    }

    /**
     * The tab's fragment is tagged "One Drive"; the !! calls throw when the tab has not been added
     * or has no view yet.
     */
    private fun tab(): View = act.supportFragmentManager.findFragmentByTag("One Drive")!!.view!!
    private fun rows(): List<String> = TestHost.texts(tab().findViewById(R.id.list_file))
    /**
     * List minus an element removes only its first occurrence, so this covers breadcrumbs with at
     * most two entries, as all tests use.
     */
    private fun crumbs(): List<String> = TestHost.texts(tab().findViewById(R.id.list_path)) - ">"
    private fun waitFor(what: String, done: () -> Boolean) {
        // runCatching keeps the failure message readable even when the tab cannot be found yet.
        if (!TestHost.idleUntil(done = done)) throw AssertionError("$what; rows ${runCatching { rows() }.getOrNull()}")
    }

    /** Clicks the clickable view around the text [text] shown below [parent]. */
    private fun click(parent: View, text: String) {
        var v: View = find(parent, text) ?: error("no \"$text\" in ${TestHost.texts(parent)}")
        // Climbs parents until it reaches a clickable view; a text with no clickable ancestor ends
        // in a failed cast at the root.
        while (!v.isClickable) v = v.parent as View
        v.performClick()
    }

    /**
     * Depth-first search for the first shown TextView whose text matches exactly; hidden views
     * never match.
     */
    private fun find(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text && v.isShown -> v
        v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /** The row of the file list that shows [name]. */
    private fun row(name: String): View {
        // Only rows currently laid out are searched, and first() throws when none of them shows
        // the name.
        val list = tab().findViewById<RecyclerView>(R.id.list_file)
        return (0 until list.childCount).map { list.getChildAt(it) }.first { TestHost.texts(it).contains(name) }
    }

    /** [name] is listed as the drive holds it (not as the row an upload in progress adds). */
    private fun listed(name: String) = rows().contains(name) &&
        TestHost.texts(row(name)).contains(LangKit.getString("cloud_file_status_normal"))

    private fun openOneDrive(intent: Intent? = null) {
        // When a request intent is given, the intent itself must bring up the tab; otherwise the
        // card is clicked by name.
        started = (intent?.let { Robolectric.buildActivity(MainAct::class.java, it) }
            ?: Robolectric.buildActivity(MainAct::class.java)).setup()
        act = started!!.get()
        if (intent == null) {
            waitFor("cards shown") { TestHost.texts(act.window.decorView).contains("One Drive") }
            click(act.bind.layoutCardDevice, "One Drive")
        }
        waitFor("tab shown") { act.supportFragmentManager.findFragmentByTag("One Drive")?.isVisible == true }
    }

    private fun signIn(vararg listed: String) {
        tab().findViewById<View>(R.id.login).performClick()
        // The root is listed once the breadcrumb is only "One Drive" and every expected name is
        // shown; with no names, the breadcrumb alone ends the wait.
        waitFor("root listed") { crumbs() == listOf("One Drive") && rows().containsAll(listed.toList()) }
    }

    /**
     * Null unless the login view shows a bitmap, so a placeholder drawable never counts as the
     * photo.
     */
    private fun photoWidth() = (tab().findViewById<ImageView>(R.id.login).drawable as? BitmapDrawable)?.bitmap?.width

    /**
     * Does not wait for the dialog, so callers use it only where the dialog is already showing.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as ConfirmDialog).binding.buttonOk.performClick()

    /** Picks [name] from the internal storage in CloudImportDialog and confirms the upload. */
    private fun upload(name: String) {
        tab().findViewById<View>(R.id.upload).performClick()
        // The picker is the newest dialog; its lists load after it opens, so each step waits for
        // its text first.
        val picker = ShadowDialog.getLatestDialog().window!!.decorView
        waitFor("volumes listed") { TestHost.texts(picker).contains("Internal storage") }
        click(picker, "Internal storage")
        waitFor("files listed") { TestHost.texts(picker).contains(name) }
        click(picker, name)
        confirm()
    }

    @Test
    fun signInShowsAccountAndPhotoAndSignOutClearsTabAndOffersBrowserSignOut() {
        GraphStandIn.store("plan.txt", "week 1".toByteArray())
        openOneDrive()
        signIn("plan.txt")
        assertEquals("local.tester@example.com", tab().findViewById<TextView>(R.id.username).text.toString())
        // The account photo is loaded after the listing, so its width of 60 is awaited separately.
        waitFor("photo shown") { photoWidth() == 60 }
        assertTrue(CloudManager.oneDriveProfilePhoto.isNotEmpty())

        tab().findViewById<View>(R.id.logout).performClick()
        // Signing out clears both the tab's rows and CloudManager's login state.
        waitFor("tab cleared") { rows().isEmpty() && CloudManager.oneDriveIsLogin.isEmpty() }
        assertEquals("", tab().findViewById<TextView>(R.id.username).text.toString())
        assertFalse(photoWidth() == 60)
        // Confirming the dialog offered after sign-out starts a browser VIEW intent for the
        // account sign-out.
        confirm()
        val browser = shadowOf(act).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("www.microsoft.com", browser.data!!.host)
    }

    @Test
    fun browsesFoldersWithBreadcrumbRefreshAndBack() {
        // store with null contents makes a folder and returns its id, which later calls pass as
        // the parent.
        val lessons = GraphStandIn.store("Lessons", null)
        GraphStandIn.store("a.txt", "a".toByteArray(), lessons)
        GraphStandIn.store("b.txt", "b".toByteArray())
        openOneDrive()
        signIn("Lessons", "b.txt")
        // Folders are listed ahead of files.
        assertTrue(rows().indexOf("Lessons") < rows().indexOf("b.txt"))

        click(row("Lessons"), "Lessons")
        waitFor("folder listed") { crumbs() == listOf("One Drive", "Lessons") && rows().contains("a.txt") }
        assertFalse(rows().contains("b.txt"))

        // Added on the server after the folder was listed, so only the breadcrumb click that
        // reloads the folder shows it.
        GraphStandIn.store("c.txt", "c".toByteArray(), lessons)
        click(tab().findViewById(R.id.list_path), "Lessons")
        waitFor("refreshed") { rows().contains("c.txt") }

        act.tabBack() // what the menu bar's back does once no keyboard is to be hidden
        waitFor("back at root") { crumbs() == listOf("One Drive") && rows().contains("b.txt") }
    }

    @Test
    fun uploadsPickedFileThenDownloadsItBackAndDeletesIt() {
        // Seeding with nanoTime gives contents that differ on each run, so a match cannot come
        // from an earlier run.
        val bytes = ByteArray(300_000) { (it * 31 + System.nanoTime()).toByte() }
        File(storage, "report.bin").writeBytes(bytes)
        openOneDrive()
        signIn()
        upload("report.bin")
        waitFor("uploaded and listed") { listed("report.bin") }
        // The server's stored bytes must equal the local file byte for byte.
        assertArrayEquals(bytes, GraphStandIn.items.values.first { it.name == "report.bin" }.bytes)

        row("report.bin").findViewById<View>(R.id.item_download).performClick()
        val copy = File(storage, "OneDrive/report.bin")
        // The download is complete once the target exists and its .tmp sibling is gone.
        waitFor("downloaded") { copy.exists() && !File(copy.path + ".tmp").exists() }
        assertArrayEquals(bytes, copy.readBytes())

        row("report.bin").findViewById<View>(R.id.item_delete).performClick()
        confirm()
        // The delete must remove the item from the list and from the server's items.
        waitFor("deleted") { !rows().contains("report.bin") && GraphStandIn.items.values.none { it.name == "report.bin" } }
    }

    @Test
    fun imageDetailsShowSizeAndSecondTapOpensDownloadedCopy() {
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        GraphStandIn.store("board.png", png)
        openOneDrive()
        signIn("board.png")

        click(row("board.png"), "board.png")
        assertEquals("board.png", tab().findViewById<TextView>(R.id.pv_title).text.toString())
        // The first tap only fills the details pane; its resolution includes the image's 40-pixel
        // width.
        assertTrue(tab().findViewById<TextView>(R.id.pv_resolution).text.contains("40"))

        row("board.png").findViewById<View>(R.id.item_download).performClick()
        waitFor("downloaded") { File(storage, "OneDrive/board.png").exists() }
        val viewer = ComponentName("org.example.viewer", "org.example.viewer.View")
        shadowOf(act.packageManager).addActivityIfNotPresent(viewer)
        shadowOf(act.packageManager).addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply {
            // Matches any content URI, which is how the downloaded copy is handed to a viewer.
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("content"); addDataType("*/*") })
        // A second tap on a downloaded image opens the local copy rather than downloading again.
        click(row("board.png"), "board.png")
        val opened = shadowOf(act.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The opened URI's path is the downloaded file's absolute path.
        assertEquals(File(storage, "OneDrive/board.png").path, opened.data!!.path)
    }

    /** Signed out the request only gets the log-in message; signed in, a cold start uploads once the root is known. */
    @Test
    fun uploadRequestFromAnotherAppUploadsIntoTheShownFolderWhenSignedIn() {
        // 200000 bytes repeating 0 to 6, a length compared in full after the upload.
        val shared = File(storage, "shared.bin").apply { writeBytes(ByteArray(200_000) { (it % 7).toByte() }) }
        val request = Intent(Intent.ACTION_MAIN).putExtra("upload_path_abs", shared.path).putExtra("upload_type", "onedrive")
        openOneDrive(request)
        // Signed out, the request only produces the log-in toast, whose text is read from the
        // toast's own view.
        waitFor("log-in message") { ShadowToast.getLatestToast()?.view?.let { TestHost.texts(it) } == listOf(LangKit.getString("cloud_login_first")) }
        signIn()
        // A request made while signed out is dropped, not kept until sign-in.
        assertTrue(GraphStandIn.items.values.none { it.name == "shared.bin" })

        // Restarting with the same request finds the session still signed in, so the upload runs
        // once the root folder has been listed.
        started!!.pause().stop().destroy()
        openOneDrive(request)
        waitFor("uploaded") { listed("shared.bin") }
        val stored = GraphStandIn.items.values.single { it.name == "shared.bin" }
        assertArrayEquals(shared.readBytes(), stored.bytes)
        // With no folder opened, the upload goes into the drive's root.
        assertEquals(GraphStandIn.ROOT, stored.parent)
    }

    /** A tapped file does not become the folder uploads go to. */
    @Test
    fun uploadAfterTappingFileGoesIntoShownFolder() {
        val lessons = GraphStandIn.store("Lessons", null)
        GraphStandIn.store("a.txt", "a".toByteArray(), lessons)
        File(storage, "new.txt").writeText("new")
        openOneDrive()
        signIn("Lessons")
        click(row("Lessons"), "Lessons")
        waitFor("folder listed") { rows().contains("a.txt") }
        // Tapping a.txt only selects it; the shown folder, Lessons, stays the upload target.
        click(row("a.txt"), "a.txt")
        upload("new.txt")
        waitFor("uploaded into Lessons") { listed("new.txt") }
        assertEquals(lessons, GraphStandIn.items.values.first { it.name == "new.txt" }.parent)
    }
}
