/*
 * Runs jsonUploadFlow for a file on the IO dispatcher, sends upstream errors with the dialog to
 * handleJsonUploadError, and collects results through JsonUploadResultCollector.
 */
package com.dorrivan.ufile.tab

import com.dorrivan.ufile.dialog.RoundProgressDialog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn

/**
 *生成文件预览选项
 */
suspend fun LocalHelper.preOptionFlow(file: File, dialog: RoundProgressDialog) {
    jsonUploadFlow(file)
        .flowOn(Dispatchers.IO)
        .catch { handleJsonUploadError(it, dialog) }.collect(JsonUploadResultCollector(this, dialog))
}
