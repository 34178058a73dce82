/*
 * Hosts a tab whose navigation state lives in an AiKnowledgeHelper; on init and on each show it
 * rewrites the shared Manager hooks for this tab and binds the helper's current path against the
 * root path.
 */
package com.dorrivan.ufile.tab

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.dorrivan.ufile.Manager
import com.dorrivan.ufile.base.EmptyVM
import com.dorrivan.ufile.databinding.TabAiknowledgeBinding

class AiknowledgeTab : AbsCardTab<EmptyVM, TabAiknowledgeBinding>() {

    private val helper = AiKnowledgeHelper()

    override fun init(savedInstanceState: Bundle?) {
        // Runs first so name and rootPath are filled from the arguments before the helper and bind
        // read them.
        super.init(savedInstanceState)
        helper.init(lifecycleScope, bind, name)
        bind()
    }

    override fun show() {
        bind()
        helper.flush()
    }

    override fun hide() {
        helper.flush()
    }

    override fun destroy() {}

    override fun msg(code: Int, msg: String) {}

    override fun selectAll() {}

    private fun bind() {
        // Nulls the flush and filter hooks on the shared Manager and routes focus clearing to the
        // helper.
        Manager.flushTabs = null
        Manager.doFilter = null
        Manager.cleanFocus = helper::hideCursor
        Manager.notLocalTab = true
        val currPath = helper.getCurrPath()
        Manager.bind(currPath, rootPath)
    }

    override fun onback(): Boolean {
        return helper.back()
    }

    companion object {
        fun newInstance(name: String, path: String): AiknowledgeTab {
            val args = Bundle()
            args.putString("name", name)
            args.putString("path", path)
            val fragment = AiknowledgeTab()
            fragment.name = name
            fragment.rootPath = path
            fragment.arguments = args
            return fragment
        }
    }

}
