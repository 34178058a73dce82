/*
 * Starts MainAct against DmsStandIn and waits for a new connection and for ActionPanel to report
 * online. It then sends DMS commands and checks two things: the JSON answer recorded under each
 * req_id, and the effect on the device. The effects checked are the music volume, files pushed
 * into Quick Share and kept both in ShareImportManager and in the saved store, and the login code
 * and URL posted to ActionPanel.
 */
package com.dorrivan.ufile.dms

import android.content.Context
import android.media.AudioManager
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.dorrivan.standin.DmsStandIn
import com.dorrivan.standin.StandInServer
import com.dorrivan.ufile.MainAct
import com.dorrivan.ufile.OssImportShare
import com.dorrivan.ufile.ShareImportManager
import com.dorrivan.ufile.testing.TestHost
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The DMS server's commands reach the parts through SocketKit once MainAct has opened ActionPanel. */
@RunWith(RobolectricTestRunner::class)
class DmsCommandsTest {
    private lateinit var root: File
    /**
     * Read on each use from the current application, since Robolectric gives each test a new one.
     */
    private val audio get() = RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE) as AudioManager

    @Before
    fun startApp() {
        root = TestHost.mountInternalStorage()
        // Blankj's utilities keep the application of an earlier test in the shared sandbox.
        Utils.init(RuntimeEnvironment.getApplication())
        StandInServer.start()
        DmsStandIn.install()
        // Counting connections before the activity starts lets the wait below see this test's
        // connection rather than one from an earlier test.
        val seen = DmsStandIn.connections.get()
        Robolectric.buildActivity(MainAct::class.java).setup()
        assertTrue(TestHost.idleUntil { DmsStandIn.connections.get() > seen && ActionPanel.onLine.value == true })
    }

    /**
     * Waits for the reply to reqId and checks that it echoes the id and carries the ufile tag.
     * Callers then read param.status, which is "1" when the command was carried out and "0" when
     * it was refused.
     */
    private fun answer(reqId: String): JSONObject {
        assertTrue(TestHost.idleUntil { DmsStandIn.answers[reqId] != null })
        return JSONObject(DmsStandIn.answers[reqId]!!).also {
            assertEquals(reqId, it.getString("req_id"))
            assertEquals("ufile", it.getString("tag"))
        }
    }

    @Test
    fun voiceSetsMusicVolume() {
        // A value of 9 must set STREAM_MUSIC to exactly 9.
        val reqId = DmsStandIn.command("setting", "voice", "{\"value\":9}")
        assertEquals("1", answer(reqId).getJSONObject("param").getString("status"))
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }

    @Test
    fun pushFileDownloadsIntoQuickShareAndImportsItKeepingEarlierImports() {
        // A file received in an earlier run: still on disk and in the saved store, the Quick Share tab not opened yet.
        val earlier = File(root, "Quick Share/agenda.txt").apply { parentFile!!.mkdirs(); writeText("agenda") }
        val saved = SPUtils.getInstance("ShareImport")
        // Saves one earlier import under share_import, so the push has to add to the stored list
        // rather than replace it.
        saved.put("share_import", Gson().toJson(listOf(OssImportShare("1", "https://hulk.example/agenda.txt", earlier.name, "6", earlier.path))))
        val bytes = "pushed ${System.nanoTime()}".toByteArray()
        // The value array holds what DmsStandIn.serve returns for the bytes. The nanoTime suffix
        // makes the content differ on each run, so a file left over from an earlier run cannot
        // pass.
        val reqId = DmsStandIn.command("ufile", "push_file", "{\"value\":[\"${DmsStandIn.serve("minutes.txt", bytes)}\"]}")
        assertEquals("1", answer(reqId).getJSONObject("param").getString("status"))
        val file = File(root, "Quick Share/minutes.txt")
        // The file is downloaded into storage/Quick Share under its own name and then appears in
        // ShareImportManager.datas.
        assertTrue(TestHost.idleUntil { ShareImportManager.datas.any { it.file_path == file.path } })
        assertArrayEquals(bytes, file.readBytes())
        // Both paths appear in the saved JSON, which shows that the earlier import was kept.
        assertTrue(listOf(earlier.path, file.path).all { saved.getString("share_import").contains(it) })
    }

    @Test
    fun loginPostsCodeAndUrl() {
        // The quick code keeps its inner space. No reply is checked, only the ActionPanel values.
        DmsStandIn.command("ufile", "login", "{\"quick_code\":\"1234 5678\",\"web_url\":\"https://hulk.example/q\"}")
        assertTrue(TestHost.idleUntil { ActionPanel.code.value == "1234 5678" })
        assertEquals("https://hulk.example/q", ActionPanel.url.value)
    }

    @Test
    fun badLineIsDroppedAndBadParamOrVolumeAnsweredWithStatus0() {
        // The volume starts at 4, so a bad command that took effect would show as a change.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0)
        // A line that is not JSON gets no answer and must not stop the later commands from being
        // handled.
        DmsStandIn.raw("not json")
        // "{value:" is malformed JSON and -2 is a negative volume. Both get status 0 and leave the
        // volume at 4.
        val badParam = DmsStandIn.command("setting", "voice", "{value:")
        val negative = DmsStandIn.command("setting", "voice", "{\"value\":-2}")
        assertEquals("0", answer(badParam).getJSONObject("param").getString("status"))
        assertEquals("0", answer(negative).getJSONObject("param").getString("status"))
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }
}
