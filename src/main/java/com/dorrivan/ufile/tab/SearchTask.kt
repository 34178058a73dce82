package com.dorrivan.ufile.tab

import com.dorrivan.ufile.Manager
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Walks path recursively, collecting entries whose name contains keyWord and that pass the
 * current filter, then shows the results.
 */
internal suspend fun searchTask(path: String, helper: LocalHelper, keyWord: String, list: CopyOnWriteArrayList<File>) {
    File(path).walkTopDown().forEach {
        coroutineContext.ensureActive()
        if (it.path != path && it.name.contains(keyWord, true) && Manager.filterType.filter(it)) {
            list.add(it)
        }
    }
    helper.searchFlush()
}
