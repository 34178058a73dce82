/*
 * Shows a floating dialog where the user picks a storage volume, browses its folders and chooses
 * one file, whose path goes to fConfirm through a ConfirmDialog's own fConfirm. Three LiveData
 * values drive the flow: volumes feeds VolumesAdapter; a volume click sets rootPath and currPath;
 * each currPath change lists that folder on a background coroutine into fileList; and fileList
 * feeds FilesAdapter, which sorts it and adds a ".." entry below the root. UsbReceiver refreshes
 * the volume list when media is mounted or removed. The receiver is registered in the constructor
 * and kept paired with onStart and onStop through receiverRegistered.
 */
package com.dorrivan.ufile.dialog

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.MainAct
import com.dorrivan.ufile.R
import com.dorrivan.ufile.databinding.DialogCloudImportBinding
import com.dorrivan.ufile.databinding.ItemCardLocalGBinding
import com.dorrivan.ufile.databinding.ItemCloudImportDeviceBinding
import com.dorrivan.ufile.icon
import com.dorrivan.ufile.picker.PickerAct
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CloudImportDialog(context: Context) : Dialog(context, R.style.FloatingDialog) {
    private val baseBind = DialogCloudImportBinding.inflate(LayoutInflater.from(context))
    private val volumesAdapter = VolumesAdapter()
    private val filesAdapter = FilesAdapter()
    private val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
    /**
     * Media broadcasts carry a file: URI as their data, so without addDataScheme("file") this
     * action-only filter would match none of them.
     */
    private val usbFilter = IntentFilter().apply {
        addAction(Intent.ACTION_MEDIA_EJECT)
        addAction(Intent.ACTION_MEDIA_MOUNTED) //挂载
        addAction(Intent.ACTION_MEDIA_UNMOUNTED)
        addAction(Intent.ACTION_MEDIA_REMOVED)
        addAction(Intent.ACTION_MEDIA_BAD_REMOVAL)
        addDataScheme("file")
    }
    private val usbReceiver = UsbReceiver()
    /**
     * The constructor registers first, so the first onStart sees true and skips a second
     * registration, and onStop unregisters only when this is true.
     */
    private var receiverRegistered = false
    private val volumes = MutableLiveData<List<StorageVolume>>()
    private val currPath = MutableLiveData<String>()
    /**
     * Path of the chosen volume, which FilesAdapter compares with currPath to decide on the ".."
     * entry; it stays empty until a volume is clicked.
     */
    private var rootPath = ""
    private val fileList = MutableLiveData(listOf<File>())
    /**
     * Receives the chosen file's path; if left null, confirming a file does nothing beyond closing
     * the dialogs.
     */
    var fConfirm: ((s: String) -> Unit)? = null

    init {
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND) //设置模糊背景
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) //底层为透明，才能实现圆角

        val params = WindowManager.LayoutParams()
        params.gravity = Gravity.CENTER //居中显示
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.dimAmount = 0.8f //设置模糊强度 0.0~1.0 越大越模糊
        // Centred and sized to its content, with the screen behind dimmed to 0.8.
        window?.attributes = params

        baseBind.listDevices.adapter = volumesAdapter
        // The adapters are the Observers themselves, so each list posted to volumes or fileList
        // goes straight to their onChanged.
        volumes.observeForever(volumesAdapter)

        // Every posted currPath, even a repeat of the same path, triggers a fresh listing.
        currPath.observeForever {
            flushFiles()
        }
        baseBind.listFiles.adapter = filesAdapter
        fileList.observeForever(filesAdapter)

        context.registerReceiver(usbReceiver, usbFilter)
        receiverRegistered = true
        baseBind.usbSwitch.setOnClickListener {
            viewShowDevices()
        }
        // Fills the device list once at construction; later refreshes come from UsbReceiver and
        // from folder navigation.
        flushVolumes()
        baseBind.tvHomeTitle.text = LangKit.getString("cloud_upload")
        baseBind.tvTitle.text = LangKit.getString("item_card_storage_name")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(true)
        setContentView(baseBind.root)

    }

    override fun onStart() {
        super.onStart()
        if (!receiverRegistered) {
            context.registerReceiver(usbReceiver, usbFilter)
            receiverRegistered = true
        }
    }

    override fun onStop() {
        super.onStop()
        if (receiverRegistered) {
            context.unregisterReceiver(usbReceiver)
            receiverRegistered = false
        }
    }

    fun flushVolumes() {
        // Volumes without a path are dropped because the browser needs one to list. postValue lets
        // this run from any thread, and the adapter still receives the list on the main thread.
        volumes.postValue(storageManager.volumeList.filter { it.path != null })
    }

    @Synchronized
    private fun flushFiles() {
        if (ActivityUtils.getTopActivity() is MainAct) {
            (ActivityUtils.getTopActivity() as MainAct?)?.lifecycleScope?.launch(Dispatchers.IO) {
                fileList.postValue(FileUtils.listFilesInDir(currPath.value))
            }
        } else if (ActivityUtils.getTopActivity() is PickerAct) {
            (ActivityUtils.getTopActivity() as PickerAct?)?.lifecycleScope?.launch(Dispatchers.IO) {
                fileList.postValue(FileUtils.listFilesInDir(currPath.value))
            }
        }
    }

    /**
     * The layouts swap between VISIBLE and INVISIBLE rather than GONE, so the hidden one keeps its
     * space.
     */
    private fun viewShowFiles() {
        baseBind.layoutFiles.visibility = View.VISIBLE
        baseBind.layoutDevices.visibility = View.INVISIBLE
    }

    private fun viewShowDevices() {
        baseBind.layoutDevices.visibility = View.VISIBLE
        baseBind.layoutFiles.visibility = View.INVISIBLE
    }

    inner class FilesAdapter : RecyclerView.Adapter<FilesAdapter.FileHolder>(), Observer<List<File>> {

        private var files = arrayListOf<File>()

        /**
         * Puts folders first, then files, each sorted by name, then prepends ".." when currPath is
         * not the root. For example, [b.txt, z/, c.txt, a/] becomes ["..", a, z, b.txt, c.txt].
         * The filtered copies are taken before clear(), so clearing the shared list loses nothing.
         */
        private fun setFiles(value: ArrayList<File>) {
            files = value
            val fileT = files.filter { it.isFile }.sortedBy { it.name }
            val dirF = files.filter { it.isDirectory }.sortedBy { it.name }
            files.clear()
            files.addAll(dirF + fileT)
            // ".." is a marker File that bindView recognises by name. It is left out at the volume
            // root, so the list offers no way to climb above the chosen volume.
            if (currPath.value != rootPath) files.add(0, File(".."))
            notifyDataSetChanged()
            baseBind.listFiles.scrollToPosition(0)
        }

        inner class FileHolder(private val bind: ItemCardLocalGBinding) : RecyclerView.ViewHolder(bind.root) {

            fun bindView(file: File) {

                if (file.name == "..") {
                    // 返回上一级目录
                    bind.root.requestFocus()
                    bind.itemIcon.setImageResource(R.mipmap.ic_file_dir)
                    bind.itemText.text = ".."
                    bind.root.setOnClickListener {
                        // Moves to currPath's parent, so /x/Music becomes /x. A path with no
                        // parent makes the click do nothing.
                        FileUtils.getFileByPath(currPath.value).parentFile?.let {
                            it.path?.also { path ->
                                currPath.postValue(path)
                                flushVolumes()
                            }
                        }
                    }
                } else {
                    bind.itemIcon.setImageResource(file.icon())
                    bind.itemText.text = file.name
                    bind.root.setOnClickListener {
                        if (file.isDirectory) {
                            currPath.postValue(file.path)
                            flushVolumes()
                        } else {
                            // Opens the confirmation and closes this dialog at once; the path
                            // reaches fConfirm only through the ConfirmDialog's callback.
                            val dlg = ConfirmDialog(context)
                            dlg.fConfirm = { fConfirm?.invoke(file.path) }
                            dlg.cShow(LangKit.getString("cshow_title_tip"), LangKit.getString("cshow_msg_upload"), LangKit.getString("confirm"), LangKit.getString("cancel"))
                            dismiss()
                        }
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileHolder {
            return FileHolder(ItemCardLocalGBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        }

        override fun getItemCount(): Int {
            return files.size
        }

        override fun onBindViewHolder(holder: FileHolder, position: Int) {
            holder.bindView(files[position])
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun onChanged(value: List<File>) {
            // The cast holds because Kotlin's toMutableList builds an ArrayList. setFiles then
            // reorders this copy, not the list stored in fileList.
            setFiles(value.toMutableList() as ArrayList<File>)
        }

    }

    inner class VolumesAdapter : RecyclerView.Adapter<VolumesAdapter.UsbDeviceHolder>(), Observer<List<StorageVolume>> {

        private var volumes = listOf<StorageVolume>()

        /**
         * Replaces the whole list and returns to the top, since no per-item change is tracked.
         */
        private fun setVolumes(value: List<StorageVolume>) {
            volumes = value
            notifyDataSetChanged()
            baseBind.listDevices.scrollToPosition(0)
        }

        inner class UsbDeviceHolder(private val bind: ItemCloudImportDeviceBinding) : RecyclerView.ViewHolder(bind.root) {

            fun bindView(info: StorageVolume) {
                bind.name.text = info.userLabel
                LogUtils.w("info.mediaStoreVolumeName = " + info.mediaStoreVolumeName)
                val internalPath = info.internalPath
                // rootPath is set at once while currPath is only posted. By the time the new
                // listing reaches setFiles, the root check already compares against this volume's
                // path and leaves out "..".
                bind.root.setOnClickListener {
                    currPath.postValue(internalPath)
                    rootPath = internalPath
                    baseBind.tvTitle.text = info.userLabel
                    viewShowFiles()
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UsbDeviceHolder {
            return UsbDeviceHolder(ItemCloudImportDeviceBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        override fun getItemCount(): Int {
            return volumes.size
        }

        override fun onBindViewHolder(holder: UsbDeviceHolder, position: Int) {
            holder.bindView(volumes[position])
        }

        override fun onChanged(value: List<StorageVolume>) {
            setVolumes(value)
        }

    }

    /**
     * Only mount and removal actions lead to a refresh. ACTION_MEDIA_UNMOUNTED passes the filter
     * but has no branch, so it is received and ignored.
     */
    inner class UsbReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_MEDIA_MOUNTED -> {
                    // Waits 1000 ms on the main thread before re-reading volumes, while removals
                    // refresh at once. The coroutine runs in GlobalScope, so it still completes if
                    // the dialog stops in the meantime.
                    GlobalScope.launch(Dispatchers.Main) {
                        delay(1000)
                        LogUtils.a("usb-插入")
                        flushVolumes()
                    }
                }
                Intent.ACTION_MEDIA_REMOVED, Intent.ACTION_MEDIA_EJECT, Intent.ACTION_MEDIA_BAD_REMOVAL -> {
                    LogUtils.a("usb-拔出")
                    flushVolumes()
                }
            }
        }
    }
}
