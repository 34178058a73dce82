/*
 * Delete result; the JSON key object maps to objectType, since object is a Kotlin keyword.
 */
package com.dorrivan.ufile.oss

import com.google.gson.annotations.SerializedName

data class DeleteFileResponse(
    @SerializedName("object") val objectType: String,
    val deleted: Boolean,
    val id: String
)
