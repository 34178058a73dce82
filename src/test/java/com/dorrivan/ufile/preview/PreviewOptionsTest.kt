/*
 * Checks the option buttons of the local tab's preview pane against local services started before
 * each test. Online preview uploads the file and opens a viewer overlay, PDFs and SVGs open
 * locally, HWP files go through a converter, two buttons start another app, and the AI buttons
 * upload the file and hand over its id. Each test starts MainAct through Local.start and selects a
 * file with option(). Outcomes are read from toasts, the URL the last overlay WebView loaded,
 * started activities, broadcasts and the services' stores. Several tests press a button twice to
 * check that a cached result is reused without a second upload.
 */
package com.dorrivan.ufile.preview

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import com.dorrivan.standin.DashScopeStandIn
import com.dorrivan.standin.HwpStandIn
import com.dorrivan.standin.OssStandIn
import com.dorrivan.standin.PreviewStandIn
import com.dorrivan.standin.StandInServer
import com.dorrivan.ufile.MainAct
import com.dorrivan.ufile.R
import com.dorrivan.ufile.local.Local
import com.dorrivan.ufile.share.ExitRecorder
import com.google.gson.JsonParser
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.File
import java.io.RandomAccessFile
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.file.Files
import java.nio.file.attribute.PosixFilePermissions
import java.util.Base64

