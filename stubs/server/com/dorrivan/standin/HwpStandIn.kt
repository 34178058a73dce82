// Stand-in for the HWP document converter (docsconverter-example.cloud.hancom.com): rest/upload_file takes the
// multipart "file" with an "Authorization: ClientID..." header, stores it and answers its upload_file_path;
// hdv/view/?file_path=...&ext_to=html renders the stored document as a page naming it.
package com.dorrivan.standin

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object HwpStandIn {
    const val HOST = "docsconverter-example.cloud.hancom.com"
    /** Stored documents by upload_file_path: file name and bytes. */
    val files = ConcurrentHashMap<String, Pair<String, ByteArray>>()

    private fun reply(code: String, message: String, path: String = "") =
        "{\"code\":\"$code\",\"message\":\"$message\",\"upload_file_path\":\"$path\"}"

    fun install() {
        files.clear()
        StandInServer.route(HOST, "/rest/upload_file") { call ->
            if (call.header("Authorization")?.startsWith("ClientID") != true) return@route call.respond(401, reply("0401", "no client id"))
            val boundary = call.header("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
            val part = boundary?.let { parts(call.body, it)["file"] } ?: return@route call.respond(400, reply("0400", "no file"))
            val path = "/upload/${UUID.randomUUID()}/${part.first}"
            files[path] = part
            call.respond(200, reply("0000", "success", path))
        }
        StandInServer.route(HOST, "/hdv/view/") { call ->
            val doc = files[call.query["file_path"]] ?: return@route call.respond(404, "<html><body>no such document</body></html>", "text/html")
            call.respond(200, "<html><head><title>${doc.first}</title></head><body><h1>${doc.first}</h1><p>${doc.second.size} bytes as ${call.query["ext_to"]}</p></body></html>", "text/html")
        }
    }

    /** Multipart parts by field name: (file name, bytes). */
    fun parts(body: ByteArray, boundary: String): Map<String, Pair<String, ByteArray>> =
        String(body, Charsets.ISO_8859_1).split("--$boundary").drop(1).filter { !it.startsWith("--") }.associate { part ->
            val head = part.substringBefore("\r\n\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: ""
            val file = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: ""
            name to (file to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        }
}
