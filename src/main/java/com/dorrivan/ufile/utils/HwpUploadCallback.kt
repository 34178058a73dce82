package com.dorrivan.ufile.utils

/**
 * Receives upload outcomes: onSuccess with the path, onError with the server's code and message,
 * or onFailure with an exception.
 */
interface HwpUploadCallback {
    fun onSuccess(uploadPath: String)
    fun onError(code: String, message: String)
    fun onFailure(e: Exception)
}
