/*
 * Checks MainAct's device cards under Robolectric in one test that shares a single activity, so
 * each step starts from the state the previous one left. It first checks the main card's entry
 * types and their order. It then taps entries and checks which tab the right pane shows. Next it
 * checks that mount and eject broadcasts update the USB card. Last, it checks the widths the
 * layout takes on entering and leaving multi-window mode.
 */
package com.dorrivan.ufile.local

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Environment
import android.os.UserHandle
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import androidx.recyclerview.widget.RecyclerView
import com.dorrivan.ufile.MainAct
import com.dorrivan.ufile.R
import com.dorrivan.ufile.tab.AiknowledgeTab
import com.dorrivan.ufile.tab.LocalTab
import com.dorrivan.ufile.tab.ResourceTab
import com.dorrivan.ufile.tab.YandexTab
import com.dorrivan.ufile.testing.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DeviceCardsTest {

    /**
     * single() throws unless exactly one added fragment is visible, so every call also checks that
     * a tab switch hid the previous tab.
     */
    private fun shownTab(act: MainAct) = act.supportFragmentManager.fragments.single { it.isVisible }

    @Test
    fun cardsOpenTheirTabsFollowMediaAndResizeInMultiWindow() {
        val act = Local.start()
        val cards = act.bind.layoutCardDevice
        // Types 1 and 5 never appear on the main card; the USB card below shows type 1 for a
        // mounted stick and only type 5 once nothing is mounted.
        assertEquals(listOf(0, 2, 3, 4, 6, 7, 8), cards.devicesList.map { it.type })
        assertTrue(shownTab(act) is LocalTab)
        val list = cards.findViewById<RecyclerView>(R.id.list_devices)
        // "Internal storage" comes last, so the loop ends with the local tab shown again, as the
        // later steps expect.
        for ((name, tab) in listOf("Yandex Disk" to YandexTab::class, "Resource" to ResourceTab::class,
                "AI Knowledge" to AiknowledgeTab::class, "Internal storage" to LocalTab::class)) {
            val pos = cards.devicesList.indexOfFirst { it.name == name }
            // A RecyclerView binds only rows near the visible window, and
            // findViewHolderForAdapterPosition gives null for an unbound position, so the row is
            // scrolled in and awaited before it is clicked.
            list.scrollToPosition(pos)
            Local.idle { list.findViewHolderForAdapterPosition(pos) != null }
            list.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
            // A fragment added to a container takes that container's id, so the id check proves
            // the tab went into layout_right and not some other pane.
            Local.idle { tab.isInstance(shownTab(act)) && shownTab(act).id == R.id.layout_right }
        }

        // A USB volume is mounted: the broadcast brings it into the USB card.
        val usb = File(Local.root.parentFile, "usb1").apply { mkdirs() }
        val sm = act.getSystemService(StorageManager::class.java)
        // The volume is registered with the shadow StorageManager as mounted, with the same folder
        // as both of its paths.
        shadowOf(sm).addStorageVolume(StorageVolume("usb1", usb, usb, "Stick", false, true, false, false, false,
            0L, UserHandle.getUserHandleForUid(0), null, null, Environment.MEDIA_MOUNTED))
        act.sendBroadcast(Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(usb)))
        // The app reads the volume list when the broadcast arrives, which is why the volume is
        // registered before the broadcast is sent.
        Local.idle { act.bind.layoutCardDeviceUsb.devicesList.any { it.type == 1 && it.path == usb.path } }
        // The reset drops every registered volume, including the internal one, so that one is
        // mounted again before the eject is broadcast.
        shadowOf(sm).resetStorageVolumeList()
        TestHost.mountInternalStorage()
        act.sendBroadcast(Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(usb)))
        // After the eject the USB card holds a single entry of type 5.
        Local.waitEq(listOf(5)) { act.bind.layoutCardDeviceUsb.devicesList.map { it.type } }
        // The internal storage entry keeps its first place on the main card through the USB
        // changes.
        assertEquals(0, cards.devicesList[0].type)

        // Setting the shadow's flag does not notify the activity, so the callback is also called
        // by hand with a copy of the current configuration.
        shadowOf(act).setInMultiWindowMode(true)
        act.onMultiWindowModeChanged(true, Configuration(act.resources.configuration))
        // The widths are exact pixel values for the test's default display; the card column
        // narrows from 438 to 108 in multi-window mode.
        assertEquals(108, cards.layoutParams.width)
        assertEquals(1880, act.bind.mainlayout.layoutParams.width)
        assertEquals(1270, Local.bind(act).righttoplayout.layoutParams.width)
        shadowOf(act).setInMultiWindowMode(false)
        act.onMultiWindowModeChanged(false, Configuration(act.resources.configuration))
        // Leaving multi-window mode restores the card column to 438 and the right top layout to
        // 1460.
        assertEquals(438, cards.layoutParams.width)
        assertEquals(1460, Local.bind(act).righttoplayout.layoutParams.width)
    }
}
