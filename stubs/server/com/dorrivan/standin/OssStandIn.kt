// Stand-in for the OSS object store behind DorrivanOSS: PUT stores an object under its path, GET/HEAD serve it
// back (with Range support), DELETE removes it.
package com.dorrivan.standin

import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

object OssStandIn {
    const val HOST = "127.0.0.1"
    val objects = ConcurrentHashMap<String, ByteArray>()

    fun url(key: String) = "http://$HOST/$key"

    fun install() = StandInServer.route(HOST, "/") { call ->
        val key = call.path.removePrefix("/")
        when (call.method) {
            "PUT" -> {
                val bytes = call.body
                objects[key] = bytes
                val etag = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
                call.exchange.responseHeaders.set("ETag", "\"$etag\"")
                // PUT answers here with a JSON body holding the URL and ETag, while the OSS
                // PutObject call answers with headers and an empty body.
                call.respond(200, "{\"url\":\"${url(key)}\",\"etag\":\"$etag\"}")
            }
            "DELETE" -> call.respond(if (objects.remove(key) != null) 204 else 404)
            else -> {
                val bytes = objects[key] ?: return@route call.respond(404, "{\"error\":\"NoSuchKey\"}")
                val range = Regex("bytes=(\\d+)-(\\d*)").find(call.header("Range") ?: "")
                val from = range?.groupValues?.get(1)?.toInt() ?: 0
                val to = range?.groupValues?.get(2)?.takeIf { it.isNotEmpty() }?.toInt() ?: (bytes.size - 1)
                val part = bytes.copyOfRange(from, minOf(to, bytes.size - 1) + 1)
                call.exchange.responseHeaders.set("Accept-Ranges", "bytes")
                if (range != null) call.exchange.responseHeaders.set("Content-Range", "bytes $from-${from + part.size - 1}/${bytes.size}")
                if (call.method == "HEAD") {
                    call.exchange.responseHeaders.set("Content-Length", "${bytes.size}")
                    call.exchange.sendResponseHeaders(200, -1); call.exchange.close()
                } else call.respond(if (range != null) 206 else 200, part, "application/octet-stream")
            }
        }
    }
}
