/*
 * Checks the local tab's preview pane and what a second tap opens. CoverRetriever stands in for
 * MediaMetadataRetriever so that audio can have embedded art. ShadowMediaMetadataRetriever
 * supplies duration, size and frame metadata per file path. A first tap fills the pane with
 * folder, image, video or audio details. A second tap starts a VIEW activity, an install, the lock
 * dialog, or settings, depending on which activities the helper has registered with the shadow
 * package manager.
 */
package com.dorrivan.ufile.local

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.view.View
import com.dorrivan.ufile.MainAct
import com.dorrivan.ufile.Manager
import com.dorrivan.ufile.R
import com.dorrivan.ufile.utils.UFileProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.ByteArrayOutputStream
import java.io.File

/** The platform decoder's cover art, which Robolectric's retriever does not give. */
@Implements(MediaMetadataRetriever::class)
class CoverRetriever : ShadowMediaMetadataRetriever() {
    /**
     * Shared across tests in the sandbox and returned for every file, so a test that sets it must
     * clear it again.
     */
    companion object { var cover: ByteArray? = null }

    @Implementation
    protected fun getEmbeddedPicture(): ByteArray? = cover
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CoverRetriever::class])
class PreviewTest {

    /**
     * With a type, the component gets a VIEW filter with the DEFAULT category and that MIME type,
     * so an implicit VIEW intent for the type resolves to it; without one, the component alone is
     * registered.
     */
    private fun handler(act: MainAct, cn: ComponentName, type: String? = null) {
        val pm = shadowOf(act.packageManager)
        pm.addActivityIfNotPresent(cn)
        if (type != null) pm.addIntentFilterForActivity(cn, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataType(type)
        })
    }

    @Test
    fun firstTapPreviewsFolderImageVideoAudio() {
        val act = Local.start()
        val b = Local.bind(act)
        Local.tap(act, "Docs")
        // The modified-time row becomes visible only for the selected folder.
        Local.idle { b.pvTitle.text.toString() == "Folder" && b.pvModifyTime.visibility == View.VISIBLE }

        Local.tap(act, "photo.png")
        // The resolution is read from the 64 x 48 PNG that Local writes.
        Local.idle { b.pvResolution.text.toString() == "Resolution: 64 x 48" }

        val clip = File(Local.root, "clip.mp4").path
        // 125000 ms is 125 s, which the pane shows as "02:05".
        ShadowMediaMetadataRetriever.addMetadata(clip, METADATA_KEY_DURATION, "125000")
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320")
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240")
        // The frame is registered at 125000 / 3 = 41666, and the shadow gives this bitmap only for
        // a request at that exact time.
        ShadowMediaMetadataRetriever.addFrame(clip, 125000L / 3, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888))
        Local.tap(act, "clip.mp4")
        Local.idle { b.pvDuration.text.toString() == "Duration: 02:05" && b.pvVideo.visibility == View.VISIBLE }
        assertEquals("Resolution: 320 x 240", b.pvResolution.text.toString())
        assertEquals(clip, b.pvVideo.path)

        val song = File(Local.root, "song.mp3").path
        // 65000 ms is 65 s, which the pane shows as "01:05".
        ShadowMediaMetadataRetriever.addMetadata(song, METADATA_KEY_DURATION, "65000")
        CoverRetriever.cover = ByteArrayOutputStream().also {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        Local.tap(act, "song.mp3")
        Local.idle { b.pvDuration.text.toString() == "Duration: 01:05" }
        // An audio file hides the video view even with cover art present.
        assertEquals(View.GONE, b.pvVideo.visibility)
        // Clears the cover so later previews in the sandbox see no embedded picture.
        CoverRetriever.cover = null
    }

    @Test
    fun secondTapOpensFilesInstallsApksAndSendsCertificatesToSettings() {
        val act = Local.start()
        val app = shadowOf(act.application)
        Local.tap(act, "notes.txt"); Local.tap(act, "notes.txt")
        // With no activity handling text/plain, opening the file shows a toast instead.
        assertEquals("No app can open this file", Local.toast())

        handler(act, ComponentName("viewer.example", "viewer.example.Show"), "text/plain")
        // notes.txt stays selected after the earlier taps, so a single tap opens it now.
        Local.tap(act, "notes.txt")
        val view = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("text/plain", view.type)
        // The file is passed as a content URI from UFileProvider, not as a file URI.
        assertEquals(UFileProvider.getUriForFile(File(Local.root, "notes.txt")), view.data)

        handler(act, ComponentName("installer.example", "installer.example.Install"), "application/vnd.android.package-archive")
        Local.tap(act, "app.apk"); Local.tap(act, "app.apk")
        val install = app.nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // The install URI is the app's authority followed by the file's absolute path.
        assertEquals("content://com.dorrivan.ufile" + File(Local.root, "app.apk").path, install.data.toString())
        // A copy saved as app.apk.1 is an APK too: it waits behind the install lock.
        File(Local.root, "app.apk.1").writeBytes(ByteArray(100))
        Local.click(act, R.id.refresh)
        Local.idle { Local.names(act).contains("app.apk.1") }
        // With IsKeepVaild false, opening the APK shows the lock dialog and starts nothing. The
        // finally block sets it back to true, so later taps and tests behave as before.
        Manager.IsKeepVaild = false
        // Cleared before the taps, alongside the flag change, so the earlier taps leave no
        // recorded click time behind.
        Manager.lastClickTime = 0
        try {
            Local.tap(act, "app.apk.1"); Local.tap(act, "app.apk.1")
            assertNotNull(act.supportFragmentManager.findFragmentByTag("AuthenticationLockPasswordDialog"))
            assertNull(app.nextStartedActivity)
        } finally {
            Manager.IsKeepVaild = true
        }

        // The settings activity is registered with no filter; opening a certificate starts it by
        // component.
        val settings = ComponentName("com.android.settings", "com.android.settings.Settings")
        handler(act, settings)
        Local.tap(act, "cert.crt"); Local.tap(act, "cert.crt")
        // The certificate opens the settings component directly.
        assertEquals(settings, app.nextStartedActivity.component)
    }
}
