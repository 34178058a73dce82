// Stand-in for the DashScope files API (dashscope.aliyuncs.com/compatible-mode/v1/files): lists, uploads (multipart
// "file" + "purpose", only file-extract) and deletes the files it stores. Requests need a Bearer Authorization header.
package com.dorrivan.standin

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Files live only in memory and are emptied by each install. Any Bearer value passes, whereas
 * DashScope checks the API key.
 */
object DashScopeStandIn {
    const val HOST = "dashscope.aliyuncs.com"
    private const val PATH = "/compatible-mode/v1/files"
    class Stored(val id: String, val name: String, val bytes: ByteArray, val purpose: String, val created: Long) {
        fun json() = "{\"id\":\"$id\",\"object\":\"file\",\"bytes\":${bytes.size},\"created_at\":$created," +
            "\"filename\":\"$name\",\"purpose\":\"$purpose\",\"status\":\"processed\"}"
    }
    val files = ConcurrentHashMap<String, Stored>()

    private fun error(call: StandInServer.Call, code: Int, message: String) =
        call.respond(code, "{\"error\":{\"message\":\"$message\",\"type\":\"invalid_request_error\"}}")

    fun install() {
        files.clear()
        StandInServer.route(HOST, PATH) { call ->
            if (call.header("Authorization")?.startsWith("Bearer ") != true) return@route error(call, 401, "Incorrect API key provided.")
            val id = call.path.removePrefix(PATH).trim('/')
            // A GET with a file id matches no branch and gets 405, while the DashScope files API
            // returns that file's details.
            when {
                call.method == "GET" && id.isEmpty() -> call.respond(200,
                    "{\"object\":\"list\",\"has_more\":false,\"data\":[${files.values.sortedBy { it.created }.joinToString(",") { it.json() }}]}")
                call.method == "POST" && id.isEmpty() -> {
                    val boundary = call.header("Content-Type")?.substringAfter("boundary=", "")?.trim('"') ?: ""
                    val parts = HwpStandIn.parts(call.body, boundary)
                    val file = parts["file"]
                    val purpose = parts["purpose"]?.second?.let { String(it) }
                    when {
                        file == null || file.second.isEmpty() -> error(call, 400, "file is empty")
                        purpose != "file-extract" -> error(call, 400, "purpose must be file-extract")
                        else -> {
                            val stored = Stored("file-fe-" + UUID.randomUUID().toString().replace("-", ""), file.first, file.second, purpose, System.currentTimeMillis() / 1000)
                            files[stored.id] = stored
                            call.respond(200, stored.json())
                        }
                    }
                }
                call.method == "DELETE" && id.isNotEmpty() ->
                    if (files.remove(id) != null) call.respond(200, "{\"object\":\"file\",\"deleted\":true,\"id\":\"$id\"}")
                    else error(call, 404, "file $id not found")
                else -> error(call, 405, "method not allowed")
            }
        }
    }
}
