/*
 * Drives the picker through its network-backed tabs and checks that a file fetched there can then
 * be picked from internal storage with its bytes intact. Each test installs the services it needs
 * on the local server started in setUp and opens the picker with a generic content request. It
 * then switches tabs through tab() and triggers the download with that tab's own controls.
 * Completion is detected by polling the target file's length against the payload size, after which
 * Picker.pickFrom walks the local tab to the download folder and returns what the caller would
 * read.
 */
package com.dorrivan.ufile.picker

import android.content.Intent
import android.view.View
import com.dorrivan.standin.CloudResourceStandIn
import com.dorrivan.standin.DashScopeStandIn
import com.dorrivan.standin.DriveStandIn
import com.dorrivan.standin.OssStandIn
import com.dorrivan.standin.StandInServer
import com.dorrivan.standin.VendorApiStandIn
import com.dorrivan.ufile.R
import com.dorrivan.ufile.net.api.NetUtil
import com.dorrivan.ufile.databinding.TabAiknowledgeBinding
import com.dorrivan.ufile.databinding.TabCloudBinding
import com.dorrivan.ufile.databinding.TabGdriveBinding
import com.dorrivan.ufile.databinding.TabShareBinding
import com.dorrivan.ufile.testing.AndroidHttpHeaders
import com.dorrivan.ufile.testing.AndroidRetrofit
import com.dorrivan.ufile.testing.TestHost
import com.google.android.gms.auth.api.signin.SignInHubActivity
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** The caller gets a file the picker first downloads from Quick Share, Google Drive or Cloud; the AI library lists. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PickerExit::class, AndroidRetrofit::class])
class PickerSourcesTest {
    /**
     * Internal storage root, mounted fresh in setUp; downloads are expected in folders under it.
     */
    private lateinit var root: File
    /**
     * Patterned payload, so a truncated or reordered download fails the byte comparison; each
     * value is the index times 7 cut to a byte, e.g. index 37 gives 259, stored as 3.
     */
    private val bytes = ByteArray(20_000) { (it * 7).toByte() }

    @Before
    fun setUp() {
        // Registers Picasso's provider in the Robolectric environment so the library is
        // initialised before the picker starts.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        AndroidHttpHeaders.install()
        // The local server must be running before any tab makes a request.
        StandInServer.start()
        root = TestHost.mountInternalStorage()
        // Picker.start waits for a Docs entry, so this folder must exist before start() is called.
        File(root, "Docs").mkdirs()
    }

    /**
     * Opens the picker as another app asking for content of any type would.
     */
    private fun start() = Picker.start(Intent(Intent.ACTION_GET_CONTENT).setType("*/*"))

    /**
     * Switches to the tab called name, through the USB card's device list when usb is set and
     * otherwise through the device card. It waits for the fragment tagged with that same name to
     * be visible and returns its binding. Because T is reified, asking for the wrong binding type
     * fails here with a ClassCastException.
     */
    private inline fun <reified T> tab(act: PickerAct, name: String, usb: Boolean = false): T {
        if (usb) Picker.tap(act.bind.layoutCardDeviceUsb.findViewById(R.id.list_devices), name) else Picker.device(act, name)
        check(TestHost.idleUntil { act.supportFragmentManager.findFragmentByTag(name)?.isVisible == true })
        return (act.supportFragmentManager.findFragmentByTag(name) as com.dorrivan.ufile.tab.AbsCardTab<*, *>).bind as T
    }

    @Test
    fun quickShareCodeDownloadsThenPicks() {
        OssStandIn.install()
        VendorApiStandIn.install()
        // The share carries the payload under a device address; its code is what a user types into
        // the tab.
        val share = VendorApiStandIn.shareFrom("AA:BB:CC:DD:EE:01", "lesson.pdf", bytes)
        val act = start()
        val tab = tab<TabShareBinding>(act, "Quick Share")
        tab.inputBox.setText(share.code)
        tab.downloadButton.performClick()
        // The tab saves the file as the share id, an underscore and the original name, so share id
        // 42 would give 42_lesson.pdf.
        val name = "${share.data["share_id"]}_lesson.pdf"
        // The file reaching the payload's length marks the end of the download; check fails the
        // test if that never happens within the longer limit.
        check(TestHost.idleUntil(20_000) { File(root, "Quick Share/$name").length() == bytes.size.toLong() })
        assertArrayEquals(bytes, Picker.pickFrom(act, "Quick Share", name))
    }

