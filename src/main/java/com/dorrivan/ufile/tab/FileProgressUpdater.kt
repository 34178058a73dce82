/*
 * Suspend step that logs currProgress and stores it on data.process as text; for example, 42 is
 * stored as "42".
 */
package com.dorrivan.ufile.tab

import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.utils.OssFile
import kotlinx.coroutines.CoroutineScope

class FileProgressUpdater(val currProgress: Int, val data: OssFile) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        LogUtils.w("修复问题", currProgress)
        data.process = currProgress.toString()
    }
}
