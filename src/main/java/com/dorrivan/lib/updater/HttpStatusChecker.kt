/*
 * Checks a URL on a new background thread with a HEAD request and five-second connect and read
 * timeouts, reporting true only for a 200 response.
 */
package com.dorrivan.lib.updater

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object HttpStatusChecker {
    fun checkIfStatusIs200(urlString: String, callback: StatusCheckCallback) {
        Thread {
            try {
                val url = URL(urlString)
                val connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "HEAD"
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                val status = connection.responseCode == HttpURLConnection.HTTP_OK
                // The callback runs on that worker thread rather than the caller's; any
                // IOException, including a malformed URL or a timeout, reports false.
                callback.onResult(status)
            } catch (e: IOException) {
                callback.onResult(false)
            }
        }.start()
    }

    interface StatusCheckCallback {
        fun onResult(isStatus200: Boolean)
    }
}
