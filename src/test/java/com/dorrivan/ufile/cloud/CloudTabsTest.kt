/*
 * Drives the Cloud, Resource and AI Knowledge tabs of MainAct end to end against StandInServer,
 * with its OSS, cloud resource and DashScope handlers installed before each test. Each test opens
 * a tab through open(), which clicks the named device card and waits until the fragment tagged
 * with that name is visible. The tab's rows are then read through listed() and row(). Steps that
 * ask first go through confirm(). Outcomes are checked with awaitToast against the localized
 * LangKit string, and through the bytes left on disk or in the handlers' stores.
 */
package com.dorrivan.ufile.cloud

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.Utils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.standin.CloudResourceStandIn
import com.dorrivan.standin.DashScopeStandIn
import com.dorrivan.standin.OssStandIn
import com.dorrivan.standin.StandInServer
import com.dorrivan.ufile.MainAct
import com.dorrivan.ufile.R
import com.dorrivan.ufile.dialog.CloudImportDialog
import com.dorrivan.ufile.dialog.ConfirmDialog
import com.dorrivan.ufile.dialog.ResourceLoginDialog
import com.dorrivan.ufile.net.api.NetUtil
import com.dorrivan.ufile.testing.AndroidRetrofit
import com.dorrivan.ufile.testing.TestHost
import com.dorrivan.ufile.testing.TestHost.click
import com.dorrivan.ufile.testing.TestHost.find
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The Cloud, Resource and AI knowledge cards of MainAct and what their tabs do. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AndroidRetrofit::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CloudTabsTest {
    private lateinit var storage: File
    private lateinit var act: MainAct
    /**
     * The file list of the tab opened last. open() sets it, so listed() and row() only work after
     * open() has run.
     */
    private lateinit var list: ViewGroup

    @Before
    fun setUp() {
        StandInServer.start()
        OssStandIn.install()
        // OssStandIn.objects is a shared map, so it is cleared to keep objects from an earlier
        // test in the same run out of the listing.
        OssStandIn.objects.clear()
        CloudResourceStandIn.install()
        DashScopeStandIn.install()
        // Downloads land under this root, in subfolders named after the tab, such as Cloud/ and
        // Resource/.
        storage = TestHost.mountInternalStorage()
        Utils.init(RuntimeEnvironment.getApplication())
    }

    /**
     * Returns the tab's root view and leaves list pointing at the tab's list_file.
     */
    private fun open(name: String): View {
        act = Robolectric.buildActivity(MainAct::class.java).setup().get()
        val usb = name == "Cloud"
        // Only "Cloud" sits on the USB card layout; every other name is looked up on the main
        // device card.
        val card: ViewGroup = if (usb) act.bind.layoutCardDeviceUsb else act.bind.layoutCardDevice
        // A lambda, so each call rereads the card list, which fills only after setup.
        val devices = { (if (usb) act.bind.layoutCardDeviceUsb.devicesList else act.bind.layoutCardDevice.devicesList).map { it.name } }
        idle { name in devices() }
        // The cards are a RecyclerView, so the target is scrolled into view before it can be found
        // and clicked.
        card.findViewById<RecyclerView>(R.id.list_devices).scrollToPosition(devices().indexOf(name))
        idle { find(card, name) != null }
        click(find(card, name)!!)
        // The fragment is tagged with the card name. Waiting for isVisible makes sure its view
        // exists before requireView().
        idle { (act.supportFragmentManager.findFragmentByTag(name) as Fragment?)?.isVisible == true }
        val tab = act.supportFragmentManager.findFragmentByTag(name) as Fragment
        list = tab.requireView().findViewById(R.id.list_file)
        return tab.requireView()
    }

    /**
     * Wraps TestHost.idleUntil in an assertion, so a condition not met within the timeout (15
     * seconds by default) fails the test here.
     */
    private fun idle(timeout: Long = 15_000, done: () -> Boolean) = assertTrue(TestHost.idleUntil(timeout, done))

    /**
     * Only rows currently attached as children of the list are counted, in top-to-bottom order.
     */
    private fun listed() = list.children.map { it.findViewById<TextView>(R.id.item_text).text.toString() }.toList()

    /**
     * first() throws NoSuchElementException when no attached row has that name.
     */
    private fun row(name: String) = list.children.first { it.findViewById<TextView>(R.id.item_text).text == name }

    /**
     * Prefers the first text inside a custom toast view, falls back to the toast's plain text, and
     * gives null when no toast was shown.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.let { TestHost.texts(it).firstOrNull() } ?: ShadowToast.getTextOfLatestToast()

    /**
     * The LangKit string is formatted with args; for example, cloud_login_failed takes the
     * server's reason.
     */
    private fun awaitToast(key: String, vararg args: Any) {
        val text = LangKit.getString(key).format(*args)
        // On timeout, the assertion reports the toast shown last, so the failure message shows
        // what appeared instead.
        assertEquals(text, if (TestHost.idleUntil(15_000) { toast() == text }) text else toast())
    }

    private fun confirm() {
        idle { (ShadowDialog.getLatestDialog() as? ConfirmDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as ConfirmDialog).binding.buttonOk.performClick()
    }

    @Test
    fun cloudBrowsesUploadsDownloadsBackAndDeletes() {
        // The home folder is keyed by the MAC with colons removed. For example, 02:00:00:00:00:00
        // gives client/mac/020000000000/.
        val home = "client/mac/${NetUtil.getMacAddress().replace(":", "")}/"
        CloudResourceStandIn.folders.add(home + "Lessons/")
        // 70,000 bytes later shows in the preview as 68.4 KB (70000 / 1024 = 68.36).
        val bytes = ByteArray(70_000) { (it % 251).toByte() }
        File(storage, "report.txt").writeBytes(bytes)
        val tab = open("Cloud")
        idle { listed() == listOf("Lessons") }
        click(find(list, "Lessons")!!)
        // Entering the folder empties the list and adds a Lessons crumb to the path bar.
        idle { listed().isEmpty() && TestHost.texts(tab.findViewById(R.id.list_path)).contains("Lessons") }

        tab.findViewById<View>(R.id.upload).performClick()
        // The upload button opens a CloudImportDialog. Its entries load after it shows, hence the
        // wait before each click.
        val picker = ShadowDialog.getLatestDialog() as CloudImportDialog
        idle { find(picker.window!!.decorView, "Internal storage") != null }
        click(find(picker.window!!.decorView, "Internal storage")!!)
        idle { find(picker.window!!.decorView, "report.txt") != null }
        click(find(picker.window!!.decorView, "report.txt")!!)
        confirm()
        awaitToast("cloud_upload_success")
        // The upload's placeholder row ("-" fields) stays until the reloaded listing replaces it.
        idle { listed() == listOf("report.txt") && row("report.txt").findViewById<TextView>(R.id.item_size).text != "-" }

        row("report.txt").findViewById<View>(R.id.item_download).performClick()
        // Cloud downloads are saved under storage/Cloud with the file's own name.
        val saved = File(storage, "Cloud/report.txt")
        idle { row("report.txt").findViewById<TextView>(R.id.item_status).text == LangKit.getString("cloud_file_status_downloaded") }
        assertArrayEquals(bytes, saved.readBytes())
        click(row("report.txt"))
        assertEquals("report.txt", tab.findViewById<TextView>(R.id.pv_title).text.toString())
        assertEquals(LangKit.getString("pre_size").format("68.4 KB"), tab.findViewById<TextView>(R.id.pv_size).text.toString())

        // tabBack() leaves the folder. Going back in then shows that the uploaded file is still
        // listed by the server.
        act.tabBack()
        idle { listed() == listOf("Lessons") }
        click(find(list, "Lessons")!!)
        idle { listed() == listOf("report.txt") }
        row("report.txt").findViewById<View>(R.id.item_delete).performClick()
        confirm()
        awaitToast("cloud_delete_success")
        idle { listed().isEmpty() }
        // The check passes only if no OSS key, whatever its prefix, still ends with the deleted
        // path.
        assertTrue(OssStandIn.objects.keys.none { it.endsWith("Lessons/report.txt") })
    }

    @Test
    fun cloudDownloadThatFailedCanBeTappedAgain() {
        val mac = NetUtil.getMacAddress()
        // Unlike the folder path, the OSS key starts with the raw MAC, colons kept.
        val key = "$mac/client/mac/${mac.replace(":", "")}/notes.txt"
        OssStandIn.objects[key] = "notes".toByteArray()
        open("Cloud")
        idle { listed() == listOf("notes.txt") }
        // Removing the object after it is listed makes the first download fail.
        val bytes = OssStandIn.objects.remove(key)!!
        row("notes.txt").findViewById<View>(R.id.item_download).performClick()
        // Gives the failing download 1.5 seconds to settle. The condition is never true, so the
        // result is ignored.
        TestHost.idleUntil(1500) { false }
        OssStandIn.objects[key] = bytes
        // The same row's download button must still respond after the failure; with the object
        // back, it completes.
        row("notes.txt").findViewById<View>(R.id.item_download).performClick()
        idle { row("notes.txt").findViewById<TextView>(R.id.item_status).text == LangKit.getString("cloud_file_status_downloaded") }
        assertArrayEquals(bytes, File(storage, "Cloud/notes.txt").readBytes())
    }

    /**
     * Fills in and submits the ResourceLoginDialog shown last. The outcome arrives as a toast.
     */
    private fun logIn(name: String, password: String) {
        val dialog = ShadowDialog.getLatestDialog() as ResourceLoginDialog
        dialog.findViewById<EditText>(R.id.et_account_name).setText(name)
        dialog.findViewById<EditText>(R.id.et_account_pwd).setText(password)
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
    }

    @Test
    fun resourceLogsInListsCardsAndFilesAndDownloads() {
        CloudResourceStandIn.accounts["teacher1"] = "secret"
        // Open Class is listed before login; Physics, created for teacher1, appears only after
        // teacher1 logs in.
        CloudResourceStandIn.card("Open Class").root.file("intro.txt", "hello".toByteArray())
        val bytes = ByteArray(30_000) { (it * 7).toByte() }
        // lab.pdf sits one folder deep, in Unit1 of the Physics card.
        CloudResourceStandIn.card("Physics", "teacher1").root.folder("Unit1").file("lab.pdf", bytes)
        val tab = open("Resource")
        idle { listed() == listOf("Open Class") }

        tab.findViewById<View>(R.id.login).performClick()
        logIn("teacher1", "wrong")
        // A wrong password gives cloud_login_failed, formatted with the reason the server returns.
        awaitToast("cloud_login_failed", "wrong account or password")
        tab.findViewById<View>(R.id.login).performClick()
        logIn("teacher1", "secret")
        awaitToast("cloud_login_success")
        // The lists asked for on dismiss (before the login reply) may land last: refresh as a user would.
        TestHost.idleUntil(500) { false }
        // Tapping the storage icon reloads the lists.
        tab.findViewById<View>(R.id.storage_icon).performClick()
        idle { listed() == listOf("Open Class", "Physics") }
        assertEquals("teacher1", tab.findViewById<TextView>(R.id.username).text.toString())

        click(find(list, "Physics")!!)
        idle { listed() == listOf("Unit1") }
        click(find(list, "Unit1")!!)
        // Inside a folder, a ".." row comes first and leads back up, as clicked further down.
        idle { listed() == listOf("..", "lab.pdf") }
        // Only the crumb of the folder shown hides its cursor.
        val crumbs = tab.findViewById<ViewGroup>(R.id.list_path).children.associate {
            it.findViewById<TextView>(R.id.tv_name).text.toString() to it.findViewById<View>(R.id.cursor).visibility }
        // The first crumb carries the tab name, Resource.
        assertEquals(mapOf("Resource" to View.VISIBLE, "Physics" to View.VISIBLE, "Unit1" to View.GONE), crumbs)
        row("lab.pdf").findViewById<View>(R.id.item_download).performClick()
        idle { row("lab.pdf").findViewById<TextView>(R.id.item_status).text == LangKit.getString("cloud_file_status_downloaded") }
        // The download is saved flat under storage/Resource, without the Unit1 folder.
        assertArrayEquals(bytes, File(storage, "Resource/lab.pdf").readBytes())
        click(find(list, "..")!!)
        idle { listed() == listOf("Unit1") }

        tab.findViewById<View>(R.id.logout).performClick()
        awaitToast("cloud_logout_success")
        // Lists asked for before the logout may land last, as after the login: refresh as a user would.
        TestHost.idleUntil(500) { false }
        tab.findViewById<View>(R.id.storage_icon).performClick()
        // Signed out, only Open Class remains, as before the login.
        idle { listed() == listOf("Open Class") }
    }

    @Test
    fun aiKnowledgeListsLibraryFilesWithARecordAndDeletes() {
        // Stored takes its time in seconds.
        val now = System.currentTimeMillis() / 1000
        val notes = DashScopeStandIn.Stored("file-fe-notes", "notes.txt", "hello".toByteArray(), "file-extract", now)
        val other = DashScopeStandIn.Stored("file-fe-other", "other.txt", "x".toByteArray(), "file-extract", now)
        // Both files exist in DashScopeStandIn, but only notes gets a JSON record in the library
        // folder, so only notes.txt is listed.
        listOf(notes, other).forEach { DashScopeStandIn.files[it.id] = it }
        // The library folder lives under the ufile.data system property. It is emptied so that
        // records from earlier tests are not listed.
        val library = File(System.getProperty("ufile.data"), "Ailibrary").apply { deleteRecursively(); mkdirs() }
        File(library, "${notes.id}.json").writeText(notes.json())
        val tab = open("AI Knowledge")
        idle { listed() == listOf("notes.txt") }
        click(row("notes.txt"))
        assertEquals("notes.txt", tab.findViewById<TextView>(R.id.pv_title).text.toString())

        // Removing other first leaves notes as the only DashScope file, so an empty store at the
        // end shows that the delete removed it.
        DashScopeStandIn.files.remove(other.id)
        row("notes.txt").findViewById<View>(R.id.item_delete).performClick()
        confirm()
        awaitToast("cloud_delete_success")
        idle { listed().isEmpty() }
        // The delete removes both the DashScope file and its local JSON record.
        assertTrue(DashScopeStandIn.files.isEmpty() && library.list()!!.isEmpty())
    }
}
