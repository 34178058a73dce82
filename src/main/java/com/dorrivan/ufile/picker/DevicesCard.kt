/*
 * Shows storage locations and service entries as a card and reports the one picked through click.
 * The inner adapter builds its list from the platform's storage volumes plus fixed service
 * entries. A media broadcast receiver rebuilds the list when volumes are mounted or removed. The
 * receiver is registered at construction and again on attach, and unregistered on detach. The
 * current selection lives in PickerAct.currDevice, which this card shares with the rest of the
 * picker.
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
import com.dorrivan.ufile.databinding.LayoutCardDevicesBinding

class DevicesCard(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    private val bind by lazy { LayoutCardDevicesBinding.inflate(LayoutInflater.from(context), this, true) }
    val adapter = DeviceAdapter()
    private val usbReceiver = UsbReceiver()
    /**
     * Media broadcasts carry file-scheme data, so without the file scheme these intents would not
     * match the filter.
     */
    private val usbFilter=IntentFilter().apply {
        addAction(Intent.ACTION_MEDIA_EJECT)
        addAction(Intent.ACTION_MEDIA_MOUNTED)
        addAction(Intent.ACTION_MEDIA_REMOVED)
        addAction(Intent.ACTION_MEDIA_BAD_REMOVAL)
        addDataScheme("file")
    }
    /**
     * Called with the chosen device from a posted runnable; while null, a selection is only
     * recorded.
     */
    var click:((Device)->Unit)?=null

    var unMount:((String)->Unit)?=null

    /**
     * Tracks the registration state, since unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private var receiverRegistered=false

    init {
        bind.listDevices.adapter=adapter
        LogUtils.d("初始化DeviceCard")
        context.registerReceiver(usbReceiver,usbFilter)
        receiverRegistered=true
    }

    /**
     * On re-attach after a detach, the receiver is registered again and the list rebuilt, since
     * volumes may have changed in between.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if(!receiverRegistered){
            context.registerReceiver(usbReceiver,usbFilter)
            receiverRegistered=true
            adapter.flush()
        }
    }

    override fun onDetachedFromWindow() {
        if(receiverRegistered){
            context.unregisterReceiver(usbReceiver)
            receiverRegistered=false
        }
        super.onDetachedFromWindow()
    }

    inner class DeviceAdapter: RecyclerView.Adapter<DeviceAdapter.DeviceHolder>() {
        private var currIndex=0
        private val listDevice=ArrayList<Device>()
        /**
         * The list always holds at least the six fixed entries, so index 0 exists. The posted
         * block makes the first entry current and reports it as the starting device.
         */
        init{
            flush()
            //注意!!!!!这行代码必须放在上面flush的下面
            post {
                PickerAct.currDevice=listDevice[0]
                click?.invoke(listDevice[0])
            }
        }
        /**
         * Volumes without a path are dropped. A volume whose path equals the external storage path
         * becomes type 0, and any other becomes type 1. Only type 0 entries are kept before the
         * service entries are appended. For example, internal storage plus one USB stick yields
         * internal storage followed by the six services, seven rows in all.
         */
        fun flush(){
            listDevice.clear()
            val list=ArrayList<Device>()
            val sm=Utils.getApp().getSystemService(Context.STORAGE_SERVICE) as StorageManager
            val mRawExternalStoragePath = PathUtils.getExternalStoragePath();
            sm.volumeList.filter { it.path!=null }.forEach {it->
                val n = if (it.path != mRawExternalStoragePath) true else false;
                list.add(Device(if (n) 1 else 0, it.userLabel, it.path))
            }
            listDevice.clear()
            listDevice.addAll(list.filter { it.type==0 })
            listDevice.add(Device(2,"Quick Share","Quick Share"))
            listDevice.add(Device(3,"Google Drive","Google Drive"))
            listDevice.add(Device(4,"One Drive","One Drive"))
            listDevice.add(Device(6,"Yandex Disk","Yandex Disk"))
            listDevice.add(Device(7,"Resource","Resource"))
            listDevice.add(Device(8,"AI Knowledge","AI Knowledge"))
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceHolder = DeviceHolder(ItemCardDeviceBinding.inflate(
            LayoutInflater.from(context),parent,false))

        override fun getItemCount(): Int = listDevice.size

        override fun onBindViewHolder(holder: DeviceHolder, position: Int) {
            val it=listDevice[position]
            holder.bind(it)
            // Binding row 0 requests focus, so after each refresh focus lands on the first entry.
            if(position==0) holder.itemView.requestFocus()
        }

        inner class DeviceHolder(val bind:ItemCardDeviceBinding):RecyclerView.ViewHolder(bind.root){
            /**
             * The icon is picked by type code, and unknown codes fall back to the USB icon. A row
             * shows as selected when its device equals the current one, which for this data class
             * compares type, name and path.
             */
            fun bind(device: Device){
                when(device.type){
                    0->bind.icon.setImageResource(R.mipmap.ic_storage_local)
                    1->bind.icon.setImageResource(R.mipmap.ic_storage_usb)
                    2->bind.icon.setImageResource(R.mipmap.ic_storage_quick_share)
                    3->bind.icon.setImageResource(R.mipmap.ic_storage_gdrive)
                    4->bind.icon.setImageResource(R.mipmap.ic_storage_onedrive)
                    5->bind.icon.setImageResource(R.mipmap.ic_storage_cloud)
                    6->bind.icon.setImageResource(R.mipmap.ic_yandex_disk)
                    7->bind.icon.setImageResource(R.mipmap.ic_storage_resource)
                    8->bind.icon.setImageResource(R.mipmap.ic_ai_library)
                    else->bind.icon.setImageResource(R.mipmap.ic_storage_usb)
                }
                bind.name.text=device.name
                bind.content.isSelected=device== PickerAct.currDevice
                //点击
                itemView.setOnClickListener {
                    //赋值当前选中的盘符对象
                    PickerAct.currDevice=device
                    //设置选中的卡片
                    this@DeviceAdapter.currIndex=listDevice.indexOf(device)
                    this@DeviceAdapter.notifyDataSetChanged()
                    //进行跳转
                    post { click?.invoke(device) }
                }
            }
        }
    }

    /**
     * A mount waits one second before rebuilding, while an eject or removal rebuilds at once.
     */
    inner class UsbReceiver:BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action ?: return
            when (action) {
                Intent.ACTION_MEDIA_MOUNTED -> {
                    postDelayed({
                        LogUtils.a("usb-插入")
                        adapter.flush()
                    },1000)
                }
                Intent.ACTION_MEDIA_EJECT,Intent.ACTION_MEDIA_REMOVED,Intent.ACTION_MEDIA_BAD_REMOVAL -> {
                    LogUtils.a("usb-拔出")
                    adapter.flush()
                }
            }
        }
    }
}
