/*
 * Covers two filter-bar buttons and setting an image as the wallpaper. The split button must start
 * a service, and the close button must end the process with status 0. To keep the test JVM alive
 * through that exit, the test installs a SecurityManager that records the exit code and refuses
 * the exit. The wallpaper test checks the system property the app writes, the toast, and the
 * copied file when the folder can be written.
 */
package com.dorrivan.ufile.local

import android.os.SystemProperties
import android.os.UserHandle
import android.view.View
import com.dorrivan.ufile.R
import com.dorrivan.ufile.utils.PathKit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class FilterBarExtrasTest {

    @Test
    fun splitSendsItsServiceIntentAndCloseExits() {
        val act = Local.start()
        Local.click(act, R.id.split)
        // nextStartedService is the oldest Intent the shadow application recorded from
        // startService; it is null when nothing was started.
        val service = shadowOf(act.application).nextStartedService
        assertEquals("com.dazzle.system.splitscreen.action.MAIN", service.action)
        assertEquals("com.dazzle.system.splitscreen", service.`package`)

        // System.exit is caught so the test JVM survives the app's exit.
        var status: Int? = null
        System.setSecurityManager(object : SecurityManager() {
            // Allows every permission check, so installing and later removing this manager is not
            // refused.
            override fun checkPermission(perm: Permission) {}
            // Keeps the exit code and throws, so System.exit never reaches the JVM.
            override fun checkExit(code: Int) { status = code; throw SecurityException("exit") }
        })
        // The SecurityException comes out of performClick and is swallowed; finally removes the
        // manager, so later tests in the same JVM can exit normally.
        try {
            act.findViewById<View>(R.id.close).performClick()
        } catch (e: SecurityException) {
        } finally {
            System.setSecurityManager(null)
        }
        assertEquals(0, status)
    }

    @Test
    fun setsAnImageAsWallpaper() {
        val act = Local.start()
        // Records whether /data was missing before the test, so only a /data the app created is
        // removed at the end.
        val made = !File("/data").exists()
        // A first tap only selects the image, and that selection shows the set-as-wallpaper button
        // in the preview pane.
        Local.tap(act, "photo.png")
        Local.idle { Local.bind(act).poSetAsWp.visibility == View.VISIBLE }
        Local.click(act, R.id.po_set_as_wp)
        // The app stores the wallpaper's file name in a per-user system property; the regex
        // accepts only digits followed by .png.
        val name = SystemProperties.get("persist.sys.wallpaper_" + UserHandle.myUserId())
        assertTrue(name, name.matches(Regex("\\d+\\.png")))
        assertEquals("Done", Local.toast())
        val copy = File(PathKit.getGetWallpaperPath(), name)
        // Only a system (root) run can write PathKit's folder.
        if (copy.parentFile!!.canWrite()) assertEquals(File(Local.root, "photo.png").length(), copy.length())
        // Removes the copy even when it was not written, so a rerun starts without it.
        copy.delete()
        if (made) File("/data").deleteRecursively()
    }
}
