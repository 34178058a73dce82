/*
 * Tests the menu bar's file operations on the local tab: copy, cut, paste (including overwrite
 * prompts), delete, rename, new folder, select all, and back. A long click on a row selects it for
 * the menu, and actions that ask for a name or a confirmation do so through dialogs the helpers
 * fill in and accept. Each test runs its steps in order on one activity, so the file tree and the
 * Manager edit state carry over from step to step.
 */
package com.dorrivan.ufile.local

import android.widget.EditText
import com.dorrivan.ufile.MainAct
import com.dorrivan.ufile.Manager
import com.dorrivan.ufile.R
import com.dorrivan.ufile.dialog.ConfirmDialog
import com.dorrivan.ufile.testing.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Ime::class])
class MenuBarTest {

    /**
     * A long click puts the row into the selection that the menu's copy, cut, rename and delete
     * act on.
     */
    private fun hold(act: MainAct, name: String) {
        Local.row(act, name).performLongClick()
        TestHost.idleUntil(300) { false }
    }

    private fun enterDocs(act: MainAct) {
        // The first tap only selects Docs and the second opens it; the wait holds only while no
        // folder inside Docs sorts ahead of inner.txt.
        Local.tap(act, "Docs"); Local.tap(act, "Docs")
        Local.idle { Local.names(act).firstOrNull() == "inner.txt" }
    }

