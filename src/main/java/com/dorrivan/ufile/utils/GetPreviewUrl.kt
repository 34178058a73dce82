/*
 * Builds an online-preview link that carries the wrapped URL Base64-encoded, then URL-encoded.
 */
package com.dorrivan.ufile.utils

import java.net.URLEncoder
import java.util.Base64

data class GetPreviewUrl(private val url:String) {

    /**
     * Renaming the getter avoids a JVM signature clash with the getToBase64() function.
     */
    @get:JvmName("toBase64")
    val toBase64: String get() = getToBase64()

    fun getDecodeUrl(): String = url

    fun getToBase64(): String {
        return "https://fileview.example/onlinePreview?url=${URLEncoder.encode(Base64.getEncoder().encodeToString(url.toByteArray(Charsets.UTF_8)), "UTF-8")}"
    }
}
