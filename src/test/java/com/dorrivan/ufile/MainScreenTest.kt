/*
 * Starts MainAct over a freshly mounted internal storage that holds one folder and one file. It
 * waits until the local listing shows the file, then checks the device cards, the order of the
 * listing and the preview's file count, and finally writes a screenshot.
 */
package com.dorrivan.ufile

import com.dorrivan.ufile.testing.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The app starts: MainAct shows the device cards, and the local tab lists the internal storage. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainScreenTest {

    @Test
    fun startShowsDeviceCardsAndLocalFiles() {
        val root = TestHost.mountInternalStorage()
        File(root, "Lesson plans").mkdirs()
        File(root, "notes.txt").writeText("first line")
        // setup() takes the activity through create, start and resume, so the cards and the local
        // tab load without further calls.
        val act = Robolectric.buildActivity(MainAct::class.java).setup().get()
        val decor = act.window.decorView

        // The listing fills asynchronously, so every later check on the shown texts relies on this
        // wait coming first.
        assertTrue(TestHost.idleUntil { TestHost.texts(decor).contains("notes.txt") })
        val cards = act.bind.layoutCardDevice.devicesList
        // Only the first four card types are pinned. Card 0 is the internal storage, whose path is
        // checked next.
        assertEquals(listOf(0, 2, 3, 4), cards.map { it.type }.take(4))
        assertEquals(root.absolutePath, cards[0].path)
        val shown = TestHost.texts(decor)
        assertTrue(shown.containsAll(listOf("Quick Share", "Google Drive", "One Drive", "Lesson plans")))
        // Folders come before files.
        assertTrue(shown.indexOf("Lesson plans") < shown.indexOf("notes.txt"))
        // With nothing selected the preview pane counts the folder's files.
        assertTrue(TestHost.idleUntil { TestHost.texts(decor).contains("1 files") })
        // The screenshot name carries the layout qualifiers, and the only check is that the file
        // is not empty.
        assertTrue(TestHost.screenshot(act, "main-w2400dp-h1350dp-land").length() > 0)
    }
}
