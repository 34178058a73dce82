/*
 * Shows a card that lists storage entries in a RecyclerView and keeps that list current as
 * removable media is mounted or removed. A BroadcastReceiver listens for media broadcasts and
 * calls DeviceAdapter.flush, which rebuilds the list from StorageManager. Tapping an entry stores
 * it in PickerAct.currDevice, which is shared state that every holder checks when drawing its
 * highlight. The tapped entry is then passed to the click callback. The receiver is registered in
 * init and re-registered on attach, and a flag keeps each register paired with at most one
 * unregister.
 */
package com.dorrivan.ufile.picker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.storage.StorageManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.ufile.R
import com.dorrivan.ufile.databinding.ItemCardDeviceBinding
import com.dorrivan.ufile.databinding.LayoutCardDevicesUsbBinding

class USBDevicesCard(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    /**
     * Receives the tapped Device one message-loop turn after PickerAct.currDevice has been updated
     * and the list redrawn.
     */
    var click: ((Device) -> Unit)? = null
    val adapter = DeviceAdapter()
    /**
     * The binding is inflated into this layout on first access, which is the adapter assignment in
     * init.
     */
    private val bind by lazy { LayoutCardDevicesUsbBinding.inflate(LayoutInflater.from(context), this, true) }
    private val usbReceiver = UsbReceiver()
    private val usbFilter = IntentFilter().apply {
        addAction(Intent.ACTION_MEDIA_EJECT)
        addAction(Intent.ACTION_MEDIA_MOUNTED)
        addAction(Intent.ACTION_MEDIA_REMOVED)
        addAction(Intent.ACTION_MEDIA_BAD_REMOVAL)
        // Media broadcasts carry a file: data URI, so the filter must declare that scheme or none
        // of these actions would match.
        addDataScheme("file")
    }
    /**
     * Tracks whether usbReceiver is registered, so a detach does not unregister twice and an
     * attach does not register twice.
     */
    private var receiverRegistered = false

    init {
        bind.listDevices.adapter = adapter
        // Registering here lets media events update the list even before the view is attached to a
        // window.
        context.registerReceiver(usbReceiver, usbFilter)
        receiverRegistered = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!receiverRegistered) {
            // This re-registers only after a detach has unregistered, for example when the view
            // leaves the window and comes back.
            context.registerReceiver(usbReceiver, usbFilter)
            receiverRegistered = true
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (receiverRegistered) {
            context.unregisterReceiver(usbReceiver)
            receiverRegistered = false
        }
    }

    inner class DeviceAdapter : RecyclerView.Adapter<DeviceAdapter.DeviceHolder>() {

        private val listDevice = ArrayList<Device>()

        init {
            // The list is filled as soon as the adapter is constructed, before it is assigned to
            // listDevice.
            flush()
        }

        /**
         * The list is rebuilt from scratch with the Cloud entry first and each non-primary volume
         * after it. For example, a phone with one USB stick yields [Cloud, stick].
         */
        fun flush() {
            val sm = Utils.getApp().getSystemService(Context.STORAGE_SERVICE) as StorageManager

            val list = ArrayList<Device>()
            val defaultPath = PathUtils.getExternalStoragePath()
            // Every mounted volume other than the primary external storage counts as USB
            sm.volumeList.filter { null != it.path }.forEach {
                val isDefault = it.path == defaultPath
                // A volume is type 0 only when its path equals the primary external storage path.
                // Every other volume is type 1.
                val type = if (isDefault) 0 else 1
                val name = it.userLabel
                val path = it.path
                list.add(Device(type, name, path))
            }

            listDevice.clear()

            val cloud = Device(5, "Cloud","Cloud")
            listDevice.add(cloud)

            // Only type 1 entries are kept, so the primary storage volume is never listed here.
            listDevice.addAll(list.filter { it.type == 1 })
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceHolder {
            val bindItem = ItemCardDeviceBinding.inflate(LayoutInflater.from(context), parent, false)
            return DeviceHolder(bindItem)
        }

        override fun getItemCount(): Int {
            return listDevice.size
        }

        override fun onBindViewHolder(holder: DeviceHolder, position: Int) {
            holder.bind(listDevice[position])
        }

        inner class DeviceHolder(val bind: ItemCardDeviceBinding) : RecyclerView.ViewHolder(bind.root) {

            fun bind(device: Device) {
                // The type code selects the icon. Unknown codes fall back to the USB icon.
                val spec = when (device.type) {
                    1 -> R.mipmap.ic_storage_usb
                    0 -> R.mipmap.ic_storage_local
                    4 -> R.mipmap.ic_storage_onedrive
                    3 -> R.mipmap.ic_storage_gdrive
                    2 -> R.mipmap.ic_storage_quick_share
                    5 -> R.mipmap.ic_storage_cloud
                    6 -> R.mipmap.ic_yandex_disk
                    else -> R.mipmap.ic_storage_usb
                }
                bind.icon.setImageResource(spec)
                bind.name.text = device.name

                // Equality is as Device defines it, so a rebuilt list still highlights a Device
                // that equals the stored selection.
                if (device == PickerAct.currDevice) {
                    bind.content.isSelected = true
                } else {
                    bind.content.isSelected = false
                }

                itemView.setOnClickListener {
                    // The selection is written before the full redraw, so the redraw moves the
                    // highlight to this entry. Posting the callback lets that redraw be queued
                    // first.
                    PickerAct.currDevice = device
                    notifyDataSetChanged()
                    post { click?.invoke(device) }
                }
            }
        }
    }

    inner class UsbReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            when (action) {
                Intent.ACTION_MEDIA_EJECT, Intent.ACTION_MEDIA_REMOVED, Intent.ACTION_MEDIA_BAD_REMOVAL -> {
                    LogUtils.a("usb-拔出")
                    // A removal or eject refreshes the list immediately.
                    adapter.flush()
                }
                Intent.ACTION_MEDIA_MOUNTED -> {
                    // A mount refreshes the list one second after the broadcast rather than at
                    // once.
                    postDelayed({ LogUtils.a("usb-插入"); adapter.flush() }, 1000)
                }
                else -> {
                }
            }
        }
    }
}
