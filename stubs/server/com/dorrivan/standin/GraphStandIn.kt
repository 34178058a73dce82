// Stand-in for Microsoft Graph (graph.microsoft.com) as the OneDrive tab calls it: the signed-in user and photo,
// the drive root, folder children, upload by path (PUT items/{parent}:/{name}:/content), item GET, DELETE and
// thumbnails, over the items it stores; download URLs and thumbnails are served from here too. Requests must carry
// the MSAL stand-in's token.
package com.dorrivan.standin

import org.json.JSONArray
import org.json.JSONObject
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.URLConnection
import java.net.URLDecoder
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO

object GraphStandIn {
    const val HOST = "graph.microsoft.com"
    const val ROOT = "root-item"

    class Item(val id: String, val name: String, val parent: String?, val bytes: ByteArray?) {
        val created: Instant = Instant.now()
        val mime: String = URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream"
    }

    val items = ConcurrentHashMap<String, Item>()
    private val links = ConcurrentHashMap<String, String>()

    private fun token() = System.getProperty("signin.msal.token", "local-msal-test-token")
    private fun user() = System.getProperty("signin.msal.username", "local.tester@example.com")

    /** Stores a file (a folder when [bytes] is null) under [parent] and returns its id. */
    fun store(name: String, bytes: ByteArray?, parent: String = ROOT): String = put(name, parent, bytes).id

    private fun put(name: String, parent: String, bytes: ByteArray?): Item {
        items.values.firstOrNull { it.parent == parent && it.name == name }?.let { remove(it.id) }
        return Item(UUID.randomUUID().toString(), name, parent, bytes).also { items[it.id] = it }
    }

    private fun remove(id: String) {
        items.remove(id)
        items.values.filter { it.parent == id }.forEach { remove(it.id) }
    }

    /** Registers the routes over an empty drive. */
    fun install() {
        items.clear()
        items[ROOT] = Item(ROOT, "root", null, null)
        StandInServer.route(HOST, "/content/") { call ->
            val item = items[links[call.path.removePrefix("/content/")] ?: ""]
            if (item?.bytes == null) call.respond(404, "{\"error\":{\"code\":\"itemNotFound\"}}")
            else call.respond(200, item.bytes, item.mime)
        }
        StandInServer.route(HOST, "/thumb/") { call ->
            val item = items[call.path.removePrefix("/thumb/")]
            if (item?.bytes == null) call.respond(404) else call.respond(200, thumb(item), "image/png")
        }
        StandInServer.route(HOST, "/v1.0/") { call ->
            if (call.header("Authorization") != "Bearer ${token()}") {
                return@route call.respond(401, "{\"error\":{\"code\":\"InvalidAuthenticationToken\"}}")
            }
            val path = URLDecoder.decode(call.path.removePrefix("/v1.0/").trimEnd('/').replace("+", "%2B"), "UTF-8")
            val upload = Regex("me/drive/items/([^:/]+):/(.+):/content").matchEntire(path)
            val itemPath = Regex("me/drive/(root|items/([^/]+))(/children|/thumbnails)?").matchEntire(path)
            when {
                path == "me" -> call.respond(200, JSONObject().put("displayName", user().substringBefore('@'))
                    .put("userPrincipalName", user()).put("mail", user()).toString())
                // Photo metadata is a fixed 96 by 96 here, and the photo itself is always a PNG
                // drawn from the user name's hash, whereas Graph serves the account's real photo
                // or answers 404 when it has none.
                path == "me/photo" -> call.respond(200, JSONObject().put("width", 96).put("height", 96).toString())
                path == "me/photo/\$value" -> call.respond(200, png(user().hashCode(), 96), "image/png")
                upload != null && call.method == "PUT" -> {
                    val (parent, name) = upload.destructured
                    if (items[parent]?.bytes != null || !items.containsKey(parent)) return@route call.respond(404, "{}")
                    call.respond(201, json(put(name, parent, call.body)).toString())
                }
                itemPath != null -> {
                    val item = items[itemPath.groupValues[2].ifEmpty { ROOT }]
                        ?: return@route call.respond(404, "{\"error\":{\"code\":\"itemNotFound\"}}")
                    when {
                        call.method == "DELETE" && item.id != ROOT -> { remove(item.id); call.respond(204) }
                        call.method != "GET" -> call.respond(405, "{}")
                        itemPath.groupValues[3] == "/children" -> call.respond(200, JSONObject().put("value",
                            JSONArray(items.values.filter { it.parent == item.id }.map { json(it) })).toString())
                        // Only image and video items get a thumbnail set here, holding just a
                        // large entry fixed at 800 by 800 whatever the picture's size; Graph
                        // thumbnail sets also carry small and medium entries.
                        itemPath.groupValues[3] == "/thumbnails" -> call.respond(200, JSONObject().put("value",
                            JSONArray(if (visual(item)) listOf(JSONObject().put("id", "0").put("large",
                                JSONObject().put("url", "https://$HOST/thumb/${item.id}").put("width", 800)
                                    .put("height", 800))) else emptyList())).toString())
                        else -> call.respond(200, json(item).toString())
                    }
                }
                else -> call.respond(400, "{\"error\":{\"code\":\"invalidRequest\"}}")
            }
        }
    }

    private fun visual(item: Item) = item.mime.startsWith("image/") || item.mime.startsWith("video/")

    /**
     * A folder's size here sums only the bytes of its direct file children, so nested folders add
     * nothing; Graph reports the total of everything beneath the folder.
     */
    private fun json(item: Item): JSONObject = JSONObject().put("id", item.id).put("name", item.name)
        .put("createdDateTime", item.created.toString()).put("size", item.bytes?.size ?: items.values
            .filter { it.parent == item.id }.sumOf { it.bytes?.size ?: 0 }).apply {
            if (item.parent != null) put("parentReference", JSONObject().put("id", item.parent))
            if (item.bytes == null) {
                put("folder", JSONObject().put("childCount", items.values.count { it.parent == item.id }))
                return@apply
            }
            put("file", JSONObject().put("mimeType", item.mime))
            val link = UUID.randomUUID().toString().also { links[it] = item.id }
            put("@microsoft.graph.downloadUrl", "https://$HOST/content/$link")
            image(item)?.let { put("image", JSONObject().put("width", it.width).put("height", it.height)) }
        }

    private fun image(item: Item): BufferedImage? =
        if (item.mime.startsWith("image/")) runCatching { ImageIO.read(ByteArrayInputStream(item.bytes)) }.getOrNull() else null

    private fun thumb(item: Item): ByteArray = image(item)?.let {
        ByteArrayOutputStream().also { out -> ImageIO.write(it, "png", out) }.toByteArray()
    } ?: png(item.id.hashCode(), 64)

    private fun png(seed: Int, size: Int): ByteArray {
        val img = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until size) for (y in 0 until size) img.setRGB(x, y, seed xor (x * 0x010101 + y * 0x000303))
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }
}
