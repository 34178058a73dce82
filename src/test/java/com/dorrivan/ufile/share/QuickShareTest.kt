/*
 * Drives the quick-share feature end to end under Robolectric. It covers sharing a selected local
 * file through the pre-share and result dialogs, and listing, re-showing and deleting this
 * device's own shares. It also covers downloading by code from local search or the code box,
 * receiving a file pushed through the MQTT broker, and sharing content sent from another app
 * through ShareAct. Before each test, setUp starts the HTTP server, installs the OSS, vendor API
 * and MQTT handlers, mounts storage and writes notes.txt. Tests then check both the UI and what
 * VendorApiStandIn.shares and OssStandIn.objects recorded. The helpers build on each other:
 * start() waits for notes.txt to be listed, shareTab() opens the quick-share card, and idle()
 * pumps the looper until a condition holds or fails the test.
 */
package com.dorrivan.ufile.share

import android.app.Dialog
import android.content.ClipData
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.OpenableColumns
import android.text.format.Formatter
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.standin.MqttBrokerStandIn
import com.dorrivan.standin.MqttConfigStandIn
import com.dorrivan.standin.OssStandIn
import com.dorrivan.standin.StandInServer
import com.dorrivan.standin.VendorApiStandIn
import com.dorrivan.ufile.MainAct
import com.dorrivan.ufile.Manager
import com.dorrivan.ufile.R
import com.dorrivan.ufile.ShareAct
import com.dorrivan.ufile.databinding.TabLocalBinding
import com.dorrivan.ufile.databinding.TabShareBinding
import com.dorrivan.ufile.net.api.NetUtil
import com.dorrivan.ufile.oss.OssImportDialog
import com.dorrivan.ufile.oss.OssShareDialog
import com.dorrivan.ufile.oss.OssShareManager
import com.dorrivan.ufile.oss.OssShareResultDialog
import com.dorrivan.ufile.tab.LocalTab
import com.dorrivan.ufile.tab.ShareTab
import com.dorrivan.ufile.testing.AndroidHttpHeaders
import com.dorrivan.ufile.testing.AndroidRetrofit
import com.dorrivan.ufile.testing.TestHost
import com.dorrivan.ufile.utils.UFileProvider
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.File
import java.nio.file.Files

/** AppUtils.exitApp ends the process; here it is only recorded. */
@Implements(AppUtils::class)
class ExitRecorder {
    companion object {
        /**
         * Counts exitApp calls for the whole run and is never reset, so a test reads it before
         * acting and compares against that value plus one.
         */
        var exits = 0

        @JvmStatic
        @Implementation
        fun exitApp() { exits++ }
    }
}

/** Another app's provider that names one file and gives no file path. */
class SenderProvider : ContentProvider() {
    /**
     * Set by the test right after the provider is created; a query before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var file: File
    override fun onCreate() = true
    /**
     * Returns one row for any uri, projection or selection: the file's name and length, e.g.
     * from-app.txt and 30000.
     */
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf(file.name, file.length())) }
    /**
     * Every uri reports text/plain.
     */
    override fun getType(uri: Uri) = "text/plain"
    /**
     * No writes are supported: insert gives null, and delete and update report zero rows.
     */
    override fun insert(uri: Uri, v: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
}

