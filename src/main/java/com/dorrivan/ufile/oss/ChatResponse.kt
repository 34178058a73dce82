/*
 * Parsed chat completion reply; the generated messages sit inside choices.
 */
package com.dorrivan.ufile.oss

data class ChatResponse(
    val id: String,
    val model: String,
    val choices: List<Choice>,
)
