// Stand-in for the Google Drive v3 REST API on www.googleapis.com: files list/get/create (metadata, media, multipart
// and resumable uploads, as google-api-services-drive sends them), get with alt=media, delete; over the files it stores.
// Accepts only the token the Google Sign-In stand-in hands out. Also serves that account's picture (lh3.googleusercontent.com).
package com.dorrivan.standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.URLConnection
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.GZIPInputStream
import javax.imageio.ImageIO

/**
 * Every file and upload session lives only in memory, and each install starts an empty Drive
 * holding only a new root folder, unlike the real service, whose files persist.
 */
object DriveStandIn {
    const val HOST = "www.googleapis.com"
    const val FOLDER = "application/vnd.google-apps.folder"
    val files = ConcurrentHashMap<String, JsonObject>()
    val contents = ConcurrentHashMap<String, ByteArray>()
    private class Session(val meta: JsonObject, val type: String?, var data: ByteArray = ByteArray(0))
    private val sessions = ConcurrentHashMap<String, Session>()
    lateinit var rootId: String

    fun install() {
        files.clear(); contents.clear(); sessions.clear()
        rootId = "0A" + newId()
        files[rootId] = JsonObject().apply {
            addProperty("kind", "drive#file"); addProperty("id", rootId); addProperty("name", "My Drive")
            addProperty("mimeType", FOLDER); addProperty("createdTime", Instant.now().toString())
        }
        StandInServer.route(HOST, "/drive/v3/files") { call -> serve(call) { files(call) } }
        StandInServer.route(HOST, "/upload/drive/v3/files") { call -> serve(call) { upload(call) } }
        StandInServer.route(HOST, "/download/drive/v3/files") { call -> serve(call) { files(call) } }
        StandInServer.route("lh3.googleusercontent.com", "/a/") { call -> call.respond(200, photo(call.path.substringAfterLast('/')), "image/png") }
    }

    /** Stores a folder, as a Drive user would have made it; returns its id. */
    fun folder(name: String, parent: String = rootId): String =
        create(JsonObject().apply { addProperty("name", name); addProperty("mimeType", FOLDER); add("parents", JsonArray().apply { add(parent) }) }, null, null)["id"].asString

    /** Stores a file with [bytes], as a Drive user would have uploaded it; returns its id. */
    fun file(name: String, bytes: ByteArray, parent: String = rootId): String =
        create(JsonObject().apply { addProperty("name", name); add("parents", JsonArray().apply { add(parent) }) }, bytes, null)["id"].asString

    fun childrenOf(parent: String) = files.values.filter { f -> f["parents"]?.asJsonArray?.any { it.asString == parent } == true }

