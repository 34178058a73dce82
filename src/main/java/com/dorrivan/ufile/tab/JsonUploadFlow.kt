/*
 * Creates a cold flow that, once collected, posts the file as a multipart "file" part and emits
 * the server's single response.
 */
package com.dorrivan.ufile.tab

import com.dorrivan.ufile.oss.FileResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

internal fun LocalHelper.jsonUploadFlow(file: File): Flow<FileResponse> = flow {
    val requestFile = file.asRequestBody("multipart/form-data".toMediaType())
    val fileData = MultipartBody.Part.createFormData("file", file.name, requestFile)
    // The text field sends the fixed purpose value "file-extract" next to the file.
    val data = "file-extract".toRequestBody("text/plain".toMediaType())
    emit(apiService.postFileId(fileData, data))
}