    @Test
    fun googleDriveDownloadsThenPicks() {
        DriveStandIn.install()
        DriveStandIn.file("notes.bin", bytes)
        val act = start()
        val tab = tab<TabGdriveBinding>(act, "Google Drive")
        tab.login.performClick()
        // Login starts Google sign-in for a result; the sign-in activity is built from that same
        // intent, and its result code and intent are handed straight back to the picker.
        val request = shadowOf(act).nextStartedActivityForResult
        val hub = Robolectric.buildActivity(SignInHubActivity::class.java, request.intent).create()
        shadowOf(act).receiveResult(request.intent, shadowOf(hub.get()).resultCode, shadowOf(hub.get()).resultIntent)
        check(TestHost.idleUntil { "notes.bin" in TestHost.texts(tab.listFile) })
        // Only attached rows are searched, so first() throws if the row is not laid out.
        val row = (0 until tab.listFile.childCount).map { tab.listFile.getChildAt(it) }.first { "notes.bin" in TestHost.texts(it) }
        row.findViewById<View>(R.id.item_download).performClick()
        check(TestHost.idleUntil(20_000) { File(root, "GDrive/notes.bin").length() == bytes.size.toLong() })
        assertArrayEquals(bytes, Picker.pickFrom(act, "GDrive", "notes.bin"))
    }

    @Test
    fun cloudListsTheDeviceFolderDownloadsThenPicks() {
        OssStandIn.install()
        CloudResourceStandIn.install()
        // Objects are keyed by this device's MAC address, then client/mac/, then the same address
        // without colons, e.g. AA:BB:CC:DD:EE:01/client/mac/AABBCCDDEE01/lesson.pdf.
        val mac = NetUtil.getMacAddress()
        OssStandIn.objects["$mac/client/mac/${mac.replace(":", "")}/lesson.pdf"] = bytes
        OssStandIn.objects["$mac/client/mac/${mac.replace(":", "")}/plan.txt"] = "plan".toByteArray()
        val act = start()
        // The Cloud entry is reached through the USB card's list, not the device card.
        val tab = tab<TabCloudBinding>(act, "Cloud", usb = true)
        check(TestHost.idleUntil { TestHost.texts(tab.listFile).containsAll(listOf("lesson.pdf", "plan.txt")) })
        val row = (0 until tab.listFile.childCount).map { tab.listFile.getChildAt(it) }.first { "lesson.pdf" in TestHost.texts(it) }
        row.findViewById<View>(R.id.item_download).performClick()
        check(TestHost.idleUntil(20_000) { File(root, "Cloud/lesson.pdf").length() == bytes.size.toLong() })
        assertArrayEquals(bytes, Picker.pickFrom(act, "Cloud", "lesson.pdf"))
    }

    @Test
    fun aiKnowledgeListsTheLibraryFiles() {
        DashScopeStandIn.install()
        // The folder sits under the ufile.data system property and is emptied first, so only the
        // two records written below are in it.
        val library = File(System.getProperty("ufile.data"), "Ailibrary").apply { deleteRecursively(); mkdirs() }
        listOf("notes.txt", "plan.txt").forEach {
            // The id is file-fe- plus the name, e.g. file-fe-plan.txt, and the record file is
            // named by that id plus .json.
            val stored = DashScopeStandIn.Stored("file-fe-$it", it, it.toByteArray(), "file-extract", System.currentTimeMillis() / 1000)
            DashScopeStandIn.files[stored.id] = stored
            File(library, "${stored.id}.json").writeText(stored.json())
        }
        val tab = tab<TabAiknowledgeBinding>(start(), "AI Knowledge")
        check(TestHost.idleUntil { TestHost.texts(tab.listFile).containsAll(listOf("notes.txt", "plan.txt")) })
    }
}