    private fun confirm() {
        // Waits for the dialog before pressing OK, because the dialog can appear after the click
        // returns.
        Local.idle { (ShadowDialog.getLatestDialog() as? ConfirmDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as ConfirmDialog).binding.buttonOk.performClick()
    }

    /** Types [text] into the shown input dialog and confirms. */
    private fun input(text: String) {
        // Takes the newest dialog, so it must be called right after the menu click that opens the
        // input dialog.
        val dlg = ShadowDialog.getLatestDialog()
        dlg.findViewById<EditText>(R.id.input_box).setText(text)
        dlg.findViewById<android.view.View>(R.id.button_ok).performClick()
        TestHost.idleUntil(300) { false }
    }

    @Test
    fun copiesCutsOverwritesAndDeletes() {
        val act = Local.start()
        val docs = File(Local.root, "Docs")
        // No photo.png exists in Docs yet, so this paste completes without asking to overwrite.
        hold(act, "photo.png")
        Local.click(act, R.id.menu_copy)
        enterDocs(act)
        Local.click(act, R.id.menu_paste)
        Local.idle { Local.toast() == "Done" && Local.names(act).contains("photo.png") }
        assertTrue(File(docs, "photo.png").length() > 0)

        Local.click(act, R.id.menu_back)
        Local.idle { Local.names(act).contains("report.pdf") }
        // Gives the root's photo.png new contents, so the move over the earlier copy in Docs can
        // be told apart.
        File(Local.root, "photo.png").writeText("first line")
        hold(act, "photo.png")
        Local.click(act, R.id.menu_cut)
        enterDocs(act)
        Local.click(act, R.id.menu_paste)
        // Docs already holds photo.png from the copy above, so the paste asks to overwrite first.
        confirm()
        Local.idle { Local.toast() == "Done" && !File(Local.root, "photo.png").exists() }
        assertEquals("first line", File(docs, "photo.png").readText())

        hold(act, "inner.txt")
        Local.click(act, R.id.menu_delete)
        confirm()
        // Only the moved photo.png is left in Docs after inner.txt is deleted.
        Local.idle { Local.names(act) == listOf("photo.png") }
        assertFalse(File(docs, "inner.txt").exists())
    }

    @Test
    fun renamesMakesFoldersSelectsAllAndBacksOut() {
        val act = Local.start()
        hold(act, "notes.txt")
        Local.click(act, R.id.menu_rename)
        // An empty name is refused with a toast, and the file keeps its name.
        input("")
        assertEquals("Rename failed", Local.toast())
        hold(act, "notes.txt")
        Local.click(act, R.id.menu_rename)
        input("memo.txt")
        assertEquals("Renamed", Local.toast())
        Local.idle { Local.names(act).contains("memo.txt") && !Local.names(act).contains("notes.txt") }

        Local.click(act, R.id.menu_newfolder)
        input("")
        // The toast ends in a space after "folder", and the space stays even when the name is
        // empty.
        assertEquals("Could not create folder ", Local.toast())
        Local.click(act, R.id.menu_newfolder)
        input("Plans")
        assertEquals("Folder Plans created", Local.toast())
        // The new folder sorts among the folders, ahead of every file.
        Local.idle { Local.names(act).take(2) == listOf("Docs", "Plans") }

        Local.click(act, R.id.menu_selectall)
        assertTrue(Manager.isEditMode)
        // Select all puts exactly the shown entries, as absolute files under the root, into
        // Manager.selectedList.
        assertEquals(Local.names(act).map { File(Local.root, it) }.toSet(), Manager.selectedList.toSet())
        // With edit mode on, back leaves edit mode instead of going up a folder.
        Local.click(act, R.id.menu_back)
        assertFalse(Manager.isEditMode)

        enterDocs(act)
        Local.click(act, R.id.menu_back)
        Local.idle { Local.names(act).contains("Plans") }
        Local.click(act, R.id.menu_back)
        // At the root, back does not exit at once but asks for a second press.
        assertEquals("Press again to exit", Local.toast())
    }

    @Test
    fun pasteSkipsItsOwnFolderAndKeepsAFileWhenOverwriteIsDeclined() {
        val act = Local.start()
        val docs = File(Local.root, "Docs")
        File(docs, "photo.png").writeText("kept")
        // The copied folder is Docs itself, and pasting it into itself is skipped while the paste
        // still reports Done.
        hold(act, "Docs")
        Local.click(act, R.id.menu_copy)
        enterDocs(act)
        Local.click(act, R.id.menu_paste)
        Local.idle { Local.toast() == "Done" }
        assertFalse(File(docs, "Docs").exists())

        Local.click(act, R.id.menu_back)
        Local.waitEq(8) { Local.names(act).size }
        hold(act, "photo.png")
        Local.click(act, R.id.menu_cut)
        enterDocs(act)
        Local.click(act, R.id.menu_paste)
        Local.idle { (ShadowDialog.getLatestDialog() as? ConfirmDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as ConfirmDialog).binding.buttonCancel.performClick()
        Local.idle { Local.toast() == "Done" }
        assertEquals("kept", File(docs, "photo.png").readText())
        assertTrue(File(Local.root, "photo.png").exists())

        // A file that can't be written, as a folder holds its name, is reported and the paste still ends.
        File(docs, "notes.txt").mkdir()
        Local.click(act, R.id.menu_back)
        Local.waitEq(8) { Local.names(act).size }
        hold(act, "notes.txt")
        Local.click(act, R.id.menu_copy)
        // enterDocs is not used, because the folder named notes.txt now sorts ahead of inner.txt.
        Local.tap(act, "Docs"); Local.tap(act, "Docs")
        Local.idle { Local.names(act).contains("inner.txt") }
        Local.click(act, R.id.menu_paste)
        confirm()
        val blocked = File(docs, "notes.txt").path
        // The failed file is reported in its own toast naming its path, and a later "Done" shows
        // the paste still ran to its end.
        Local.idle { ShadowToast.showedToast("$blocked : create file <$blocked> failed.") && Local.toast() == "Done" }
        assertTrue(File(docs, "notes.txt").isDirectory)

        // A folder moved with one child declined keeps that child where it was.
        File(Local.root, "Pack").mkdir(); File(Local.root, "Pack/a.txt").writeText("new"); File(Local.root, "Pack/b.txt").writeText("b")
        // Only a.txt clashes with the destination; b.txt has no counterpart in Docs/Pack.
        File(docs, "Pack").mkdir(); File(docs, "Pack/a.txt").writeText("old")
        Local.click(act, R.id.menu_back)
        Local.idle { Local.names(act).contains("Pack") }
        hold(act, "Pack")
        Local.click(act, R.id.menu_cut)
        Local.tap(act, "Docs"); Local.tap(act, "Docs")
        Local.idle { Local.names(act).contains("inner.txt") }
        Local.click(act, R.id.menu_paste)
        Local.idle { (ShadowDialog.getLatestDialog() as? ConfirmDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as ConfirmDialog).binding.buttonCancel.performClick()
        // b.txt is moved even though a.txt was declined.
        Local.idle { Local.toast() == "Done" && File(docs, "Pack/b.txt").exists() }
        // The declined a.txt stays in the source folder, unchanged.
        assertEquals("new", File(Local.root, "Pack/a.txt").readText())
        assertEquals("old", File(docs, "Pack/a.txt").readText())
    }
}
