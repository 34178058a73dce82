/*
 * Hands a file list to the path bar adapter, or to the grid or list adapter depending on
 * isGridMode.
 */
package com.dorrivan.ufile.tab

import java.io.File

internal fun updatePathBar(helper: LocalHelper, list: MutableList<File>) {
    helper.pathAdapter.setData(list)
}

internal fun updateFileList(helper: LocalHelper, list: MutableList<File>) {
    if (helper.isGridMode) helper.adapterG.setData(list) else helper.adapterL.setData(list)
}
