/*
 * File listing: each entry in data uses the FileResponse shape, alongside a has_more flag.
 */
package com.dorrivan.ufile.oss

import com.google.gson.annotations.SerializedName

data class FileListResponse(
    @SerializedName("object") val objectType: String,
    val has_more: Boolean,
    val data: List<FileResponse>,
)
