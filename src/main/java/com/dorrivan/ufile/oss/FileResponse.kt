/*
 * Metadata for one file, returned by an upload and reused for each listing entry; the JSON key
 * object maps to objectName.
 */
package com.dorrivan.ufile.oss

import com.google.gson.annotations.SerializedName

data class FileResponse(
    val id: String,
    val bytes: Long,
    val created_at: Long,
    val filename: String,
    @SerializedName("object") val objectName: String,
    val purpose: String,
    val status: String,
)
