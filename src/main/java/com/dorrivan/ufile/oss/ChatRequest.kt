/*
 * Chat completion request body. Gson writes streamOptions as stream_options and leaves it out when
 * it is null.
 */
package com.dorrivan.ufile.oss

import com.google.gson.annotations.SerializedName

data class ChatRequest(
    val model: String,
    val messages: List<Message>,
    var stream: Boolean = false,
    @SerializedName("stream_options") val streamOptions: StreamOptions? = null
)
