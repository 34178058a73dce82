/*
 * Runs the AI upload with the request on Dispatchers.IO. Upload errors go to the error handler,
 * but errors thrown inside the collector pass through.
 */
package com.dorrivan.ufile.tab

import com.dorrivan.ufile.dialog.RoundProgressDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import java.io.File
import kotlin.jvm.internal.Ref

internal suspend fun LocalHelper.runAiUpload(
    file: File,
    dialog: RoundProgressDialog,
    isRunning: Ref.BooleanRef
) {
    aiUploadFlow(file)
        .flowOn(Dispatchers.IO)
        .catch { e -> handleAiUploadError(e, dialog) }
        .collect(
            AiUploadResultCollector(isRunning, file, dialog)
        )
}
