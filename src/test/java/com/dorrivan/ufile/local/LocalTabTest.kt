/*
 * Exercises the local tab's file list on the fixture folder Local builds. It covers selecting and
 * opening folders, with the breadcrumb, storage icon and back button as ways up, and a manual
 * refresh. It also switches to list view and sorts by each key in both directions, and covers
 * keyword search and the type filters. The tab lists folders ahead of files, and a first tap on a
 * row selects it while a second tap opens it.
 */
package com.dorrivan.ufile.local

import android.view.View
import android.widget.PopupWindow
import com.dorrivan.ufile.R
import com.dorrivan.ufile.tab.LocalHelper
import com.dorrivan.ufile.testing.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Ime::class])
class LocalTabTest {
    /**
     * The seven fixture files in ascending name order, which is how the tab lists them after the
     * Docs folder.
     */
    private val files = listOf("app.apk", "cert.crt", "clip.mp4", "notes.txt", "photo.png", "report.pdf", "song.mp3")

    @Test
    fun browsesFoldersBreadcrumbRootBackAndRefresh() {
        val act = Local.start()
        assertEquals(listOf("Docs") + files, Local.names(act))
        // The title counts only files, so Docs is left out of the 7.
        assertEquals("7 files", Local.bind(act).pvTitle.text.toString())
        assertTrue(Local.bind(act).pvTitle.isShown)

        // A first tap selects the folder: the pane shows its title, icon and modified time.
        Local.tap(act, "Docs")
        Local.waitEq("Folder") { Local.bind(act).pvTitle.text.toString() }
        Local.bind(act).run { assertTrue(pvTitle.isShown && pvImage.isShown && pvModifyTime.text.startsWith("Modified: ")) }
        // A second tap on the selected folder opens it.
        Local.tap(act, "Docs")
        Local.waitEq(listOf("inner.txt")) { Local.names(act) }
        // The breadcrumb's texts include the ">" separator between entries.
        Local.waitEq(listOf("Internal storage", ">", "Docs")) { TestHost.texts(Local.bind(act).listPath) }
        Local.crumb(act, "Internal storage")
        Local.waitEq(8) { Local.names(act).size }

        // Docs is already selected from before, yet two taps are still made: the first only
        // selects, and the second opens.
        Local.tap(act, "Docs"); Local.tap(act, "Docs")
        Local.waitEq(listOf("inner.txt")) { Local.names(act) }
        Local.click(act, R.id.storage_icon)
        Local.waitEq(8) { Local.names(act).size }

        Local.tap(act, "Docs"); Local.tap(act, "Docs")
        Local.waitEq(listOf("inner.txt")) { Local.names(act) }
        Local.click(act, R.id.menu_back)
        Local.waitEq(8) { Local.names(act).size }

        // The file is written without the app knowing, so it appears only after refresh reloads
        // the folder.
        File(Local.root, "added.txt").writeText("x")
        Local.click(act, R.id.refresh)
        Local.idle { Local.names(act).contains("added.txt") }
    }

    @Test
    fun switchesToListAndSortsByEachKeyBothWays() {
        val act = Local.start()
        // The tab starts in grid mode; view_type switches it to the list adapter, whose rows have
        // a size column.
        Local.click(act, R.id.view_type)
        Local.idle { Local.bind(act).listFile.adapter is LocalHelper.LItemAdapter && Local.names(act).size == 8 }
        // Folders show "-" in the size column rather than a size.
        assertEquals("-", Local.row(act, "Docs").findViewById<android.widget.TextView>(R.id.item_size).text.toString())

        // Opens the order popup, clicks one of its rows, and waits until the popup closes, so the
        // returned names are those of the new sort.
        fun sortBy(row: Int): List<String> {
            Local.click(act, R.id.order_by)
            val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow as PopupWindow
            pop.contentView.findViewById<View>(row).performClick()
            Local.idle { !pop.isShowing }
            return Local.names(act)
        }
        // Sorting by size keeps Docs ahead of all files.
        assertEquals(listOf("Docs") + files.sortedBy { File(Local.root, it).length() }, sortBy(R.id.order_by_size))
        // Ascending by type orders the files by extension: apk, crt, mp3, mp4, pdf, png, txt.
        assertEquals(listOf("Docs", "app.apk", "cert.crt", "song.mp3", "clip.mp4", "report.pdf", "photo.png", "notes.txt"),
            sortBy(R.id.order_by_type))
        // 1_000_000 ms after the epoch is older than every other fixture, so ascending time puts
        // report.pdf right after Docs, at index 1.
        File(Local.root, "report.pdf").setLastModified(1_000_000L)
        assertEquals("report.pdf", sortBy(R.id.order_by_modify_time)[1])
        // The order button reverses the direction but keeps Docs first, so report.pdf moves to the
        // end.
        Local.click(act, R.id.order)
        assertEquals("report.pdf", Local.names(act).last())
        assertEquals("Docs", Local.names(act).first())
        // The descending direction stays in effect when the key changes, so names come back in
        // reverse order.
        assertEquals(listOf("Docs") + files.reversed(), sortBy(R.id.order_by_name))
    }

    @Test
    fun searchesByKeywordAndFiltersByType() {
        val act = Local.start()
        // "NOT" matches notes.txt regardless of case.
        Local.bind(act).searchBox.setText("NOT")
        Local.click(act, R.id.search_button)
        Local.waitEq(listOf("notes.txt")) { Local.names(act) }
        Local.waitEq("1 results") { Local.bind(act).pvTitle.text.toString() }

        // A type filter replaces the keyword: the list shows every pdf, not only the pdf files
        // matching "NOT".
        Local.click(act, R.id.pdf)
        Local.waitEq(listOf("report.pdf")) { Local.names(act) }
        Local.click(act, R.id.photo)
        Local.waitEq(listOf("photo.png")) { Local.names(act) }
        assertEquals("Searching PHOTO", Local.toast())
        // ALL drops the filter and shows the root's 8 entries again.
        Local.click(act, R.id.all)
        Local.waitEq(8) { Local.names(act).size }
    }
}
