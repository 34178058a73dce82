// Stand-in for the online preview server on fileview.example: onlinePreview?url=<Base64 of a file URL> fetches that
// file and renders a page naming it (name and size), or an error page when the URL is not Base64 or cannot be fetched.
package com.dorrivan.standin

import java.net.URL
import java.net.URLDecoder
import java.util.Base64

object PreviewStandIn {
    const val HOST = "fileview.example"

    fun install() = StandInServer.route(HOST, "/onlinePreview") { call ->
        val raw = Regex("(?:^|&)url=([^&]*)").find(call.exchange.requestURI.rawQuery ?: "")?.groupValues?.get(1)
        val source = try {
            String(Base64.getDecoder().decode(URLDecoder.decode(raw!!, "UTF-8")))
        } catch (e: Exception) {
            return@route call.respond(400, "<html><body>url is not Base64</body></html>", "text/html")
        }
        val bytes = try { URL(source).readBytes() } catch (e: Exception) {
            return@route call.respond(404, "<html><body>cannot fetch $source</body></html>", "text/html")
        }
        val name = URLDecoder.decode(source.substringBefore('?').substringAfterLast('/'), "UTF-8")
        call.respond(200, "<html><head><title>$name</title></head><body><h1>$name</h1><p>${bytes.size} bytes</p></body></html>", "text/html")
    }
}
