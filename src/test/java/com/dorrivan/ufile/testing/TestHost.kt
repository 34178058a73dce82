package com.dorrivan.ufile.testing

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.os.UserHandle
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import java.io.File

/** What a device gives the app under Robolectric: its storage volume, time to run, and a screen to look at. */
object TestHost {

    /** Mounts the primary storage volume at the external storage folder and returns that folder. */
    fun mountInternalStorage(): File {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val root = Environment.getExternalStorageDirectory().apply { mkdirs() }
        val context: Context = RuntimeEnvironment.getApplication()
        val volume = StorageVolume("primary", root, root, "Internal storage", true, false, true, false, false,
            0L, UserHandle.getUserHandleForUid(0), null, null, Environment.MEDIA_MOUNTED)
        shadowOf(context.getSystemService(StorageManager::class.java)).addStorageVolume(volume)
        ShadowStatFs.registerStats(root, 1 shl 20, 1 shl 19, 1 shl 19)
        return root
    }

    /** Runs the main looper and lets background threads work until [done] holds or [timeoutMs] passes. */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            if (done()) return true
            Thread.sleep(10)
        }
        return done()
    }

    /** Every shown text below [view]. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The shown TextView below [root] whose text is [text]. */
    fun find(root: View, text: String): View? = when (root) {
        is TextView -> root.takeIf { it.text.toString() == text && it.isShown }
        is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }

    /** Clicks [view], or the nearest clickable view holding it. */
    fun click(view: View) {
        var v = view
        while (!v.isClickable) v = v.parent as View
        v.performClick()
    }

    /** Draws the activity's window into target/screenshots/<name>.png and returns the file. */
    fun screenshot(activity: Activity, name: String): File {
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val dir = File(System.getProperty("screenshot.dir") ?: "target/screenshots").apply { mkdirs() }
        return File(dir, "$name.png").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }
}
