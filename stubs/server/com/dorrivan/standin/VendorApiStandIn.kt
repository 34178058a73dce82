// Stand-in for the vendor API on api.service.example used by Quick Share (client/oss_info_upload, oss_file_list,
// oss_get_code, oss_file_del): checks the sign as BasicInterceptor makes it and keeps shares in memory, each with
// its own quick code and expiry.
package com.dorrivan.standin

import com.google.gson.Gson
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

object VendorApiStandIn {
    const val HOST = "api.service.example"
    private const val SIGN_KEY = "YOUR_SIGN_KEY"

    class Share(val mac: String, val data: Map<String, Any>) {
        val code get() = data["quick_code"] as String
        val expired get() = (data["expire_time"] as String).toLong() * 1000 < System.currentTimeMillis()
    }

    val shares = CopyOnWriteArrayList<Share>()
    private val ids = AtomicInteger()
    private val random = SecureRandom()

    fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun sign(q: Map<String, String>) =
        md5(q.filterKeys { it != "sign" }.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" } + "&key=$SIGN_KEY")

    private fun newCode(): String {
        val chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        while (true) {
            val code = String(CharArray(8) { chars[random.nextInt(chars.length)] })
            if (shares.none { it.code == code }) return code
        }
    }

    /** Registers the file at [url] as shared by [mac] for [seconds], as oss_info_upload does. */
    fun create(mac: String, url: String, name: String, size: Long, etag: String, seconds: Long): Share {
        val now = System.currentTimeMillis() / 1000
        val data = mapOf("share_id" to "${ids.incrementAndGet()}", "quick_code" to newCode(), "add_time" to "$now",
            "expire_time" to "${now + seconds}", "limit_time" to (seconds / 86400).toInt(), "file_down_url" to url,
            "file_name" to name, "file_size" to "$size", "file_ext" to name.substringAfterLast('.', ""),
            "etag" to etag, "status" to "1")
        return Share(mac, data).also { shares.add(it) }
    }

    /** Another device shares [bytes] as [name]: stored in the OSS store, then registered. */
    fun shareFrom(mac: String, name: String, bytes: ByteArray, seconds: Long = 86400): Share {
        val key = "Ufile/$mac/$name"
        OssStandIn.objects[key] = bytes
        return create(mac, OssStandIn.url(key), name, bytes.size.toLong(), md5(String(bytes, Charsets.ISO_8859_1)), seconds)
    }

    private fun reply(call: StandInServer.Call, code: Int, data: Any?, msg: String = "ok") =
        call.respond(200, Gson().toJson(mapOf("code" to code, "data" to data, "msg" to msg)))

    fun install() = StandInServer.route(HOST, "/client/") { call ->
        val q = call.query
        if (q["sign"] != sign(q)) return@route reply(call, -2, null, "sign error")
        val mac = q["mac"] ?: return@route reply(call, -3, null, "mac required")
        val live = shares.filter { !it.expired }
        when (call.path) {
            "/client/oss_info_upload" -> reply(call, 1, create(mac, q.getValue("file_down_url"), q.getValue("file_name"),
                q.getValue("file_size").toLong(), q["etag"].orEmpty(), q.getValue("limit_time").toLong()).data)
            "/client/oss_file_list" -> reply(call, 1, live.filter { it.mac == mac }.map { it.data })
            "/client/oss_get_code" -> live.firstOrNull { it.code == q["quick_code"] }?.let { reply(call, 1, it.data) }
                ?: reply(call, -1, null, "quick code not found")
            "/client/oss_file_del" -> if (shares.removeIf { it.mac == mac && it.data["share_id"] == q["share_id"] })
                reply(call, 1, null) else reply(call, -1, null, "no such share")
            else -> call.respond(404, "{\"error\":\"no such call\"}")
        }
    }
}
