/*
 * Provides the picker's bottom menu bar, which shows a status line plus confirm, cancel and
 * select-all buttons. It registers its own init and flush on PickerManager so other code can drive
 * it. init stores the title format, the mode and the limit. flush then reads
 * PickerManager.selectedList and rewrites the status text and button states. Because flush depends
 * on those values, init should run before the first flush, or flush works with an empty title,
 * single mode and a limit of 10.
 */
package com.dorrivan.ufile.picker

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.databinding.MenuBarPickerBinding

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MenuBar(context : Context, attrs : AttributeSet) : FrameLayout(context, attrs), View.OnClickListener{

    // content
    private val bind : MenuBarPickerBinding by lazy { MenuBarPickerBinding.inflate(LayoutInflater.from(context), this, true) }

    private val menuConfirm : LinearLayout = bind.menuConfirm
    private val menuCancel : LinearLayout = bind.menuCancel
    private val menuStatus : TextView = bind.menuStatus
    private val menuSelectall : LinearLayout = bind.menuSelectall
    private var title = ""
    private var isSingle = true
    private var maxCount = 10
    /**
     * Format string that takes the limit first and the current selection count second, as flush
     * passes them.
     */
    private var outOfRange = LangKit.getString("picker_menu_exceed_error")

    init{
        bind.root.setOnClickListener(this)
        menuConfirm.setOnClickListener(this)
        menuCancel.setOnClickListener(this)
        menuSelectall.setOnClickListener(this)
        // Confirm starts with the half alpha that setButtonEnabled uses for a disabled button,
        // though isEnabled is left unchanged here.
        menuConfirm.alpha = 0.5f
        // Plain assignments, so each newly built MenuBar replaces the callbacks of any earlier
        // one.
        PickerManager.flushMenu = ::flush
        PickerManager.initMenu = ::init
        // Any focus change on the root moves focus to select-all.
        bind.root.setOnFocusChangeListener { _, _ ->
            menuSelectall.requestFocus()
        }
    }

    fun init(text:String, isSingle:Boolean, maxCount:Int) {
        title = text
        this.isSingle = isSingle
        this.maxCount = maxCount

        // Folder picking or single mode forces the limit to 1; for example, a folder pick with
        // maxCount 10 stores 1.
        if(!PickerManager.isFilePick || isSingle) this.maxCount = 1

        // title is a format string; it gets an empty argument until the first flush.
        menuStatus.text = String.format(title, "")
        bind.tvSelectall.text = LangKit.getString("select_all")
        bind.tvBack.text = LangKit.getString("confirm")
        bind.tvCopy.text = LangKit.getString("cancel")
    }

    /**
     * The work is posted to the main dispatcher, so callers off the main thread still update the
     * views on it.
     */
    fun flush(){
        CoroutineScope(Dispatchers.Main).launch{
            menuStatus.isSelected = true
            // single
            if(isSingle){

                when (PickerManager.selectedList.size) {
                    0 -> {
                        // In folder mode an empty selection shows the current path and leaves
                        // confirm enabled, so the current directory itself can be confirmed.
                        if (PickerManager.isFilePick){
                            menuStatus.text = String.format(title, 0)
                            setButtonEnabled(menuConfirm, false)
                            setButtonEnabled(menuSelectall, false)
                        }
                        else{
                            menuStatus.text = String.format(title, PickerManager.currPath)
                            setButtonEnabled(menuConfirm, true)
                            setButtonEnabled(menuSelectall, false)
                        }
                    }
                    1 -> {
                        if (PickerManager.isFilePick) menuStatus.text = String.format(
                            title,
                            (PickerManager.selectedList[0] as File).name
                        )
                        else menuStatus.text = String.format(title, (PickerManager.selectedList[0] as File).path)
                        setButtonEnabled(menuConfirm, true)
                        setButtonEnabled(menuSelectall, false)
                    }
                    else -> {
                        // For example, with a limit of 1 and 3 items selected, the call is
                        // format(outOfRange, 1, 3).
                        menuStatus.text = String.format(outOfRange, maxCount, PickerManager.selectedList.size)
                        setButtonEnabled(menuConfirm, false)
                        setButtonEnabled(menuSelectall, false)
                    }
                }
            }
            // batch
            else{
                when (PickerManager.selectedList.size) {
                    0 -> {
                        menuStatus.text = String.format(title, 0)
                        setButtonEnabled(menuConfirm, false)
                        setButtonEnabled(menuSelectall, true)
                    }

                    in 1..maxCount -> {
                        menuStatus.text = String.format(title, PickerManager.selectedList.size)
                        setButtonEnabled(menuConfirm, true)
                        setButtonEnabled(menuSelectall, true)
                    }

                    else -> {
                        menuStatus.text = String.format(outOfRange, maxCount, PickerManager.selectedList.size)
                        setButtonEnabled(menuConfirm, false)
                        setButtonEnabled(menuSelectall, true)
                    }
                }
            }
        }
    }

    /**
     * Matches the clicked view by equality against the bound views; a null callback makes the
     * click a no-op.
     */
    override fun onClick(v : View){
        when{
            v==bind.menuConfirm -> PickerManager.menuConfirm?.invoke()
            v==bind.menuCancel -> PickerManager.menuCancel?.invoke()
            v==bind.root -> PickerManager.hindKB()
            v==bind.menuSelectall -> {
                PickerManager.menuSelectAll?.invoke()
                LogUtils.w("修复问题", "123")
            }
        }
    }

    /**
     * Each call launches its own main-thread coroutine; disabled buttons are dimmed to half alpha.
     */
    private fun setButtonEnabled(button : LinearLayout, enabled : Boolean){
        CoroutineScope(Dispatchers.Main).launch{
            button.isEnabled = enabled
            button.alpha = if(enabled)1f else 0.5f
        }
    }
}
