/*
 * Gson model with one flag, serialized as include_usage, defaulting to true.
 */
package com.dorrivan.ufile.oss

import com.google.gson.annotations.SerializedName

data class StreamOptions(
    @SerializedName("include_usage")
    val includeUsage: Boolean = true
)
