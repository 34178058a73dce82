/*
 * Card tab that hands its work to AiKnowledgeHelper. init passes the helper the lifecycle scope,
 * binding and name, then binds the tab to PickerManager. show rebinds and refreshes the helper,
 * hide only refreshes it, and back handling is left to the helper.
 */
package com.dorrivan.ufile.picker

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.dorrivan.ufile.base.EmptyVM
import com.dorrivan.ufile.databinding.TabAiknowledgeBinding
import com.dorrivan.ufile.tab.AbsCardTab

class AiknowledgeTab : AbsCardTab<EmptyVM, TabAiknowledgeBinding>() {

    private val helper = AiKnowledgeHelper()

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // Must run before bind, which reads helper.currPath.
        helper.init(lifecycleScope, bind, name)
        bind()
    }

    override fun destroy() {

    }

    override fun show() {
        bind()
        helper.flush()
    }

    override fun hide() {
        helper.flush()
    }

    override fun onback(): Boolean {
        // The helper's result decides whether the back press is consumed.
        return helper.back()
    }

    override fun selectAll() {

    }

    private fun bind() {
        // Nulls flushTabs and doFilter so PickerManager runs neither callback while this tab is
        // bound; cleanFocus hides the helper's cursor.
        PickerManager.flushTabs = null
        PickerManager.doFilter = null
        PickerManager.cleanFocus = { helper.hideCursor() }
        PickerManager.bind(helper.currPath, this.rootPath)
    }

    override fun msg(code: Int, msg: String) {
    }

    companion object {
        fun newInstance(name: String, path: String): AiknowledgeTab {
            val bundle = Bundle().apply { putString("name", name); putString("path", path); }
            // Name and path are kept both in the arguments bundle and directly on the new tab's
            // fields.
            return AiknowledgeTab().also { it.name = name; it.rootPath = path; it.arguments = bundle }
        }
    }
}
