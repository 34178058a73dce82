/*
 * Builds a document-viewer URL that asks for the given file path rendered as HTML.
 */
package com.dorrivan.ufile.utils

data class GetHWPPreviewUrl(
    private val filepath:String
) {

    val fullUrl: String get() {
        return "https://docsconverter-example.cloud.hancom.com/hdv/view/?file_path=${filepath}&ext_to=html"
    }
}
