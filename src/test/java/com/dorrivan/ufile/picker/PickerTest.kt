/*
 * Opens PickerAct from intents another app would send and checks what comes back: a content URI or
 * clip data for files, a folder for tree requests, selection limits, cancel handling and a
 * broadcast in assistant mode. Picker is the shared driver, also used by PickerSourcesTest. Its
 * start() resolves the intent through the manifest and waits for the storage list, tap() and
 * files() click rows of the local tab, and confirm() presses confirm and waits for the activity to
 * finish. Results are read from the activity's Robolectric shadow and through the app's content
 * resolver.
 */
package com.dorrivan.ufile.picker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.ufile.R
import com.dorrivan.ufile.testing.TestHost
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File

/** AppUtils.exitApp ends the process; here it only counts. */
@Implements(AppUtils::class)
class PickerExit {
    companion object {
        /**
         * Never reset between tests, so tests read it before acting and compare only the increase.
         */
        var exits = 0

        @JvmStatic
        @Implementation
        fun exitApp() { exits++ }
    }
}

/** Starts PickerAct as another app would, and taps what it shows. */
object Picker {
    val app get() = RuntimeEnvironment.getApplication()

    fun start(intent: Intent): PickerAct {
        // The caller's intent reaches the picker through its manifest filters.
        val found = app.packageManager.queryIntentActivities(intent, 0).map { it.activityInfo.name }
        // Fails, showing the matched names, unless the manifest routes this intent to PickerAct.
        assertTrue(found.toString(), PickerAct::class.java.name in found)
        // The utility library is initialised with the application before the activity is built.
        Utils.init(app)
        // setup() takes the activity through create, start, resume and visible, so it is live when
        // returned.
        val act = Robolectric.buildActivity(PickerAct::class.java, intent).setup().get()
        // PickerManager outlives a test in the shared sandbox: start as a fresh process would.
        PickerManager.selectedList.clear()
        // A Docs entry shows that the internal storage listing has loaded; callers must create
        // that folder first.
        check(TestHost.idleUntil { "Docs" in TestHost.texts(act.window.decorView) })
        return act
    }

    /**
     * Waits for name in list, which must be a RecyclerView, then clicks or long-clicks the first
     * attached row showing that text; rows that are not laid out are not searched, so first()
     * throws for them.
     */
    fun tap(list: View, name: String, long: Boolean = false) {
        check(TestHost.idleUntil { name in TestHost.texts(list) })
        val rv = list as RecyclerView
        val item = (0 until rv.childCount).map { rv.getChildAt(it) }.first { name in TestHost.texts(it) }
        if (long) item.performLongClick() else item.performClick()
        // The condition is never true, so this call only gives the UI its limit to settle after
        // the click.
        TestHost.idleUntil(300) { false }
    }

    /**
     * single() fails unless exactly one LocalTab fragment is attached.
     */
    fun files(act: PickerAct): View = act.supportFragmentManager.fragments.filterIsInstance<LocalTab>().single().bind.listFile

    /**
     * Taps a storage or service entry in the device card's list.
     */
    fun device(act: PickerAct, name: String) = tap(act.bind.layoutCardDevice.findViewById(R.id.list_devices), name)

    fun confirm(act: PickerAct) {
        act.findViewById<View>(R.id.menu_confirm).performClick()
        // The outcome of this wait is ignored; callers assert the result code themselves.
        TestHost.idleUntil(700) { act.isFinishing }
    }

    /**
     * Reads the whole stream through the app's resolver, as the calling app would; a null stream
     * fails with a NullPointerException.
     */
    fun read(uri: Uri) = app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }

    /** Opens [folder] of the internal storage, picks [name] there and returns the bytes the caller reads from the result. */
    fun pickFrom(act: PickerAct, folder: String, name: String): ByteArray {
        device(act, "Internal storage")
        tap(files(act), folder)
        tap(files(act), folder)
        tap(files(act), name)
        confirm(act)
        // A single pick comes back as the result intent's data, not as clip data.
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
        return read(shadowOf(act).resultIntent.data!!)
    }
}

