/*
 * A bottom action bar for a file browser that enables or disables its nine buttons from shared
 * Manager state and turns clicks into FileManager operations, some of them behind confirm or input
 * dialogs. The init block registers flush and setCopyOrCut on Manager so other components can
 * refresh the bar or set its paste mode. Button state comes from Manager.notLocalTab,
 * Manager.isEditMode, the size of Manager.selectedList and the pending copyOrCut mode. Every
 * completed operation clears edit mode, calls flush and then Manager.flushTabs. Copy and Cut only
 * record a mode; Paste later acts on Manager.selectedList as it is at that moment.
 */
package com.dorrivan.ufile

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.databinding.MenuBarBinding
import com.dorrivan.ufile.dialog.ConfirmDialog
import com.dorrivan.ufile.dialog.InputDialog
import com.dorrivan.ufile.oss.OssShareManager

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MenuBar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), View.OnClickListener {
    /**
     * The binding attaches itself to this view, and the field initializers below read it first, so
     * the layout is inflated during construction.
     */
    private val bind : MenuBarBinding by lazy { MenuBarBinding.inflate(LayoutInflater.from(context), this, true) }
    private val menuBack : LinearLayout = bind.menuBack
    private val menuCopy : LinearLayout = bind.menuCopy
    private val menuCut : LinearLayout = bind.menuCut
    private val menuDelete : LinearLayout = bind.menuDelete
    private val menuPaste : LinearLayout = bind.menuPaste
    private val menuRename : LinearLayout = bind.menuRename
    private val menuSelectall : LinearLayout = bind.menuSelectall
    private val menuNewfolder : LinearLayout = bind.menuNewfolder
    private val menuShare : LinearLayout = bind.menuShare


    /**
     * The pending paste mode. It stays COPYING or CUTTING after Copy or Cut, which keeps Paste
     * enabled, until Paste or Select all resets it to NOTDID.
     */
    private var copyOrCut = CopyOrCut.NOTDID
    private val fileManager : FileManager by lazy { FileManager() }
    private val inputDialog: InputDialog by lazy { InputDialog(context) }
    private val confirmDialog: ConfirmDialog by lazy { ConfirmDialog(context) }

    init {
        // These assignments replace whatever callbacks Manager held before, so the most recently
        // constructed MenuBar is the one that gets refreshed.
        Manager.flushMenu = {this.flush()}
        Manager.setCopyOrCut = {this.setCopyOrCut(it)}

        // Buttons start in the default, non-edit layout before anything calls flush.
        defaultInit()
        bind.root.setOnClickListener(this)
        menuBack.setOnClickListener(this)
        menuCopy.setOnClickListener(this)
        menuCut.setOnClickListener(this)
        menuDelete.setOnClickListener(this)
        menuPaste.setOnClickListener(this)
        menuRename.setOnClickListener(this)
        menuSelectall.setOnClickListener(this)
        menuNewfolder.setOnClickListener(this)
        menuShare.setOnClickListener(this)
        //语言刷新
        bind.tvBack.text = LangKit.getString("back")
        LogUtils.w("语言测试",LangKit.getString("back"))
        bind.tvCopy.text = LangKit.getString("copy")
        bind.tvCut.text = LangKit.getString("cut")
        bind.tvDelete.text = LangKit.getString("delete")
        bind.tvPaste.text = LangKit.getString("paste")
        bind.tvRename.text = LangKit.getString("rename")
        bind.tvSelectall.text = LangKit.getString("select_all")
        bind.tvNewfolder.text = LangKit.getString("new_folder")
        bind.tvShare.text = LangKit.getString("share")


        // Whenever the bar itself gains focus, focus is handed to the Back button.
        bind.root.setOnFocusChangeListener{_, _ ->
            menuBack.requestFocus()
        }
    }

    /**
     * Renames the first selected item, which must be a File. On success it passes Manager.newFile,
     * which must be non-null by then, and the old File to renameFlush. Edit mode is left whether
     * or not the rename worked.
     */
    private fun doRename(name : String){
        if (fileManager.rename(Manager.selectedList[0] as File, name)){
            Manager.renameFlush?.invoke(Manager.newFile!!,Manager.selectedList[0] as File)
            toastByLangKit("rename_success")
        }else{
            toastByLangKit("rename_failed")
        }
        //退出编辑模式
        Manager.isEditMode = false
        flush()
        Manager.flushTabs?.invoke()
    }

    /**
     * Only the name is passed, and the toast includes it as an argument on both success and
     * failure.
     */
    private fun doNewFolder(name : String){
        if (fileManager.createFolder(name)){
            toastByLangKit("create_folder_success",name)
        }else{
            toastByLangKit("create_folder_failed",name)
        }
        //退出编辑模式
        Manager.isEditMode = false
        flush()
        Manager.flushTabs?.invoke()
    }

    /**
     * Copies the current selection into Manager.currPath. With an empty selection nothing happens,
     * not even leaving edit mode.
     */
    private fun doCopy(){
        if (Manager.selectedList.isNotEmpty()){
            LogUtils.a("开始复制 currPath=${Manager.currPath}")
            fileManager.copy(Manager.selectedList,Manager.currPath)
            //退出编辑模式
            Manager.isEditMode = false
            flush()
            Manager.flushTabs?.invoke()
        }
    }
    /**
     * Same as doCopy, but moves the selection into Manager.currPath instead of copying it.
     */
    private fun doCut(){
        if (Manager.selectedList.isNotEmpty()){
            LogUtils.a("开始剪切 currPath=${Manager.currPath}")
            fileManager.move(Manager.selectedList,Manager.currPath)
            //退出编辑模式
            Manager.isEditMode = false
            flush()
            Manager.flushTabs?.invoke()
        }
    }
    /**
     * Public entry point that the delete confirm dialog's callback runs. An empty selection makes
     * it a no-op.
     */
    fun doDelete(){
        LogUtils.a("执行删除操作11")
        if (Manager.selectedList.isNotEmpty()){
            fileManager.delete(Manager.selectedList)
            LogUtils.a("执行完毕11")
            //退出编辑模式
            Manager.isEditMode = false
            flush()
            Manager.flushTabs?.invoke()

        }
    }

    fun setCopyOrCut(copyOrCut: CopyOrCut) {
        this.copyOrCut = copyOrCut
    }

    /**
     * Recomputes all button states. A non-local tab wins over everything else, then the non-edit
     * state, then the selection count. Example: in edit mode with 3 items selected and copyOrCut =
     * CUTTING, Copy, Cut, Delete, Paste and Select all are on, while Rename, New folder and Share
     * are off.
     */
    fun flush(){
        //不是本地TAB直接禁用并初始化
        if (Manager.notLocalTab){
            Manager.isEditMode = false
            disableMenuInit()
            return
        }
        //非编辑模式
        if (!Manager.isEditMode) {
            defaultInit()
            // Outside edit mode, Paste is re-enabled on top of the defaults while a copy or cut is
            // pending.
            when (copyOrCut) {
                CopyOrCut.COPYING -> setButtonEnabled(menuPaste, true)
                CopyOrCut.CUTTING -> setButtonEnabled(menuPaste, true)
                else -> {}
            }
            return
        }
        //编辑模式
        when (Manager.selectedList.size) {
            // In edit mode with nothing selected, Paste stays disabled even with a pending copy,
            // because defaultInit switches it off.
            0 -> {
                defaultInit()
                setButtonEnabled(menuNewfolder, false)
            }

            1 -> {
                setButtonEnabled(menuCopy, true)
                setButtonEnabled(menuCut, true)
                setButtonEnabled(menuDelete, true)
                setButtonEnabled(menuPaste, copyOrCut!= CopyOrCut.NOTDID)
                setButtonEnabled(menuRename, true)
                setButtonEnabled(menuSelectall, true)
                setButtonEnabled(menuNewfolder, false)
                // Share is offered only when the single selected item is a file, not a directory.
                setButtonEnabled(menuShare, Manager.selectedList[0].isFile)
            }

            else -> {
                setButtonEnabled(menuCopy, true)
                setButtonEnabled(menuCut, true)
                setButtonEnabled(menuDelete, true)
                setButtonEnabled(menuPaste, copyOrCut!= CopyOrCut.NOTDID)
                setButtonEnabled(menuRename, false)
                setButtonEnabled(menuSelectall, true)
                setButtonEnabled(menuNewfolder, false)
                setButtonEnabled(menuShare, false)
            }
        }
    }

    /**
     * Non-edit layout: only Back, Select all and New folder are usable.
     */
    private fun defaultInit(){
        setButtonEnabled(menuBack, true)
        setButtonEnabled(menuCopy, false)
        setButtonEnabled(menuCut, false)
        setButtonEnabled(menuDelete, false)
        setButtonEnabled(menuPaste, false)
        setButtonEnabled(menuRename, false)
        setButtonEnabled(menuSelectall, true)
        setButtonEnabled(menuNewfolder, true)
        setButtonEnabled(menuShare, false)

    }
    
    /**
     * Non-local tab layout: Back is the only usable button.
     */
    private fun disableMenuInit(){
        setButtonEnabled(menuBack, true)
        setButtonEnabled(menuCopy, false)
        setButtonEnabled(menuCut, false)
        setButtonEnabled(menuDelete, false)
        setButtonEnabled(menuPaste, false)
        setButtonEnabled(menuRename, false)
        setButtonEnabled(menuSelectall, false)
        setButtonEnabled(menuNewfolder, false)
        setButtonEnabled(menuShare, false)
    }

    /**
     * 设置按钮的可用状态和透明度
     */
    private fun setButtonEnabled(button: LinearLayout, isEnabled: Boolean) {
        // Each change is launched on the main dispatcher, so it takes effect after the caller
        // returns. Calls are queued in order, so a later call for the same button wins, for
        // example Paste being enabled after defaultInit in flush. Disabled buttons are drawn at
        // half alpha.
        CoroutineScope(Dispatchers.Main).launch {
            button.isEnabled = isEnabled
            button.alpha = if (isEnabled) 1f else 0.5f
        }
    }

    override fun onClick(v: View) {
        when (v) {
            bind.menuBack -> {
                // A true result from Manager.hindKB consumes the click. Only on false does Back
                // call tabBack on the top activity.
                if (!Manager.hindKB()) {
                    (ActivityUtils.getTopActivity() as MainAct?)?.let {
                        // 调用 MainAct 的 tabBack 函数
                        it.tabBack()
                    }
                }

            }
            bind.menuCopy -> {
                // Nothing is copied yet; the mode is recorded and edit mode is left so the user
                // can navigate to a target folder and press Paste.
                copyOrCut = CopyOrCut.COPYING
                Manager.isEditMode = false
                Manager.flushTabs?.invoke()
                flush()
            }
            bind.menuCut -> {
                copyOrCut = CopyOrCut.CUTTING
                Manager.isEditMode = false
                Manager.flushTabs?.invoke()
                flush()
            }
            bind.menuDelete -> {
                // The callback is replaced on every click, so the dialog always deletes through
                // doDelete using the selection current at confirmation time.
                confirmDialog.fConfirm = {
                    doDelete()
                }
                val title = LangKit.getString("cshow_title_tip")
                val cMsg = LangKit.getString("cshow_msg_delete_confirm")
                val sOk = LangKit.getString("confirm")
                val sCancel = LangKit.getString("cancel")
                confirmDialog.cShow(title, cMsg,sOk,sCancel)

            }
            bind.menuPaste -> {
                // Paste copies or moves the selection still held in Manager.selectedList into the
                // current folder.
                when(copyOrCut){
                    CopyOrCut.COPYING -> {
                        toastByLangKit("copy_to_curr")
                        doCopy()
                    }
                    CopyOrCut.CUTTING -> {
                        toastByLangKit("move_to_curr")
                        doCut()
                    }
                    else -> {}
                }
                // The mode is cleared even when doCopy or doCut found an empty selection and did
                // nothing.
                copyOrCut = CopyOrCut.NOTDID
            }
            bind.menuRename -> {
                inputDialog.fConfirm = {
                    doRename(it)
                }
                val title = LangKit.getString("cshow_title_rename")
                val hint = LangKit.getString("cshow_hint_input_new_name")
                val sOk = LangKit.getString("confirm")
                val sCancel = LangKit.getString("cancel")
                // This prefills the dialog with the current name. It relies on flush enabling
                // Rename only when exactly one item is selected.
                val name = (Manager.selectedList[0] as File).name
                inputDialog.cShow(title, name, hint,sOk,sCancel)
            }
            bind.menuSelectall -> {
                (ActivityUtils.getTopActivity() as MainAct?)?.let {
                    // Select all also drops any pending copy or cut, but only when a top activity
                    // is found.
                    copyOrCut = CopyOrCut.NOTDID
                    // 调用 MainAct 的 selectAll 函数
                    it.selectAll()
                }


            }
            bind.menuNewfolder -> {
                inputDialog.fConfirm = {
                    doNewFolder(it)
                }
                val title = LangKit.getString("cshow_title_new_folder")
                val hint = LangKit.getString("cshow_hint_input_new_name")
                val sWatermarkInput = LangKit.getString("cshow_input_new_folder")
                val sOk = LangKit.getString("confirm")
                val sCancel = LangKit.getString("cancel")
                // The new folder dialog is prefilled with the localized default text from
                // "cshow_input_new_folder" rather than an empty field.
                inputDialog.cShow(title, sWatermarkInput, hint,sOk,sCancel)
            }
            bind.menuShare -> {
                // Shares only the first selected item, and only if it is not a directory, which
                // matches flush enabling Share just for a single file.
                if (Manager.selectedList.isNotEmpty() && !Manager.selectedList[0].isDirectory){
                    val ossPath = Manager.selectedList[0].path
                    OssShareManager.doShareDialog(ossPath)
                    //退出编辑模式
                    Manager.isEditMode = false
                    Manager.flushTabs?.invoke()
                    flush()
                }

            }
            // A tap on the bar's background only hides the keyboard and triggers no file action.
            bind.root -> {
                //收键盘
                Manager.hindKB()
            }
        }
    }

}
