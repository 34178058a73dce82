package com.dorrivan.ufile.oss

/**
 * One chat message of the compatible-mode chat API.
 */
data class Message(
    val role: String,
    val content: String
)