/** The preview pane's option buttons on the local tab: online preview, UMind, AI analysis, AI library. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ExitRecorder::class])
class PreviewOptionsTest {

    @Before
    fun servers() {
        StandInServer.start()
        // Emptied here so each test starts with no stored objects, which the isEmpty checks below
        // rely on.
        OssStandIn.install(); OssStandIn.objects.clear()
        PreviewStandIn.install(); HwpStandIn.install(); DashScopeStandIn.install()
    }

    /** Starts MainAct with [extra] files on the storage. */
    private fun start(extra: (File) -> Unit = {}): MainAct = Local.start { extra(it); Intent() }

    /** Selects [name] in the list and clicks the preview pane's option [button]. */
    private fun option(act: MainAct, name: String, button: Int): MainAct {
        Local.tap(act, name)
        // The button is clicked only once visible, after the selection has updated the pane.
        Local.idle { act.findViewById<View>(button).visibility == View.VISIBLE }
        Local.click(act, button)
        return act
    }

    /** The URL the overlay WebView loaded last. */
    private fun overlayUrl(act: MainAct): String? =
        Shadow.extract<ShadowWindowManagerImpl>(act.application.getSystemService(WindowManager::class.java)).views
            .lastOrNull()?.findViewById<WebView>(R.id.webview)?.let { shadowOf(it).lastLoadedUrl }

    /**
     * Registers an enabled package and its activity with the shadow package manager, optionally
     * with a launcher filter, so the app can find and start it.
     */
    private fun install(act: MainAct, cn: ComponentName, launcher: Boolean = false) {
        val pm = shadowOf(act.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = cn.packageName
            applicationInfo = ApplicationInfo().apply { packageName = cn.packageName; enabled = true }
        })
        pm.addActivityIfNotPresent(cn)
        if (launcher) pm.addIntentFilterForActivity(cn, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    @Test
    fun onlinePreviewUploadsOpensTheViewerAndReusesTheCache() {
        val act = option(start(), "notes.txt", R.id.po_online_pv)
        // The viewer URL carries the uploaded file's address in its url parameter, Base64-encoded
        // and then URL-encoded.
        Local.idle { overlayUrl(act)?.startsWith("https://fileview.example/onlinePreview?url=") == true }
        val url = overlayUrl(act)!!
        // Undoes the two encodings in reverse order: URL-decode the parameter, then Base64-decode
        // it to the source address.
        val source = String(Base64.getDecoder().decode(URLDecoder.decode(url.substringAfter("url="), "UTF-8")))
        // Stripping the local server prefix leaves the object key, whose bytes must be notes.txt's
        // content.
        assertArrayEquals("first line".toByteArray(), OssStandIn.objects[source.removePrefix("http://127.0.0.1/")])
        assertTrue(URL(url).readText().contains("<h1>notes.txt</h1>"))

        // With the store emptied, a second click that still loads the same URL and leaves the
        // store empty shows the upload was not repeated.
        OssStandIn.objects.clear()
        Local.click(act, R.id.po_online_pv)
        // Two overlay WebViews show that the second click opened a new overlay.
        Local.waitEq(2) { Shadow.extract<ShadowWindowManagerImpl>(act.application.getSystemService(WindowManager::class.java)).views.count { it.findViewById<View>(R.id.webview) != null } }
        assertEquals(url, overlayUrl(act))
        assertTrue(OssStandIn.objects.isEmpty())
    }

    @Test
    fun failedUploadClosesTheProgressAndSaysSo() {
        // Points uploads at a local port for this test only; the finally block clears it so later
        // tests use the default.
        System.setProperty("oss.baseUrl", "http://127.0.0.1:9")
        try {
            val act = option(start(), "notes.txt", R.id.po_online_pv)
            Local.idle { Local.toast() == "Share upload failed" }
            // The progress dialog must be closed after the failure.
            Local.idle { !ShadowDialog.getLatestDialog().isShowing }
            assertNull(overlayUrl(act))
        } finally {
            System.clearProperty("oss.baseUrl")
        }
    }

    @Test
    fun onlinePreviewRefusesOver100MbAndOpensSvgLocally() {
        val act = option(start {
            // 101 shl 20 is 105,906,176 bytes, just over 100 MiB; setLength sizes the file without
            // writing any content.
            RandomAccessFile(File(it, "big.txt"), "rw").use { f -> f.setLength(101L shl 20) }
            File(it, "shape.svg").writeText("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"8\" height=\"8\"/>")
        }, "big.txt", R.id.po_online_pv)
        assertEquals("File size too large", Local.toast())
        assertNull(overlayUrl(act))
        // Refused before any upload: no overlay and nothing stored.
        assertTrue(OssStandIn.objects.isEmpty())

        option(act, "shape.svg", R.id.po_online_pv)
        // SVGs open from their local file URL with no upload.
        assertEquals("file://" + File(Local.root, "shape.svg").path, overlayUrl(act))
    }

    @Test
    fun pdfOpensThePdfJsViewerAndHwpGoesThroughTheConverter() {
        val act = option(start { File(it, "paper.hwp").writeText("hwp body") }, "report.pdf", R.id.po_online_pv)
        val pdf = File(Local.root, "report.pdf").absolutePath
        // The local path is URL-encoded into the file parameter, so its slashes appear as %2F.
        assertEquals("file:///android_asset/PdfJS/web/viewer.html?file=file://" + URLEncoder.encode(pdf, "UTF-8"), overlayUrl(act))
        val page = act.assets.open("PdfJS/web/viewer.html").reader().readText()
        // Each src or href of the viewer page is resolved against /PdfJS/web and opened from
        // assets, so a reference like ../x.js becomes PdfJS/x.js; the count of 4 catches a regex
        // that matches fewer references.
        Regex("(?:src|href)=\"([^\"]+)\"").findAll(page).map { it.groupValues[1] }.toList().also { assertEquals(4, it.size) }
            .forEach { act.assets.open(File("/PdfJS/web/$it").canonicalPath.removePrefix("/")).close() }

        val hwp = option(act, "paper.hwp", R.id.po_online_pv)
        Local.idle { overlayUrl(hwp)?.startsWith("https://${HwpStandIn.HOST}/hdv/view/") == true }
        val stored = HwpStandIn.files.entries.single()
        // The converter's view URL names the upload by its stored key and asks for HTML.
        assertEquals("https://${HwpStandIn.HOST}/hdv/view/?file_path=${stored.key}&ext_to=html", overlayUrl(hwp))
        // The second element of the stored pair holds the uploaded bytes.
        assertArrayEquals("hwp body".toByteArray(), stored.value.second)
        assertTrue(URL(overlayUrl(hwp)).readText().contains("<h1>paper.hwp</h1>"))
        // A second preview reopens the cached converter path without a new upload.
        val first = overlayUrl(hwp)
        HwpStandIn.files.clear()
        Local.click(hwp, R.id.po_online_pv)
        assertEquals(first, overlayUrl(hwp))
        assertTrue(HwpStandIn.files.isEmpty())
    }

    @Test
    fun umindInsertAndBackgroundSendTheUMindIntent() {
        val act = option(start(), "notes.txt", R.id.po_insert_um)
        // Before the target app is installed, the button only shows this message.
        assertEquals("UMind have not installed, Please install it on AppStore first.", Local.toast())

        val umind = ComponentName("com.dazzle.umind.board", "com.dazzle.whiteboard.ui.UMindMainActivity")
        install(act, umind, launcher = true)
        // Snapshot, since ExitRecorder.exits keeps counting across tests.
        val exits = ExitRecorder.exits
        Local.click(act, R.id.po_insert_um)
        val insert = shadowOf(act.application).nextStartedActivity
        assertEquals(umind, insert.component)
        assertEquals(File(Local.root, "notes.txt").path, insert.getStringExtra("insert_online_support_file"))
        assertTrue(insert.extras!!.containsKey("insert_online_support_file_cache"))
        // Starting the insert also exits the app once.
        assertEquals(exits + 1, ExitRecorder.exits)

        Local.tap(act, "photo.png")
        // The background button is awaited after selecting photo.png.
        Local.idle { Local.bind(act).poSetAsUmBg.visibility == View.VISIBLE }
        Local.click(act, R.id.po_set_as_um_bg)
        val background = shadowOf(act.application).nextStartedActivity
        assertEquals(umind, background.component)
        assertEquals(File(Local.root, "photo.png").path, background.getStringExtra("set_as_background"))
    }

    @Test
    fun aiAnalysisStartsTheAssistantThenHandsItTheUploadedFileId() {
        val act = start()
        // Registered without a launcher filter; with no server running, the hand-offs come back as
        // started activities.
        install(act, ComponentName("com.daisyos.aiassistant", "com.daisyos.aiassistant.MainActivity"))
        option(act, "notes.txt", R.id.po_ai_analysis)
        val app = shadowOf(act.application)
        Local.idle { Local.toast() == "Upload Success" }
        // single() requires exactly one upload so far.
        val stored = DashScopeStandIn.files.values.single()
        assertEquals("notes.txt", stored.name)
        // The started activities come back latest first.
        assertEquals(listOf(stored.id, File(Local.root, "notes.txt").absolutePath), List(2) { app.nextStartedActivity.getStringExtra("filepath") })

        // With the assistant's server running, both hand-offs go by broadcast.
        shadowOf(act.getSystemService(ActivityManager::class.java)).setServices(listOf(ActivityManager.RunningServiceInfo().apply {
            service = ComponentName("com.daisyos.aiassistant", "com.daisyos.aiassistant.server.AiAssistantServer")
        }))
        // The second click uploads again, so DashScopeStandIn.files ends up with two entries.
        Local.click(act, R.id.po_ai_analysis)
        Local.idle { DashScopeStandIn.files.size == 2 }
        val second = DashScopeStandIn.files.values.first { it.id != stored.id }.id
        // broadcastIntents keeps send order, so here the path comes before the new id.
        Local.waitEq(listOf(File(Local.root, "notes.txt").absolutePath, second)) {
            app.broadcastIntents.filter { it.action == "com.dorrivan.AiAssistant.Analysis" }.map { it.getStringExtra("filepath") }
        }
    }

    @Test
    fun aiLibraryStoresTheUploadRecordUnderItsId() {
        // Deleted first, so the wait below sees only this test's record.
        val library = File(System.getProperty("ufile.data"), "Ailibrary").apply { deleteRecursively() }
        // 21 shl 20 is 22,020,096 bytes, 21 MiB, just over the 20 MB image limit.
        val act = option(start { RandomAccessFile(File(it, "poster.png"), "rw").use { f -> f.setLength(21L shl 20) } }, "notes.txt", R.id.po_ai_library)
        // The folder gaining an entry marks the stored record.
        Local.idle { library.list()?.isNotEmpty() == true }
        val stored = DashScopeStandIn.files.values.single()
        // The record file is named by the upload id and holds that id and the original file name.
        val record = JsonParser.parseString(File(library, "${stored.id}.json").readText()).asJsonObject
        assertEquals(stored.id, record["id"].asString)
        assertEquals("notes.txt", record["filename"].asString)
        assertEquals("Upload Success", Local.toast())
        // Other users may read the library, but not change it.
        assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(library.toPath())))
        assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(File(library, "${stored.id}.json").toPath())))

        // Images above 20 MB are refused before any upload.
        option(act, "poster.png", R.id.po_ai_library)
        assertEquals("Upload failed. Image size must be less than 20M.", Local.toast())
        // Still one file, so the refused image was never uploaded.
        assertEquals(1, DashScopeStandIn.files.size)
    }
}