    /** The account picture the sign-in stand-in names: a square in a colour taken from the account id. */
    private fun photo(accountId: String): ByteArray = ByteArrayOutputStream().also { out ->
        val image = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 96) for (y in 0 until 96) image.setRGB(x, y, accountId.hashCode())
        ImageIO.write(image, "png", out)
    }.toByteArray()

    private fun newId() = UUID.randomUUID().toString().replace("-", "").take(28)

    private fun serve(call: StandInServer.Call, handler: () -> Unit) = when {
        call.header("Authorization") != "Bearer " + System.getProperty("signin.google.token", "local-google-test-token") ->
            fail(call, 401, "Request had invalid authentication credentials.", "authError")
        else -> try { handler() } catch (e: NoSuchElementException) { fail(call, 404, "File not found: ${e.message}.", "notFound") }
    }

    private fun fail(call: StandInServer.Call, code: Int, message: String, reason: String) = call.respond(code,
        "{\"error\":{\"code\":$code,\"message\":\"$message\",\"errors\":[{\"domain\":\"global\",\"reason\":\"$reason\",\"message\":\"$message\"}]}}")

    private fun body(call: StandInServer.Call): ByteArray =
        if (call.header("Content-Encoding") == "gzip") GZIPInputStream(ByteArrayInputStream(call.body)).readBytes() else call.body

    private fun find(id: String) = files[if (id == "root") rootId else id]

    private fun files(call: StandInServer.Call) {
        val rest = call.path.substringAfter("/drive/v3/files").trim('/').split('/').filter { it.isNotEmpty() }
        if (rest.isEmpty()) return when (call.method) {
            "GET" -> list(call)
            "POST" -> call.respond(200, create(JsonParser.parseString(String(body(call))).asJsonObject, null, null).toString())
            else -> fail(call, 405, "Method not allowed", "methodNotAllowed")
        }
        val file = find(rest[0]) ?: throw NoSuchElementException(rest[0])
        val id = file["id"].asString
        when {
            call.method == "DELETE" -> { delete(id); call.respond(204) }
            // Any other method, including the PATCH that files.update sends, and any sub-path such
            // as copy get 400 here, while the real API supports them.
            call.method != "GET" || rest.size > 1 -> fail(call, 400, "Unsupported request", "badRequest")
            call.query["alt"] == "media" -> contents[id]?.let { call.respond(200, it, file["mimeType"].asString) }
                ?: fail(call, 403, "Only files with binary content can be downloaded. Use Export with Docs Editors files.", "fileNotDownloadable")
            else -> call.respond(200, file.toString())
        }
    }

    private fun delete(id: String) {
        childrenOf(id).forEach { delete(it["id"].asString) }
        files.remove(id); contents.remove(id)
    }

    private fun list(call: StandInServer.Call) {
        var all = files.values.filter { it["id"].asString != rootId }
        // Only trashed=false and "'id' in parents", joined by "and", are understood, and any other
        // term gets 400, though Drive's query language has many more. Since nothing is ever
        // trashed here, trashed=false filters nothing.
        for (term in (call.query["q"] ?: "").split(Regex("\\s+and\\s+")).map { it.trim() }.filter { it.isNotEmpty() }) {
            val parent = Regex("^'([^']+)'\\s+in\\s+parents$").find(term)?.groupValues?.get(1)
            all = when {
                term.replace(" ", "") == "trashed=false" -> all
                parent != null -> find(parent)?.let { childrenOf(it["id"].asString) }?.filter { it in all } ?: emptyList()
                else -> return fail(call, 400, "Invalid Value", "invalid")
            }
        }
        // Sorts by the field's string value, so keys with no such field in the stored metadata,
        // like folder or recency, leave the order unchanged, whereas Drive honours them.
        for (key in (call.query["orderBy"] ?: "").split(',').map { it.trim().split(Regex("\\s+")) }.filter { it[0].isNotEmpty() }.reversed()) {
            val by = compareBy<JsonObject> { it[key[0]]?.asString ?: "" }
            all = all.sortedWith(if (key.getOrNull(1) == "desc") by.reversed() else by)
        }
        // The page token is a plain numeric offset rather than Drive's opaque token, and a
        // pageSize over Drive's limit of 1000 is not capped.
        val from = call.query["pageToken"]?.toIntOrNull() ?: 0
        val size = call.query["pageSize"]?.toIntOrNull() ?: 100
        val page = all.drop(from).take(size)
        val reply = JsonObject().apply {
            addProperty("kind", "drive#fileList"); addProperty("incompleteSearch", false)
            if (from + size < all.size) addProperty("nextPageToken", "${from + size}")
            add("files", JsonArray().apply { page.forEach { add(it) } })
        }
        call.respond(200, reply.toString())
    }

    private fun upload(call: StandInServer.Call) {
        val type = call.query["uploadType"]
        val sessionId = call.query["upload_id"]
        when {
            call.method == "POST" && type == "multipart" -> {
                val boundary = call.header("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
                    ?: return fail(call, 400, "Missing boundary", "badContent")
                val parts = multipart(body(call), boundary)
                if (parts.size != 2) return fail(call, 400, "Multipart body must have metadata and media", "badContent")
                val meta = JsonParser.parseString(String(parts[0].second)).asJsonObject
                call.respond(200, create(meta, parts[1].second, parts[1].first).toString())
            }
            call.method == "POST" && type == "media" -> call.respond(200, create(JsonObject(), body(call), call.header("Content-Type")).toString())
            call.method == "POST" && type == "resumable" -> {
                val raw = body(call)
                val meta = if (raw.isEmpty()) JsonObject() else JsonParser.parseString(String(raw)).asJsonObject
                val id = newId()
                sessions[id] = Session(meta, call.header("X-Upload-Content-Type"))
                call.exchange.responseHeaders.set("Location", "https://$HOST/upload/drive/v3/files?uploadType=resumable&upload_id=$id")
                call.respond(200)
            }
            call.method == "PUT" && sessionId != null -> {
                val session = sessions[sessionId] ?: return fail(call, 404, "Upload session not found", "notFound")
                val range = Regex("bytes (\\d+)-(\\d+)/(\\d+|\\*)|bytes \\*/(\\d+)").find(call.header("Content-Range") ?: "")
                val chunk = body(call)
                val start = range?.groupValues?.get(1)?.toLongOrNull()
                if (start != null && start == session.data.size.toLong()) session.data += chunk
                val total = range?.groupValues?.let { if (it[3] == "*") Long.MAX_VALUE else it[3].ifEmpty { it[4] }.toLong() } ?: session.data.size.toLong()
                if (session.data.size.toLong() >= total) {
                    sessions.remove(sessionId)
                    call.respond(200, create(session.meta, session.data, session.type).toString())
                } else {
                    if (session.data.isNotEmpty()) call.exchange.responseHeaders.set("Range", "bytes=0-${session.data.size - 1}")
                    call.respond(308)
                }
            }
            else -> fail(call, 400, "Unsupported upload request", "badRequest")
        }
    }

    private fun multipart(body: ByteArray, boundary: String): List<Pair<String?, ByteArray>> {
        val text = String(body, Charsets.ISO_8859_1)
        return text.split("--$boundary").drop(1).filter { !it.startsWith("--") }.map { part ->
            val head = part.substringBefore("\r\n\r\n")
            val type = Regex("(?im)^content-type:\\s*(.+)$").find(head)?.groupValues?.get(1)?.trim()
            type to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
    }

    private fun create(meta: JsonObject, data: ByteArray?, type: String?): JsonObject {
        val name = meta["name"]?.asString ?: "Untitled"
        val parents = meta["parents"]?.asJsonArray?.map { find(it.asString)?.get("id")?.asString ?: throw NoSuchElementException(it.asString) }
        val mime = meta["mimeType"]?.asString ?: type?.takeIf { it.isNotEmpty() } ?: URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream"
        val id = newId()
        val now = Instant.now().toString()
        val file = JsonObject().apply {
            addProperty("kind", "drive#file"); addProperty("id", id); addProperty("name", name); addProperty("mimeType", mime)
            add("parents", JsonArray().apply { (parents ?: listOf(rootId)).forEach { add(it) } })
            addProperty("createdTime", meta["createdTime"]?.asString ?: now); addProperty("modifiedTime", now)
            if (data != null) {
                addProperty("size", "${data.size}")
                if (name.contains('.')) { addProperty("fileExtension", name.substringAfterLast('.')); addProperty("fullFileExtension", name.substringAfterLast('.')) }
                if (mime.startsWith("image/")) ImageIO.read(ByteArrayInputStream(data))?.let {
                    add("imageMediaMetadata", JsonObject().apply { addProperty("width", it.width); addProperty("height", it.height) })
                }
            }
        }
        files[id] = file
        if (data != null) contents[id] = data
        return file
    }
}
