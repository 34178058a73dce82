// Stand-in for the device-management (DMS) server: a plain TCP server on 127.0.0.1 (dms.port, default 9528) that
// sends commands to the connected app (one JSON message per line, as SocketKit reads them) and keeps its answers by
// req_id; it also serves the files it stores over HTTP (http://hulk.example/dms/<name>): pushed files, update APKs.
package com.dorrivan.standin

import java.io.PrintWriter
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

object DmsStandIn {
    const val HOST = "hulk.example"
    val files = ConcurrentHashMap<String, ByteArray>()
    /** Answer lines by their req_id. */
    val answers = ConcurrentHashMap<String, String>()
    val connections = AtomicInteger()
    @Volatile private var out: PrintWriter? = null
    private val seq = AtomicInteger()
    private var server: ServerSocket? = null

    @Synchronized
    fun install() {
        StandInServer.route(HOST, "/dms/") { call ->
            val bytes = files[call.path.removePrefix("/dms/")] ?: return@route call.respond(404, "{\"error\":\"no file\"}")
            call.respond(200, bytes, "application/octet-stream")
        }
        if (server != null) return
        val s = ServerSocket(System.getProperty("dms.port", "9528").toInt(), 50, InetAddress.getByName("127.0.0.1"))
        server = s
        thread(isDaemon = true, name = "DmsStandIn") {
            while (true) {
                val client = s.accept()
                out = PrintWriter(client.getOutputStream().writer(), true)
                connections.incrementAndGet()
                thread(isDaemon = true) {
                    client.getInputStream().bufferedReader().forEachLine { line ->
                        Regex("\"req_id\":\"([^\"]*)\"").find(line)?.let { answers[it.groupValues[1]] = line }
                    }
                }
            }
        }
    }

    /** Stores [bytes] and returns the URL that serves them. */
    fun serve(name: String, bytes: ByteArray): String {
        files[name] = bytes
        return "http://$HOST/dms/$name"
    }

    /** Sends {type, action, param, req_id} to the latest connection; returns the req_id. */
    fun command(type: String, action: String, param: String): String {
        val reqId = "req-${seq.incrementAndGet()}"
        raw("{\"type\":\"$type\",\"action\":\"$action\",\"param\":\"${param.replace("\\", "\\\\").replace("\"", "\\\"")}\",\"req_id\":\"$reqId\"}")
        return reqId
    }

    fun raw(line: String) {
        out!!.println(line)
    }
}
