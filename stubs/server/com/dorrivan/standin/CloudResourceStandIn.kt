// Stand-in for the vendor API's resource endpoints on api.service.example: a device's cloud folder (resource/fileList,
// resource/fileDel, and the picker's rest/v2/shareprivate_list on port 10000; its files are the objects DorrivanOSS
// put into OssStandIn under "<mac>/client/mac/...", its empty folders are kept here) and the teacher resource centre
// (index/check_teacher_login against the accounts set up here, index/resource_card_list, index/resource_file_list
// over the cards and folder trees kept here). Every call but the picker's list must carry the sign BasicInterceptor
// makes.
package com.dorrivan.standin

import com.google.gson.Gson
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

object CloudResourceStandIn {
    const val HOST = "api.service.example"
    private const val SIGN_KEY = "YOUR_SIGN_KEY"

    /** Empty cloud folders ("client/mac/<MAC>/name/"), as made on the server side. */
    val folders: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val seen = ConcurrentHashMap<String, Long>()
    val accounts = ConcurrentHashMap<String, String>()

    class Node(val card: Card, val name: String, val parent: Node?, val bytes: ByteArray? = null) {
        val id = if (parent == null) "top" else "n${ids.incrementAndGet()}"
        val children = CopyOnWriteArrayList<Node>()
        val key get() = "resource/${card.id}/$id/$name"
        fun folder(name: String) = Node(card, name, this).also { children.add(it) }
        fun file(name: String, bytes: ByteArray) = Node(card, name, this, bytes).also { children.add(it); OssStandIn.objects[it.key] = bytes }
    }

    class Card(val id: Int, val title: String, val teacher: String?) {
        val root = Node(this, title, null)
    }

    private val ids = AtomicInteger()
    val cards = CopyOnWriteArrayList<Card>()

    /** A card everyone sees (teacher null) or only [teacher] after signing in. */
    fun card(title: String, teacher: String? = null) = Card(ids.incrementAndGet(), title, teacher).also { cards.add(it) }

