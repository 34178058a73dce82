package com.dorrivan.ufile.tab

import com.dorrivan.ufile.Manager
import java.io.File

/**
 * Opens the deepest folder of the chain; a target file is selected for preview in its folder.
 */
internal fun goTargetTask(files: ArrayList<File>, helper: LocalHelper) {
    val target = files.last()
    helper.currPath = if (target.isDirectory) target.path else target.parent ?: return
    Manager.currPath = helper.currPath
    helper.isInSearchMode.set(false)
    helper.searchJob?.cancel()
    helper.flush()
    if (target.isFile) helper.preViewPath = target.path
}
