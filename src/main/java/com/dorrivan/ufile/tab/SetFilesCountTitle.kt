/*
 * Writes the file count into the title, using the results format while search mode is on.
 */
package com.dorrivan.ufile.tab

import com.dorrivan.lang.kit.LangKit

/**
 *设置顶部文件数量
 */
fun LocalHelper.setFilesCountTitle(filesCount: Int) {
    val fmt = if (!isInSearchMode.get()) LangKit.getString("pre_files")
    else LangKit.getString("pre_results")
    tabBind.pvTitle.text = String.format(fmt, filesCount)
}