    private fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun sign(q: Map<String, String>) =
        md5(q.filterKeys { it != "sign" }.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" } + "&key=$SIGN_KEY")

    private fun time(ms: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(ms))

    private fun size(n: Int) = if (n < 1048576) "%.1f KB".format(n / 1024.0) else "%.1f MB".format(n / 1048576.0)

    private fun reply(call: StandInServer.Call, code: Int, data: Any?, msg: String = "success") =
        call.respond(200, Gson().toJson(mapOf("code" to code, "data" to data, "msg" to msg)))

    /** Cloud paths of the stored objects under [path] (objects are kept as "<mac>/<cloud path>"), to their keys. */
    private fun files(path: String) = OssStandIn.objects.keys.filter { it.substringAfter('/').startsWith(path) }.associateBy { it.substringAfter('/') }

    /** The files and folders right below the cloud folder [path]. */
    private fun listing(path: String): List<Map<String, String>> {
        val files = files(path)
        val children = (files.keys + folders).filter { it.startsWith(path) && it != path }
            .map { path + it.removePrefix(path).let { r -> if ('/' in r.dropLast(1)) r.substringBefore('/') + "/" else r } }.distinct()
        return children.sorted().map { p ->
            val key = files[p]
            val name = p.removeSuffix("/").substringAfterLast('/') + if (key == null) "/" else ""
            if (key == null) mapOf("name" to name, "path" to p, "url" to "", "mod_time" to "-", "file_type" to "目录", "file_size" to "-")
            else mapOf("name" to name, "path" to p, "url" to OssStandIn.url(key), "mod_time" to time(seen.getOrPut(key) { System.currentTimeMillis() }),
                "file_type" to name.substringAfterLast('.', "文件"), "file_size" to size(OssStandIn.objects[key]?.size ?: 0))
        }
    }

    fun install() {
        folders.clear(); accounts.clear(); cards.clear()
        // The picker's Cloud list (picker CloudHelper.GetFileList), served on port 10000 of the cloud.host machine.
        StandInServer.route(null, "/rest/v2/shareprivate_list") { call ->
            if (call.query["kitname"] != "share_ali") return@route call.respond(400, "{\"error\":\"unknown kitname\"}")
            val data = listing(call.query["path"].orEmpty())
            call.respond(200, Gson().toJson(mapOf("total" to data.size, "data" to data)))
        }
        StandInServer.route(HOST, "/resource/") { call ->
            val q = call.query
            if (q["sign"] != sign(q)) return@route reply(call, -2, null, "sign error")
            val mac = q["mac"].orEmpty()
            val home = "client/mac/${mac.replace(":", "")}/"
            val path = q["path"].orEmpty()
            if (!path.startsWith(home)) return@route reply(call, -3, null, "path not allowed")
            val files = files(home)
            when (call.path) {
                "/resource/fileList" -> reply(call, 1, listing(path))
                "/resource/fileDel" -> {
                    val gone = files.filterKeys { it == path || (path.endsWith("/") && it.startsWith(path)) }
                        .mapNotNull { (p, key) -> p.takeIf { OssStandIn.objects.remove(key) != null } } +
                        folders.filter { it.startsWith(path) && path.endsWith("/") }.filter { folders.remove(it) }
                    if (gone.isEmpty()) reply(call, 0, null, "file not found") else reply(call, 1, gone)
                }
                else -> call.respond(404, "{\"error\":\"no such call\"}")
            }
        }
        StandInServer.route(HOST, "/index/") { call ->
            val q = call.query
            if (q["sign"] != sign(q)) return@route reply(call, -2, null, "sign error")
            when (call.path) {
                "/index/check_teacher_login" ->
                    if (call.method == "POST" && accounts[q["username"]] == q["password"]) reply(call, 1, null)
                    else reply(call, 0, null, "wrong account or password")
                "/index/resource_card_list" -> reply(call, 1, mapOf("list" to cards.filter { it.teacher == null || it.teacher == q["teacher_name"] }.map {
                    mapOf("card_id" to it.id, "title" to it.title, "url" to it.title, "icon_url" to "", "preview_url" to "",
                        "account_type" to (if (it.teacher == null) "public" else "teacher"), "download_able" to "true",
                        "umind_visible" to "true", "action_type" to "file", "file_type" to it.root.id)
                }))
                "/index/resource_file_list" -> {
                    val card = cards.firstOrNull { "${it.id}" == q["card_id"] } ?: return@route reply(call, 0, null, "no such card")
                    val folder = generateSequence(listOf(card.root)) { l -> l.flatMap { it.children }.takeIf { it.isNotEmpty() } }.flatten()
                        .firstOrNull { it.id == q["file_type"] && it.bytes == null } ?: return@route reply(call, 0, null, "no such folder")
                    val up = folder.parent?.let { listOf(mapOf("card_id" to card.id, "name" to "..", "file_type" to it.id, "type" to "directory",
                        "url" to "", "down_url" to "", "thumb" to "", "update_time" to "--", "file_size" to "--")) }.orEmpty()
                    reply(call, 1, mapOf("data" to up + folder.children.map {
                        val file = it.bytes != null
                        mapOf("card_id" to card.id, "name" to it.name, "file_type" to (if (file) it.name.substringAfterLast('.', "") else it.id),
                            "level" to "${generateSequence(it.parent) { p -> p.parent }.count()}", "type" to (if (file) "file" else "directory"),
                            "url" to (if (file) OssStandIn.url(it.key) else ""), "down_url" to (if (file) OssStandIn.url(it.key) else ""),
                            "open_type" to "download", "thumb" to "", "extension" to it.name.substringAfterLast('.', ""), "process_status" to 1,
                            "update_time" to time(seen.getOrPut(it.key) { System.currentTimeMillis() }), "file_size" to "${it.bytes?.size ?: "--"}")
                    }))
                }
                else -> call.respond(404, "{\"error\":\"no such call\"}")
            }
        }
    }
}
