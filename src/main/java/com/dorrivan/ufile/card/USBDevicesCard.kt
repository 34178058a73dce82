/*
 * Shows a card listing a fixed "Cloud" entry followed by each mounted removable storage volume,
 * and rebuilds that list whenever a media broadcast reports a volume being mounted, ejected or
 * removed. DeviceAdapter.flush reads the volumes from StorageManager and refreshes the
 * RecyclerView. UsbReceiver calls flush when a broadcast arrives, and is registered while the view
 * is alive and unregistered on detach. Selection lives in MainAct.currDevice, which a row click
 * writes and every bind reads. The click callback runs after the tap through a post.
 */
package com.dorrivan.ufile.card

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.storage.StorageManager
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.ufile.MainAct
import com.dorrivan.ufile.R
import com.dorrivan.ufile.databinding.ItemCardDeviceUsbBinding
import com.dorrivan.ufile.databinding.LayoutCardDevicesUsbBinding

class USBDevicesCard(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs) {
    val adapter = DeviceAdapter()
    /**
     * Built in init before the first registration; re-used on every re-attach.
     */
    private val usbFilter: IntentFilter
    private val usbReceiver = UsbReceiver()
    /**
     * Guards both registration paths and the unregister, since unregistering a receiver that is
     * not registered throws IllegalArgumentException.
     */
    private var receiverRegistered = false
    /**
     * The first access in init inflates the layout and attaches it to this card.
     */
    private val bind: LayoutCardDevicesUsbBinding by lazy {
        LayoutCardDevicesUsbBinding.inflate(LayoutInflater.from(context), this, true)
    }

    var unMount: ((path: String) -> Unit)? = null
    var click: ((device: Device) -> Unit)? = null

    /**
     * Returns the adapter's own list instance, so callers see later flushes without asking again.
     */
    val devicesList: List<Device> get() = adapter.listDevice

