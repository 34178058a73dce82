package com.dorrivan.ufile.picker

import com.dorrivan.ufile.tab.filter
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Walks path recursively, collecting entries whose name contains keyWord and that pass the filter
 * bar and the picker's target types, then shows the results.
 */
internal suspend fun searchTask(path: String, helper: LocalHelper, keyWord: String, list: CopyOnWriteArrayList<File>) {
    File(path).walkTopDown().forEach {
        coroutineContext.ensureActive()
        if (it.path != path && it.name.contains(keyWord, true) && PickerManager.filterType.filter(it) && helper.filterTargetFilterType(it)) {
            list.add(it)
        }
    }
    helper.searchFlush()
}
