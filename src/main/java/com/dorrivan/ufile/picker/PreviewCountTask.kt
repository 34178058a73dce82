package com.dorrivan.ufile.picker

import com.dorrivan.lang.kit.LangKit

/**
 * Title of the empty preview: the result count in search mode, otherwise the file count.
 */
internal fun previewCountTask(helper: LocalHelper, count: Int) {
    val fmt = if (!helper.isInSearchMode.get()) LangKit.getString("pre_files") else LangKit.getString("pre_results")
    helper.tabBind.pvTitle.text = String.format(fmt, count)
}
