package com.dorrivan.ufile.local

import android.content.Intent
import android.graphics.Bitmap
import android.os.IBinder
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrivan.ufile.MainAct
import com.dorrivan.ufile.Manager
import com.dorrivan.ufile.databinding.TabLocalBinding
import com.dorrivan.ufile.tab.FilterType
import com.dorrivan.ufile.tab.LocalTab
import com.dorrivan.ufile.testing.TestHost
import org.junit.Assert.assertEquals
import com.blankj.utilcode.util.Utils
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowInputMethodManager
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The run's folder on the internal storage, MainAct started on it, and taps on what it shows. */
object Local {
    lateinit var root: File

    /** Docs/inner.txt, a text, a pdf, a 64x48 image, a video, an audio file, an APK and a certificate. */
    fun start(intent: ((File) -> Intent)? = null): MainAct = controller(intent).get()

    fun controller(intent: ((File) -> Intent)? = null): ActivityController<MainAct> {
        root = TestHost.mountInternalStorage()
        File(root, "Docs").mkdirs()
        File(root, "Docs/inner.txt").writeText("inner")
        File(root, "notes.txt").writeText("first line")
        File(root, "report.pdf").writeBytes(ByteArray(3000))
        File(root, "clip.mp4").writeBytes(ByteArray(2000))
        File(root, "song.mp3").writeBytes(ByteArray(500))
        File(root, "app.apk").writeBytes(ByteArray(100))
        File(root, "cert.crt").writeText("cert")
        File(root, "photo.png").outputStream().use {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // Blankj's utilities keep the application of an earlier test in the shared sandbox.
        Utils.init(RuntimeEnvironment.getApplication())
        val ctl = Robolectric.buildActivity(MainAct::class.java, intent?.invoke(root)).setup()
        val act = ctl.get()
        // Manager outlives a test in the shared sandbox: start each run as a fresh process would.
        Manager.filterType = FilterType.ALL
        Manager.isEditMode = false
        Manager.selectedList.clear()
        idle { names(act).isNotEmpty() }
        return ctl
    }

    fun idle(done: () -> Boolean) = check(TestHost.idleUntil(done = done))

    /** Waits until [actual] gives [expected]; fails showing what it gave. */
    fun <T> waitEq(expected: T, actual: () -> T) {
        TestHost.idleUntil { actual() == expected }
        assertEquals(expected, actual())
    }

    fun tab(act: MainAct) = act.supportFragmentManager.findFragmentByTag(root.path) as LocalTab

    fun bind(act: MainAct) = tab(act).bind as TabLocalBinding

    /** The files the local tab's list holds, in shown order. */
    fun files(act: MainAct): List<File> =
        (act.supportFragmentManager.findFragmentByTag(root.path) as LocalTab?)?.helper?.run {
            if (isGridMode) adapterG.datas else adapterL.datas
        }.orEmpty().toList()

    fun names(act: MainAct) = files(act).map { it.name }

    fun rows(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }
        .sortedBy { list.getChildAdapterPosition(it) }

    /** The row view of [name] in the file list, scrolled into view. */
    fun row(act: MainAct, name: String): View {
        val list = bind(act).listFile
        val pos = names(act).indexOf(name)
        check(pos >= 0) { "$name not in ${names(act)}" }
        list.scrollToPosition(pos)
        idle { list.findViewHolderForAdapterPosition(pos) != null }
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** Taps the row of [name] and lets the app work. */
    fun tap(act: MainAct, name: String) {
        row(act, name).performClick()
        TestHost.idleUntil(300) { false }
    }

    /** Taps the breadcrumb entry [name]. */
    fun crumb(act: MainAct, name: String) {
        rows(bind(act).listPath).first { TestHost.texts(it).contains(name) }.performClick()
        TestHost.idleUntil(300) { false }
    }

    fun click(act: MainAct, id: Int) {
        act.findViewById<View>(id).performClick()
        TestHost.idleUntil(300) { false }
    }

    /** The latest toast's text (the app's toasts carry it in their own view). */
    fun toast(): String? = ShadowToast.getLatestToast()?.let { t ->
        ShadowToast.getTextOfLatestToast()?.toString()?.takeIf { it.isNotEmpty() } ?: t.view?.let { TestHost.texts(it).joinToString("") }
    }
}

/** A device's IME: hiding reports whether a keyboard was shown (Robolectric always says it was). */
@Implements(InputMethodManager::class)
class Ime : ShadowInputMethodManager() {
    @Implementation
    override fun hideSoftInputFromWindow(windowToken: IBinder?, flags: Int): Boolean =
        isSoftInputVisible.also { super.hideSoftInputFromWindow(windowToken, flags) }
}