/** Another app asks the picker for files or a folder of the internal storage and reads what it gets back. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PickerExit::class])
class PickerTest {
    private lateinit var root: File
    private val app get() = Picker.app

    @Before
    fun files() {
        // Each test gets freshly mounted storage holding one folder with one file and three loose
        // files.
        root = TestHost.mountInternalStorage()
        File(root, "Docs").mkdirs()
        File(root, "Docs/inner.txt").writeText("inner")
        File(root, "a.txt").writeText("alpha")
        // 3000 bytes counting up and wrapping past 255, so index 256 is 0 again; large enough to
        // catch a partial read.
        File(root, "b.bin").writeBytes(ByteArray(3000) { it.toByte() })
        File(root, "c.txt").writeText("gamma")
    }

    private fun start(intent: Intent) = Picker.start(intent)
    private fun tap(act: PickerAct, name: String, long: Boolean = false) = Picker.tap(Picker.files(act), name, long)
    private fun confirm(act: PickerAct) = Picker.confirm(act)
    private fun read(uri: Uri) = Picker.read(uri)
    /**
     * The status view shows either the current selection or the limit message.
     */
    private fun status(act: PickerAct) = act.findViewById<android.widget.TextView>(R.id.menu_status).text.toString()

    @Test
    fun getContentSingleReturnsProviderUri() {
        val act = start(Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE))
        tap(act, "b.bin")
        assertEquals("Selected: b.bin", status(act))
        confirm(act)
        val shadow = shadowOf(act)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        val data = shadow.resultIntent
        assertEquals("content://${app.packageName}${File(root, "b.bin").path}", data.data.toString())
        // The caller needs this read grant to open the returned URI.
        assertTrue(data.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertArrayEquals(File(root, "b.bin").readBytes(), read(data.data!!))
        // The paths extra carries plain file paths next to the URI.
        assertEquals(listOf(File(root, "b.bin").path), data.getStringArrayListExtra("paths"))
        assertTrue(act.isFinishing)
    }

    @Test
    fun getContentMultipleReturnsClipData() {
        val act = start(Intent(Intent.ACTION_GET_CONTENT).setType("*/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true))
        tap(act, "a.txt")
        tap(act, "c.txt")
        confirm(act)
        val data = shadowOf(act).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
        val clip = data.clipData!!
        assertEquals(2, clip.itemCount)
        // Clip items keep the tap order, a.txt before c.txt.
        assertEquals(listOf("alpha", "gamma"), (0 until 2).map { String(read(clip.getItemAt(it).uri)) })
        // The calling app sees each file's own type, through getType and the mime_type column.
        val uri = clip.getItemAt(0).uri
        assertEquals("text/plain", app.contentResolver.getType(uri))
        app.contentResolver.query(uri, arrayOf("mime_type"), null, null, null)!!.use { assertTrue(it.moveToFirst()); assertEquals("text/plain", it.getString(0)) }
    }

    @Test
    fun overMaxCountShowsMessageAndBlocksConfirm() {
        // The picker's own action with a limit of 1; the message appears as soon as the second
        // file is selected, before any confirm.
        val act = start(Intent("dorrivan.intent.action.GET_CONTENT").putExtra("UFILE_MAX_SELECTION_COUNT", 1))
        tap(act, "a.txt")
        tap(act, "c.txt")
        assertEquals("At most 1 can be selected, 2 selected", status(act))
        // Confirm stays disabled while over the limit, so no result can be returned.
        assertTrue(!act.findViewById<View>(R.id.menu_confirm).isEnabled)
    }

    @Test
    fun openDocumentTreeReturnsFolder() {
        val act = start(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE))
        // A long press selects the folder for the result.
        tap(act, "Docs", long = true)
        confirm(act)
        val data = shadowOf(act).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
        assertEquals(listOf(File(root, "Docs").path), data.getStringArrayListExtra("paths"))
        assertEquals("content://${app.packageName}${File(root, "Docs").path}", data.data.toString())
    }

    @Test
    fun cancelLeavesEditModeThenCancels() {
        val act = start(Intent(Intent.ACTION_PICK).setType("*/*"))
        // Snapshot, since PickerExit.exits keeps counting across tests.
        val exits = PickerExit.exits
        tap(act, "a.txt")
        // File picks start in edit mode: the first cancel only leaves it and drops the selection.
        act.findViewById<View>(R.id.menu_cancel).performClick()
        assertTrue(PickerManager.selectedList.isEmpty() && !act.isFinishing)
        act.findViewById<View>(R.id.menu_cancel).performClick()
        // The second cancel ends with RESULT_CANCELED and no data, and calls AppUtils.exitApp
        // once.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(act).resultCode)
        assertEquals(null, shadowOf(act).resultIntent.data)
        assertTrue(act.isFinishing)
        assertEquals(exits + 1, PickerExit.exits)
    }

    @Test
    fun aiAssistantGetsCutFileBroadcast() {
        // The AiAssistant extra is the string true, not a boolean.
        val act = start(Intent(Intent.ACTION_GET_CONTENT).setType("*/*").putExtra("AiAssistant", "true"))
        tap(act, "a.txt")
        confirm(act)
        // last takes the newest broadcast with this action; the file goes out as a plain path in
        // cutPath.
        val sent = shadowOf(app).broadcastIntents.last { it.action == "com.dorrivan.AiAssistant.CutFile" }
        assertEquals(File(root, "a.txt").path, sent.getStringExtra("cutPath"))
    }
}
