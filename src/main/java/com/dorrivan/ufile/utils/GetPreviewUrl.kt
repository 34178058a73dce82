package com.dorrivan.ufile.utils

import java.util.Base64

data class GetPreviewUrl(private val url:String) {

    fun getToBase64(): String {
        // The source URL is sent as standard Base64 of its UTF-8 bytes.
        return "https://fileview.example/onlinePreview?url=${Base64.getEncoder().encodeToString(url.toByteArray(Charsets.UTF_8))}"
    }
}
