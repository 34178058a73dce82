/*
 * Drives MainAct through the extras of its launch and new intents. go_path_abs opens the deepest
 * existing folder of a path on a known card and selects the file. A missing file gives a toast,
 * and a path under no card leaves the tab where it is. A USB volume whose path begins with the
 * internal storage's path must still open on its own card. upload_path_abs with upload_type shows
 * the cloud tab of that type. Each case reuses the activity the previous one left, through
 * ActivityController.newIntent.
 */
package com.dorrivan.ufile.local

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.UserHandle
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import com.dorrivan.ufile.tab.GDriveTab
import com.dorrivan.ufile.tab.LocalTab
import com.dorrivan.ufile.tab.OneDriveTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The Ime shadow makes hideSoftInputFromWindow report whether a keyboard was shown, as the app's
 * back handling reads that result.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Ime::class])
class IntentsTest {

    @Test
    fun goPathOpensTheDeepestFolderAndSelectsTheTarget() {
        // The lambda gets the freshly mounted root, because Local.controller creates the folder
        // before it builds the intent.
        val ctl = Local.controller { Intent().putExtra("go_path_abs", File(it, "Docs/inner.txt").path) }
        val act = ctl.get()
        Local.waitEq(listOf("inner.txt")) { Local.names(act) }
        Local.waitEq("inner.txt") { Local.bind(act).pvTitle.text.toString() }
        // preViewPath equal to the target shows that the file was selected as well as listed.
        assertEquals(File(Local.root, "Docs/inner.txt").path, Local.tab(act).helper.preViewPath)

        // Going back from Docs lists the root's 8 entries: the Docs folder and the seven files.
        Local.click(act, com.dorrivan.ufile.R.id.menu_back)
        Local.waitEq(8) { Local.names(act).size }
        // Only "gone/missing.txt" is absent, so Docs is the deepest existing folder: the list
        // shows it, a toast reports the file, and nothing there is selected.
        ctl.newIntent(Intent().putExtra("go_path_abs", File(Local.root, "Docs/gone/missing.txt").path))
        Local.waitEq(listOf("inner.txt")) { Local.names(act) }
        assertEquals("The file does not exist", Local.toast())
        assertNotEquals(File(Local.root, "Docs/inner.txt").path, Local.tab(act).helper.preViewPath)

        // A path on no card leaves the tab where it is.
        ShadowToast.reset()
        // This path lies under no registered volume, so no card takes it; the toast still appears,
        // and the list keeps showing Docs.
        ctl.newIntent(Intent().putExtra("go_path_abs", "/elsewhere/inner.txt"))
        Local.idle { Local.toast() == "The file does not exist" }
        assertEquals(listOf("inner.txt"), Local.names(act))

        // A USB stick mounted where the internal storage's path is a prefix of its own opens on its card.
        val usb = File(Local.root.path + "2").apply { mkdirs() }
        File(usb, "lesson.txt").writeText("l")
        // The stick's path is the root's path plus "2", so a plain prefix match would wrongly take
        // it for the internal storage.
        shadowOf(act.getSystemService(StorageManager::class.java)).addStorageVolume(StorageVolume("usb2", usb, usb, "Stick",
            false, true, false, false, false, 0L, UserHandle.getUserHandleForUid(0), null, null, Environment.MEDIA_MOUNTED))
        act.sendBroadcast(Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(usb)))
        Local.idle { act.bind.layoutCardDeviceUsb.devicesList.any { it.path == usb.path } }
        ctl.newIntent(Intent().putExtra("go_path_abs", File(usb, "lesson.txt").path))
        // Local tabs are tagged with their volume path, so finding the selection in the tab tagged
        // usb.path shows the stick's card resolved the file.
        Local.idle { (act.supportFragmentManager.findFragmentByTag(usb.path) as? LocalTab)?.helper?.preViewPath == File(usb, "lesson.txt").path }
    }

    @Test
    fun uploadPathOpensTheDriveTabOfItsType() {
        val ctl = Local.controller {
            Intent().putExtra("upload_path_abs", File(it, "notes.txt").path).putExtra("upload_type", "google_drive")
        }
        val act = ctl.get()
        // singleOrNull gives null while more than one fragment is visible, so the wait ends only
        // once the drive tab alone is shown.
        Local.idle { act.supportFragmentManager.fragments.singleOrNull { it.isVisible } is GDriveTab }
        // A new intent with another upload_type switches the same activity to that type's tab.
        ctl.newIntent(Intent().putExtra("upload_path_abs", File(Local.root, "notes.txt").path).putExtra("upload_type", "onedrive"))
        Local.idle { act.supportFragmentManager.fragments.singleOrNull { it.isVisible } is OneDriveTab }
    }
}
