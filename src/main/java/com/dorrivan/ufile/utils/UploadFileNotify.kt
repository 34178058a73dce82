package com.dorrivan.ufile.utils

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Reports an upload that could not start to the listener on the main thread
internal fun GDriveUtil.uploadFileNotify(errMsg: Ref.ObjectRef<String>) {
    // Uses an empty Drive model so the listener gets a GDriveFile carrying only the error message.
    val gFile = GDriveFile(com.google.api.services.drive.model.File())
    gFile.errMsg = errMsg.element
    CoroutineScope(Dispatchers.Main).launch {
        uploadFileNotifyFail(gFile)
    }
}

internal suspend fun GDriveUtil.uploadFileNotifyFail(gFile:GDriveFile) {
    gListener.onFail(gFile)
}