    init {
        usbFilter = IntentFilter().apply {
            addAction(Intent.ACTION_MEDIA_EJECT)
            addAction(Intent.ACTION_MEDIA_MOUNTED)
            addAction(Intent.ACTION_MEDIA_REMOVED)
            addAction(Intent.ACTION_MEDIA_BAD_REMOVAL)
            // Media broadcasts carry a file: data URI, and a filter with no data scheme would not
            // match them.
            addDataScheme("file")
        }
        bind.listDevices.adapter = adapter
        LogUtils.d("初始化DeviceCard")
        context.registerReceiver(usbReceiver, usbFilter)
        receiverRegistered = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!receiverRegistered) {
            context.registerReceiver(usbReceiver, usbFilter)
            receiverRegistered = true
        }
    }

    override fun onDetachedFromWindow() {
        if (receiverRegistered) {
            context.unregisterReceiver(usbReceiver)
            receiverRegistered = false
        }
        super.onDetachedFromWindow()
    }


    /**
     * 设备适配器
     */
    inner class DeviceAdapter : RecyclerView.Adapter<DeviceAdapter.DeviceHolder>() {
        val listDevice = ArrayList<Device>()

        init {
            flush()
        }

        /**
         * A volume whose path equals the external storage path gets type 0 and any other volume
         * gets type 1. Only type 1 volumes are kept, after the Cloud entry. For example, volumes
         * [external storage path, /mnt/usb1] give [Cloud, usb1]. The whole list is rebuilt and
         * fully notified, so row positions are not stable across flushes.
         */
        fun flush() {
            val manager = Utils.getApp().getSystemService(Context.STORAGE_SERVICE) as StorageManager
            val externalStoragePath = PathUtils.getExternalStoragePath()
            // Volumes without a path are dropped before mapping, so every Device built here has a
            // non-null path.
            val list = manager.volumeList.filter { it.path != null }.map {
                Device(
                    // 0: 本地存储, 1: USB
                    if (it.path == externalStoragePath) { 0 } else { 1 },
                    it.userLabel,
                    it.path
                )
            }

            listDevice.clear()
            // Type 5 maps to the cloud icon in DeviceHolder.bind and is always at position 0.
            listDevice.add(Device(5, "Cloud", "Cloud"))
            listDevice.addAll(list.filter { it.type == 1 })
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceHolder {
            return DeviceHolder(
                ItemCardDeviceUsbBinding.inflate(
                    LayoutInflater.from(context),
                    parent,
                    false
                )
            )
        }

        override fun getItemCount(): Int {
            return listDevice.size
        }

        /**
         * Both branches set every layout property they change. Because holders are recycled, a row
         * laid out for one mode must be fully reset when it is shown in the other mode.
         */
        override fun onBindViewHolder(holder: DeviceHolder, position: Int) {
            listDevice[position].let { device ->
                holder.bind(device)
                if (isInMultiWindowMode(context)) {
                    // These widths and margins are raw pixel values, not dp. In multi-window mode
                    // each row shrinks to an icon-only tile with the name hidden.
                    holder.bind.root.layoutParams.width = 110
                    (holder.bind.content.layoutParams as FrameLayout.LayoutParams).let { layoutParams ->
                        layoutParams.setMargins(10, 0, 10, 0)
                        holder.bind.content.layoutParams = layoutParams
                    }
                    holder.bind.content.layoutParams.width = 80
                    holder.bind.content.gravity = Gravity.CENTER
                    (holder.bind.icon.layoutParams as LinearLayout.LayoutParams).let { param ->
                        param.marginStart = 0
                        param.setMargins(0, 0, 5, 0)
                        param.gravity = Gravity.CENTER
                        holder.bind.icon.layoutParams = param
                    }
                    holder.bind.name.visibility = View.GONE
                    LogUtils.w("字体隐藏")
                } else {
                    // The full-width layout restores the name and left-aligns the icon with a 16px
                    // start margin.
                    holder.bind.root.layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
                    (holder.bind.content.layoutParams as FrameLayout.LayoutParams).let { layoutParams ->
                        layoutParams.marginStart = 0
                        layoutParams.setMargins(0, 8, 0, 8)
                        holder.bind.content.layoutParams = layoutParams

                    }
                    holder.bind.content.layoutParams.width = 300
                    holder.bind.content.gravity = Gravity.CENTER_VERTICAL

                    (holder.bind.icon.layoutParams as LinearLayout.LayoutParams).let { param ->
                        param.marginStart = 16
                        param.setMargins(0, 0, 0, 0)
                        holder.bind.icon.layoutParams = param
                    }
                    holder.bind.name.visibility = View.VISIBLE
                    LogUtils.w("字体不隐藏")

                }
            }
        }

        /**
         * A context that is not an Activity, such as a wrapper context, is treated as not being in
         * multi-window mode.
         */
        private fun isInMultiWindowMode(context: Context): Boolean {
            val activity = context as? Activity
            return activity != null && activity.isInMultiWindowMode
        }

        inner class DeviceHolder(val bind: ItemCardDeviceUsbBinding) : RecyclerView.ViewHolder(bind.root) {
            /**
             * Unknown types fall back to the USB icon.
             */
            fun bind(device: Device) {
                bind.icon.setImageResource(
                    when (device.type) {
                        0 -> R.mipmap.ic_storage_local
                        1 -> R.mipmap.ic_storage_usb
                        2 -> R.mipmap.ic_storage_quick_share
                        3 -> R.mipmap.ic_storage_gdrive
                        4 -> R.mipmap.ic_storage_onedrive
                        5 -> R.mipmap.ic_storage_cloud
                        else -> R.mipmap.ic_storage_usb
                    }
                )
                bind.name.text = device.name
                // Selection is decided by equality with the shared current device, so it follows
                // whatever equality Device defines.
                bind.content.isSelected = (device == MainAct.currDevice)
                itemView.setOnClickListener {
                    // All rows are rebound so the previous selection loses its highlight. The
                    // callback is posted so it runs after this click event and the refresh request
                    // have been handled.
                    MainAct.currDevice = device
                    this@DeviceAdapter.notifyDataSetChanged()
                    post {
                        click?.invoke(device)
                    }
                }

            }
        }
    }

    inner class UsbReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_MEDIA_MOUNTED -> {
                    // The refresh after mounting waits one second before re-reading the volumes.
                    // Eject and removal refresh at once.
                    postDelayed({
                        LogUtils.a("usb-插入")
                        adapter.flush()
                    }, 1000)
                }
                // All three removal-type actions are handled the same way by re-reading the
                // current volume list.
                Intent.ACTION_MEDIA_EJECT,
                Intent.ACTION_MEDIA_BAD_REMOVAL,
                Intent.ACTION_MEDIA_REMOVED -> {
                    LogUtils.a("usb-拔出")
                    adapter.flush()
                }
            }
        }
    }

}
