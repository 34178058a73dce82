package com.dorrivan.ufile.picker

import java.io.File

internal fun flushPathTask(helper: LocalHelper, pathList: List<File>) {
    helper.pathAdapter.setData(pathList)
}

internal fun flushFileTask(helper: LocalHelper, data: List<File>) {
    if (helper.isGridMode) helper.adapterG.setData(data) else helper.adapterL.setData(data)
}
