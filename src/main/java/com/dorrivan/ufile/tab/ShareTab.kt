/*
 * Hosts a share tab card that gives its view binding, coroutine scope, root path and name to a
 * ShareHelper, and registers that helper with Aria's download engine while the tab lives. init
 * runs first: it sets up the helper, prepares ShareImportManager, publishes the tab to Manager and
 * registers with Aria. show publishes the tab again and refreshes the helper, and destroy
 * unregisters it.
 */
package com.dorrivan.ufile.tab

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.arialyy.aria.core.Aria
import com.dorrivan.ufile.Manager
import com.dorrivan.ufile.ShareImportManager
import com.dorrivan.ufile.base.EmptyVM
import com.dorrivan.ufile.databinding.TabShareBinding

class ShareTab : AbsCardTab<EmptyVM, TabShareBinding>() {

    val helper = ShareHelper()

    override fun msg(code: Int, msg: String) {

    }

    companion object {
        fun newInstance(name: String, path: String): ShareTab =
            ShareTab().apply {
                arguments = Bundle().apply {
                    putString("name", name)
                    putString("path", path)
                }
                // The fields are set as well as the Bundle, so they hold values as soon as
                // newInstance returns.
                this.name = name
                this.rootPath = path
            }
    }

    override fun selectAll() {

    }

    override fun show() {
        bind()
        helper.flush()
    }

    override fun hide() {

    }

    override fun onback(): Boolean {
        return false
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        helper.init(lifecycleScope, bind, rootPath, name)
        ShareImportManager.create()
        ShareImportManager.findFile()
        bind()
        Aria.download(helper).register()

    }


    /**
     * Manager keeps a single global set of tab hooks, so each time this tab is bound it overwrites
     * or clears the hooks the previously shown tab left behind.
     */
    private fun bind(){
        Manager.flushTabs = null
        Manager.doFilter = null
        Manager.cleanFocus = helper::hideCursor
        Manager.notLocalTab = true
        Manager.bind(helper.currPath, rootPath)
    }

    override fun destroy() {
        Aria.download(helper).unRegister()
    }

    /**
     * The code goes through the same download-button click handler that a user's tap would
     * trigger.
     */
    fun autoDown(code: String){
        bind.inputBox.setText(code)
        bind.downloadButton.performClick()

    }
}
