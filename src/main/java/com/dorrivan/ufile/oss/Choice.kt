/*
 * One completion candidate: its message, its index and the finish_reason from the response.
 */
package com.dorrivan.ufile.oss

import com.google.gson.annotations.SerializedName

data class Choice(
    val message: Message,
    @SerializedName("finish_reason") val finishReason: String,
    val index: Int
)
