/*
 * Shows a list of storage locations inside a frame view and keeps the list in step with media
 * broadcasts. The adapter builds its rows from the platform's storage volumes plus a fixed set of
 * entries. The selected row is whatever MainAct.currDevice holds, compared by data class equality.
 * Taps and the first posted selection write MainAct.currDevice and then pass the device to the
 * click callback. A receiver registered at construction, and again on attach if needed, calls
 * flush on media mount or removal and is unregistered on detach.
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
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.ufile.MainAct
import com.dorrivan.ufile.R
import com.dorrivan.ufile.databinding.ItemCardDeviceBinding
import com.dorrivan.ufile.databinding.LayoutCardDevicesBinding

import java.util.Locale

class DevicesCard(
    context: Context,
    attrs: AttributeSet,
): FrameLayout(context, attrs) {

    /**
     * Created before bind is first used in init, so its constructor fills the list and posts the
     * initial selection before the view is attached.
     */
    val adapter: DeviceAdapter = DeviceAdapter()

    /**
     * Inflating with attach set to true adds the card layout as this frame's child on first
     * access, which happens in init.
     */
    private val bind: LayoutCardDevicesBinding by lazy {
        LayoutCardDevicesBinding.inflate(LayoutInflater.from(context), this, true)
    }
    private val usbReceiver = UsbReceiver()
    /**
     * The file data scheme is required because media broadcasts carry the volume path as a file
     * URI, and an intent with data does not match a filter that lists no scheme.
     */
    private val usbFilter = IntentFilter().apply {
        addAction(Intent.ACTION_MEDIA_EJECT)
        addAction(Intent.ACTION_MEDIA_MOUNTED)
        addAction(Intent.ACTION_MEDIA_REMOVED)
        addAction(Intent.ACTION_MEDIA_BAD_REMOVAL)
        addDataScheme("file")
    }
    /**
     * Lets attach skip registering when init already did, and lets detach unregister only a live
     * registration.
     */
    private var receiverRegistered = false

    init {
        bind.listDevices.run {
            adapter = this@DevicesCard.adapter
        }
        LogUtils.d("初始化DeviceCard")
        context.registerReceiver(usbReceiver, usbFilter)
        receiverRegistered = true
    }

    /**
     * Set by the host after construction; the posted initial selection reads it only when it runs,
     * so a callback set before attachment still receives the first device.
     */
    var click: ((Device)->Unit) ?= null
    var unMount: ((String)->Unit) ?= null
    /**
     * Returns the adapter's own list object, so callers see later flushes.
     */
    val devicesList: List<Device> get() = adapter.listDevice


    //自行实现语言判断
    fun getSystemLanguage(): String = Locale.getDefault().language

    /**
     * Redraws rows after 500 ms without re-reading volumes, so a MainAct.currDevice changed
     * elsewhere shows in the highlight.
     */
    fun flushListState() {
        postDelayed({adapter.notifyDataSetChanged()}, 500)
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

    inner class DeviceAdapter: RecyclerView.Adapter<DeviceAdapter.DeviceHolder>(){
        val listDevice = ArrayList<Device>()
        init {
            flush()
            // listDevice cannot be empty here because flush always appends the fixed entries, so
            // index 0 is the host storage row when one matched, otherwise the first fixed entry.
            post {
                MainAct.currDevice = listDevice[0]
                click?.invoke(listDevice[0])
            }
        }

        fun flush(){
            listDevice.apply{
                val list = ArrayList<Device>()
                val sManger = Utils.getApp().getSystemService(Context.STORAGE_SERVICE) as StorageManager
                val hostPath = PathUtils.getExternalStoragePath()
                // Volumes with a null path are skipped; the rest are compared with the external
                // storage path by string equality, so a volume mounted at any other path gets type
                // 1.
                sManger.volumeList.filter { it.path != null }.forEach{
                    // 0: internal storage, 1: external (e.g. USB) volume
                    val type = if(it.path == hostPath) 0 else 1
                    // Under a Korean locale every volume gets the same fixed Korean label instead
                    // of its user label.
                    val device =
                        if (getSystemLanguage() == "ko") Device(type, "내부저장소", it.path)
                        else Device(type, it.userLabel, it.path)
                    list.add(device)
                }
                clear()
                // Only volumes whose path equals the host storage path are listed, followed by the
                // fixed entries.
                addAll(list.filter { it.type == 0 })
                add(Device(2, "Quick Share", "Quick Share"))
                add(Device(3, "Google Drive", "Google Drive"))
                add(Device(4, "One Drive", "One Drive"))
                add(Device(6, "Yandex Disk", "Yandex Disk"))
                add(Device(7, "Resource", "Resource"))
                add(Device(8, "AI Knowledge", "AI Knowledge"))
                // A full change notice is sent because the list is rebuilt as a whole.
                notifyDataSetChanged()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            DeviceHolder( ItemCardDeviceBinding.inflate(LayoutInflater.from(context),parent, false))

        override fun getItemCount() = listDevice.size

        override fun onBindViewHolder(holder: DeviceHolder, position: Int) {
            holder.bind(listDevice[position])
            // Row 0 requests focus each time it is bound, so key navigation starts at the first
            // entry.
            if(position == 0) holder.itemView.requestFocus()
            // Multi-window mode gives rows a narrow icon-only form with a 110 px root and a hidden
            // name; otherwise rows fill the width with a 300 px content area. Both branches reset
            // root width, margins, content width, gravity and name visibility, because recycled
            // holders keep whatever the last bind set.
            if(isInMultiWindowMode(context)){
                holder.bind.run{
                    root.layoutParams.width = 110
                    (content.layoutParams as LayoutParams).let{
                        it.setMargins(10,16,10,16)
                        content.layoutParams = it
                    }
                    content.layoutParams.width = 80
                    content.gravity = Gravity.CENTER
                    (icon.layoutParams as LinearLayout.LayoutParams).let{
                        it.marginStart = 0
                        it.setMargins(0,0,5,0)
                        it.gravity = Gravity.CENTER
                        icon.layoutParams = it
                    }
                    name.visibility = GONE
                    LogUtils.w("字体隐藏")
                }
            } else {
                holder.bind.run{
                    root.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    (content.layoutParams as LayoutParams).let{
                        it.marginStart = 0
                        it.setMargins(0,16,0,16)
                        content.layoutParams = it
                    }
                    content.layoutParams.width = 300
                    content.gravity = Gravity.CENTER_VERTICAL
                    (icon.layoutParams as LinearLayout.LayoutParams).let{
                        it.marginStart = 16
                        it.setMargins(0,0,0,0)
                        icon.layoutParams = it
                    }
                    name.visibility = VISIBLE
                }
            }
        }

        private fun isInMultiWindowMode(context: Context): Boolean {
            // A context that is not an Activity yields false, which selects the full-width layout.
            val activity = context as? Activity
            return activity?.isInMultiWindowMode ?: false
        }

        inner class DeviceHolder(val bind: ItemCardDeviceBinding): RecyclerView.ViewHolder(bind.root){
            fun bind(device: Device) = with(bind){
                when(device.type){
                    0->icon.setImageResource(R.mipmap.ic_storage_local)
                    1->icon.setImageResource(R.mipmap.ic_storage_usb)
                    2->icon.setImageResource(R.mipmap.ic_storage_quick_share)
                    3->icon.setImageResource(R.mipmap.ic_storage_gdrive)
                    4->icon.setImageResource(R.mipmap.ic_storage_onedrive)
                    5->icon.setImageResource(R.mipmap.ic_storage_cloud)
                    6->icon.setImageResource(R.mipmap.ic_yandex_disk)
                    7->icon.setImageResource(R.mipmap.ic_storage_resource)
                    8->icon.setImageResource(R.mipmap.ic_ai_library)
                    else-> icon.setImageResource(R.mipmap.ic_storage_usb)
                }
                name.text = device.name
                // Equality is the data class's, so a device rebuilt by flush with the same type,
                // name and path still counts as selected.
                content.isSelected = device == MainAct.currDevice
                content.isFocusable = device == MainAct.currDevice
                // Rebinding all rows clears the old highlight; the callback is posted so it runs
                // after this click handling returns.
                root.setOnClickListener {
                    MainAct.currDevice = device
                    adapter.notifyDataSetChanged()
                    post { click?.invoke(device) }
                }
            }
        }
    }

    inner class UsbReceiver: BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            when(intent.action){
                // Mounts re-read the volumes one second later, while removals re-read them at
                // once.
                Intent.ACTION_MEDIA_MOUNTED->postDelayed({
                    LogUtils.a("usb-插入")
                    adapter.flush()
                },1000)
                Intent.ACTION_MEDIA_EJECT, Intent.ACTION_MEDIA_REMOVED,Intent.ACTION_MEDIA_BAD_REMOVAL-> {
                    LogUtils.a("usb-拔出")
                    adapter.flush()
                }

            }
        }
    }



}
