// Stand-in for Yandex Disk REST API v1 (cloud-api.yandex.net: resources, upload/download links and the hrefs they
// hand out, previews), Yandex ID login info (login.yandex.ru/info), the avatar host and token revoke
// (oauth.yandex.ru/revoke_token), over the files it stores. Accepts only "OAuth <token>" with the auth SDK stand-in's token.
package com.dorrivan.standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.URLConnection
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO

/**
 * Keeps Disk resources in an in-memory map keyed by "disk:/" paths and answers the Disk, login,
 * avatar and token revoke routes from it. Upload and download hrefs are random UUID keys mapped
 * back to paths, and an upload key is removed on its first PUT.
 */
object YandexStandIn {
    const val HOST = "cloud-api.yandex.net"
    const val LOGIN = "local.tester"
    class Entry(val path: String, val dir: Boolean, var bytes: ByteArray = ByteArray(0)) {
        val id = "1:" + UUID.randomUUID().toString().replace("-", "")
        val created: String = OffsetDateTime.now(ZoneOffset.ofHours(3)).withNano(0).toString()
    }
    val entries = ConcurrentHashMap<String, Entry>()
    private val uploads = ConcurrentHashMap<String, String>()
    private val links = ConcurrentHashMap<String, String>()
    private val avatarId = "0/0-" + UUID.randomUUID().toString().take(8)

    private fun token() = System.getProperty("signin.yandex.token", "local-yandex-test-token")

    fun install() {
        entries.clear(); uploads.clear(); links.clear()
        entries["disk:/"] = Entry("disk:/", true)
        StandInServer.route(HOST, "/v1/disk/resources") { call -> authed(call) { resources(call) } }
        StandInServer.route(HOST, "/upload/") { call -> upload(call) }
        StandInServer.route(HOST, "/download/") { call -> link(call) { call.respond(200, it.bytes, type(it.path)) } }
        // Serves the file's own bytes, unlike real Disk previews, which are scaled images.
        StandInServer.route(HOST, "/preview/") { call -> authed(call) { link(call) { call.respond(200, it.bytes, type(it.path)) } } }
        StandInServer.route("login.yandex.ru", "/info") { call -> authed(call) {
            call.respond(200, "{\"id\":\"1130000\",\"login\":\"$LOGIN\",\"default_avatar_id\":\"$avatarId\",\"is_avatar_empty\":false}")
        } }
        StandInServer.route("avatars.yandex.net", "/get-yapic/$avatarId/") { call -> call.respond(200, avatar(), "image/png") }
        StandInServer.route("oauth.yandex.ru", "/revoke_token") { call ->
            if (StandInServer.form(String(call.body))["access_token"] == token()) call.respond(200, "{\"status\":\"ok\"}")
            else call.respond(400, "{\"error\":\"invalid_token\",\"error_description\":\"Invalid token\"}")
        }
    }

    /** Stores a folder or (with [bytes]) a file at [path] ("disk:/a/b"), as a Disk user would have made it. */
    fun put(path: String, bytes: ByteArray? = null) { entries[path] = Entry(path, bytes == null, bytes ?: ByteArray(0)) }

    private fun type(path: String) = URLConnection.guessContentTypeFromName(path) ?: "application/octet-stream"

    private fun avatar(): ByteArray = ByteArrayOutputStream().also { out ->
        val image = BufferedImage(68, 68, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 68) for (y in 0 until 68) image.setRGB(x, y, avatarId.hashCode())
        ImageIO.write(image, "png", out)
    }.toByteArray()

    private fun error(call: StandInServer.Call, code: Int, error: String, description: String) =
        call.respond(code, "{\"message\":\"$description\",\"description\":\"$description\",\"error\":\"$error\"}")

    private fun authed(call: StandInServer.Call, handler: () -> Unit) =
        if (call.header("Authorization") == "OAuth " + token()) handler() else error(call, 401, "UnauthorizedError", "Unauthorized")

    private fun parent(path: String) = path.substringBeforeLast('/').let { if (it == "disk:") "disk:/" else it }

    private fun href(kind: String, map: MutableMap<String, String>, path: String) =
        "https://$HOST/$kind/" + UUID.randomUUID().toString().also { map[it] = path }

    private fun item(e: Entry) = JsonObject().apply {
        addProperty("resource_id", e.id); addProperty("name", if (e.path == "disk:/") "disk" else e.path.substringAfterLast('/'))
        addProperty("path", e.path); addProperty("created", e.created); addProperty("modified", e.created)
        addProperty("type", if (e.dir) "dir" else "file")
        if (!e.dir) {
            addProperty("size", e.bytes.size); addProperty("mime_type", type(e.path)); addProperty("file", href("download", links, e.path))
            if (type(e.path).startsWith("image/")) addProperty("preview", href("preview", links, e.path))
        }
    }

    private fun resources(call: StandInServer.Call) {
        val path = call.query["path"]?.removeSuffix("/")?.let { if (it == "" || it == "disk:") "disk:/" else it }
        val e = path?.let { entries[it] }
        val sub = call.path.removePrefix("/v1/disk/resources").trim('/')
        when {
            path == null -> error(call, 400, "FieldValidationError", "Error validating field \"path\"")
            sub == "upload" -> when {
                entries[parent(path)]?.dir != true -> error(call, 409, "DiskPathDoesntExistsError", "Specified path doesn't exist.")
                e != null && call.query["overwrite"] != "true" -> error(call, 409, "DiskResourceAlreadyExistsError", "Resource already exists")
                else -> call.respond(200, "{\"href\":\"${href("upload", uploads, path)}\",\"method\":\"PUT\",\"templated\":false}")
            }
            e == null -> error(call, 404, "DiskNotFoundError", "Resource not found.")
            sub == "download" -> call.respond(200, "{\"href\":\"${href("download", links, path)}\",\"method\":\"GET\",\"templated\":false}")
            // Deletes the resource and everything under it at once and answers 204, whereas the
            // real API moves it to Trash unless permanently=true and answers 202 with an async
            // operation for a non-empty folder.
            call.method == "DELETE" -> {
                entries.keys.removeIf { it == path || it.startsWith("$path/") }
                call.respond(204)
            }
            else -> call.respond(200, item(e).apply {
                if (e.dir) add("_embedded", JsonObject().apply {
                    // Lists every child at once and ignores limit and offset, whereas the real API
                    // returns 20 items per page by default.
                    val items = entries.values.filter { it.path != path && parent(it.path) == path }.sortedBy { it.path }
                    add("items", JsonArray().apply { items.forEach { add(item(it)) } })
                    addProperty("path", path); addProperty("total", items.size)
                })
            }.toString())
        }
    }

    private fun upload(call: StandInServer.Call) {
        val path = uploads.remove(call.path.substringAfterLast('/'))
        if (call.method != "PUT" || path == null) return error(call, 404, "NotFound", "Upload link not found")
        put(path, call.body)
        call.respond(201)
    }

    private fun link(call: StandInServer.Call, handler: (Entry) -> Unit) =
        links[call.path.substringAfterLast('/')]?.let { entries[it] }?.let(handler) ?: error(call, 404, "DiskNotFoundError", "Resource not found.")
}