/**
 * ExitRecorder records exitApp, and AndroidRetrofit makes Retrofit call back on the main thread.
 * NATIVE graphics makes bitmaps hold real pixels, which qr() needs in order to decode the code.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ExitRecorder::class, AndroidRetrofit::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QuickShareTest {
    /**
     * The mounted external storage folder, set again in each setUp.
     */
    private lateinit var root: File
    /**
     * Byte i is i*7 truncated to a byte; e.g. index 40 gives 280, stored as 24. Uploads and
     * downloads are compared against these 30,000 bytes.
     */
    private val bytes = ByteArray(30_000) { (it * 7).toByte() }

    @Before
    fun setUp() {
        // Blankj's utilities keep the application they were given, so each test hands them its
        // own.
        Utils.init(RuntimeEnvironment.getApplication())
        AndroidHttpHeaders.install()
        StandInServer.start()
        OssStandIn.install()
        VendorApiStandIn.install()
        MqttConfigStandIn.install()
        MqttBrokerStandIn.start()
        root = TestHost.mountInternalStorage()
        // Registers 1,048,576 total blocks with 524,288 free and available for root, the same
        // figures mountInternalStorage sets.
        ShadowStatFs.registerStats(root, 1 shl 20, 1 shl 19, 1 shl 19)
        // Written before any activity starts, so start() can wait for this file's row.
        File(root, "notes.txt").writeBytes(bytes)
    }

    @After
    fun tearDown() {
        // Clears the value a share flow leaves in OssShareManager so it does not carry into the
        // next test.
        OssShareManager.sharedismiss = null
    }

    /**
     * Fails the test if done still does not hold after idleUntil's default ten seconds.
     */
    private fun idle(done: () -> Boolean) = assertTrue(TestHost.idleUntil(done = done))
    /**
     * Gives null when there is no toast or its view has no message TextView.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    private fun dialog() = ShadowDialog.getLatestDialog()
    /**
     * Only rows the RecyclerView has laid out as children, not every adapter item.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }
    /**
     * Throws NoSuchElementException when no shown row contains name.
     */
    private fun row(list: RecyclerView, name: String) = rows(list).first { TestHost.texts(it).contains(name) }
    private fun text(d: Dialog, id: Int) = d.findViewById<TextView>(id).text.toString()

    private fun start(): MainAct {
        val act = Robolectric.buildActivity(MainAct::class.java).setup().get()
        // Manager's edit mode and selection outlive an activity, so they are reset before waiting
        // for the list.
        Manager.isEditMode = false
        Manager.selectedList.clear()
        idle { rows(act.findViewById(R.id.list_file)).any { TestHost.texts(it).contains("notes.txt") } }
        return act
    }

    private fun local(act: MainAct) = act.supportFragmentManager.fragments.filterIsInstance<LocalTab>().single()

    private fun shareTab(act: MainAct): TabShareBinding {
        // Picks the card entry whose type is 2 and calls the card's click callback with it; !!
        // fails the test if no callback is set.
        act.bind.layoutCardDevice.devicesList.first { it.type == 2 }.let { act.bind.layoutCardDevice.click!!(it) }
        // ShareTab's binding is read only once the fragment is added and not hidden.
        idle { act.supportFragmentManager.fragments.any { it is ShareTab && !it.isHidden } }
        return act.supportFragmentManager.fragments.filterIsInstance<ShareTab>().single().bind as TabShareBinding
    }

    /** Reads the QR code an ImageView shows. */
    private fun qr(iv: ImageView): String {
        // Copies to ARGB_8888 so getPixels yields the packed 32-bit colours that
        // RGBLuminanceSource reads.
        val bm = (iv.drawable as BitmapDrawable).bitmap.copy(Bitmap.Config.ARGB_8888, false)
        val px = IntArray(bm.width * bm.height).also { bm.getPixels(it, 0, bm.width, 0, 0, bm.width, bm.height) }
        // decode throws when no QR code is found, which fails the test.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bm.width, bm.height, px)))).text
    }

    /**
     * A long click selects notes.txt, then the share menu item opens the pre-share dialog.
     */
    private fun selectAndShare(act: MainAct): Dialog {
        row(act.findViewById(R.id.list_file), "notes.txt").performLongClick()
        act.findViewById<View>(R.id.menu_share).performClick()
        // The condition never holds, so this always idles the full 300 ms to let the dialog
        // appear.
        TestHost.idleUntil(300) { false }
        return dialog().also { assertTrue(it is OssShareDialog) }
    }

    @Test
    fun menuBarShareUploadsRegistersAndShowsCodeAndQr() {
        val act = start()
        val pre = selectAndShare(act)
        assertEquals("File name: notes.txt", text(pre, R.id.tv_file_name))
        // Picks rb_7; the check below expects expire_time minus add_time to be 604800, i.e. 7 ×
        // 86400 seconds.
        pre.findViewById<View>(R.id.rb_7).performClick()
        pre.findViewById<View>(R.id.bt_share).performClick()
        idle { dialog() is OssShareResultDialog }
        val share = VendorApiStandIn.shares.last().data
        assertEquals(NetUtil.getMacAddress(), VendorApiStandIn.shares.last().mac)
        assertEquals(604800L, (share["expire_time"] as String).toLong() - (share["add_time"] as String).toLong())
        assertArrayEquals(bytes, OssStandIn.objects[(share["file_down_url"] as String).substringAfter("127.0.0.1/")])
        assertEquals("30000", share["file_size"])
        val result = dialog()
        val code = share["quick_code"] as String
        // The code is shown in groups of four joined by two spaces, e.g. "ABCD1234" becomes "ABCD
        // 1234".
        assertEquals(code.chunked(4).joinToString("  "), text(result, R.id.tv_code))
        val iv = result.findViewById<ImageView>(R.id.iv_qr)
        idle { iv.drawable is BitmapDrawable }
        assertEquals(share["file_down_url"], qr(iv))
        assertFalse(Manager.progressDialog!!.isShowing)
        // The enlarged QR is added through the WindowManager, not as a dialog, so it is looked for
        // among that manager's views.
        val wm = Shadow.extract<ShadowWindowManagerImpl>(act.application.getSystemService(WindowManager::class.java))
        iv.performClick()
        assertTrue(wm.views.any { it.findViewById<ImageView>(R.id.bigqr) != null })
    }

    @Test
    fun sharingAFileGoneSinceSelectionOnlyToasts() {
        val act = start()
        val pre = selectAndShare(act)
        // The file is removed after the dialog opened, so the share button meets a missing file.
        File(root, "notes.txt").delete()
        val before = VendorApiStandIn.shares.size
        pre.findViewById<View>(R.id.bt_share).performClick()
        TestHost.idleUntil(500) { false }
        assertEquals("The file to share does not exist", toast())
        // No share was registered with the vendor API.
        assertEquals(before, VendorApiStandIn.shares.size)
    }

    @Test
    fun quickShareTabListsMySharesReshowsQrAndDeletes() {
        val mine = VendorApiStandIn.shareFrom(NetUtil.getMacAddress(), "plan.txt", bytes)
        // A share from another MAC must not appear, since the tab lists only this device's shares.
        VendorApiStandIn.shareFrom("AA:BB:CC:DD:EE:FF", "theirs.txt", bytes)
        val tab = shareTab(start())
        idle { rows(tab.listFile).any { TestHost.texts(it).contains("plan.txt") } }
        assertFalse(rows(tab.listFile).any { TestHost.texts(it).contains("theirs.txt") })
        val row = row(tab.listFile, "plan.txt")
        // The size text is built with the same Formatter and context, so the check holds in any
        // locale.
        assertTrue(TestHost.texts(row).containsAll(listOf("Not downloaded", Formatter.formatFileSize(row.context, 30000))))

        row.findViewById<View>(R.id.item_qrcode).performClick()
        idle { dialog() is OssShareResultDialog }
        assertEquals(mine.code.chunked(4).joinToString("  "), text(dialog(), R.id.tv_code))
        dialog().dismiss()

        row.findViewById<View>(R.id.item_delete).performClick()
        TestHost.idleUntil(300) { false }
        assertEquals("Delete the selected files?", text(dialog(), R.id.message))
        dialog().findViewById<View>(R.id.button_ok).performClick()
        // The share is matched by identity, so this waits until that record itself is removed and
        // its row is gone.
        idle { VendorApiStandIn.shares.none { it === mine } && rows(tab.listFile).none { TestHost.texts(it).contains("plan.txt") } }
    }

    @Test
    fun codeTypedInLocalSearchDownloadsIntoQuickShareAndOpens() {
        val theirs = VendorApiStandIn.shareFrom("AA:BB:CC:DD:EE:01", "lesson.pdf", bytes)
        val act = start()
        val search = (local(act).bind as TabLocalBinding)
        // A share code typed in local search switches to ShareTab and downloads the file.
        search.searchBox.setText(theirs.code)
        search.searchButton.performClick()
        idle { act.supportFragmentManager.fragments.any { it is ShareTab && !it.isHidden } }
        val tab = act.supportFragmentManager.fragments.filterIsInstance<ShareTab>().single().bind as TabShareBinding
        // Downloads land in "Quick Share" named share_id, underscore, file name.
        val target = File(root, "Quick Share/${theirs.data["share_id"]}_lesson.pdf")
        idle { target.isFile && target.length() == bytes.size.toLong() }
        assertArrayEquals(bytes, target.readBytes())
        idle { rows(tab.listFile).any { TestHost.texts(it).containsAll(listOf("lesson.pdf", "Downloaded")) } }
        val viewer = ComponentName("viewer.example", "viewer.example.Show")
        // Registers a viewer for application/pdf so the row click's ACTION_VIEW resolves to an
        // activity.
        shadowOf(act.packageManager).addActivityIfNotPresent(viewer)
        shadowOf(act.packageManager).addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataType("application/pdf") })
        row(tab.listFile, "lesson.pdf").performClick()
        val open = shadowOf(act.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        // The file is opened through UFileProvider's content uri, not a file path.
        assertEquals(UFileProvider.getUriForFile(target), open.data)
    }

    @Test
    fun wrongCodeInCodeBoxShowsError() {
        val tab = shareTab(start())
        tab.inputBox.setText("ZZZZ2222")
        tab.downloadButton.performClick()
        idle { toast() == "Invalid share code" }
        // list() gives null when the folder does not exist; orEmpty turns that into no names.
        assertFalse(File(root, "Quick Share").list().orEmpty().any { it.contains("ZZZZ") })
    }

    @Test
    fun importDialogShowsBrokerCodeAndPushedFileLandsListedAndDeletes() {
        val tab = shareTab(start())
        tab.importButton.performClick()
        val import = dialog() as OssImportDialog
        // The code arrives asynchronously from the broker config, so the test waits for it before
        // reading.
        idle { import.binding.tvCode.text.isNotEmpty() }
        val code = import.binding.tvCode.text.toString()
        assertEquals("https://fileview.example", import.binding.tvUrl.text.toString())
        assertEquals(View.GONE, import.binding.tvNetErr.visibility)
        idle { import.binding.ivQr.drawable is BitmapDrawable }
        // The QR encodes tvUrl, then "/quick/", then the code.
        assertEquals("https://fileview.example/quick/$code", qr(import.binding.ivQr))

        // Pushes a file addressed to the shown code; it is saved under its own name in Quick
        // Share.
        MqttBrokerStandIn.push(code, "photo.jpg", bytes)
        val landed = File(root, "Quick Share/photo.jpg")
        idle { toast() == "Received ${landed.path}" }
        assertArrayEquals(bytes, landed.readBytes())
        import.dismiss()
        // storageIcon reloads the list so the received file appears, marked Imported.
        tab.storageIcon.performClick()
        idle { rows(tab.listFile).any { TestHost.texts(it).containsAll(listOf("photo.jpg", "Imported")) } }

        row(tab.listFile, "photo.jpg").findViewById<View>(R.id.item_delete).performClick()
        TestHost.idleUntil(300) { false }
        dialog().findViewById<View>(R.id.button_ok).performClick()
        idle { rows(tab.listFile).none { TestHost.texts(it).contains("photo.jpg") } }
        // Deleting an imported file also removes it from disk.
        assertFalse(landed.exists())
    }

    @Test
    fun shareActSharesSentContentForSevenDaysAndClosesWithTheResult() {
        val sent = File(Files.createTempDirectory("sender").toFile(), "from-app.txt").apply { writeBytes(bytes) }
        val uri = Uri.parse("content://sender.files/1")
        // Registers the provider under the authority sender.files and sets its file before any
        // query can arrive.
        Robolectric.setupContentProvider(SenderProvider::class.java, "sender.files").file = sent
        // Opening the uri yields this single stream, which can be read only once.
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStream(uri, sent.inputStream())
        // The uri is passed as ClipData rather than an EXTRA_STREAM extra.
        val intent = Intent(Intent.ACTION_SEND).apply { clipData = ClipData.newRawUri("", uri) }
        val before = ExitRecorder.exits
        val act = Robolectric.buildActivity(ShareAct::class.java, intent).setup().get()
        idle { dialog() is OssShareResultDialog }
        val share = VendorApiStandIn.shares.last().data
        assertEquals("from-app.txt", share["file_name"])
        // Nothing was chosen in ShareAct, yet limit_time is 7.
        assertEquals(7, share["limit_time"])
        dialog().dismiss()
        assertTrue(act.isFinishing)
        // Dismissing the result finishes ShareAct and calls exitApp exactly once.
        assertEquals(before + 1, ExitRecorder.exits)
    }
}
