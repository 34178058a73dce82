// Stand-in for the outside servers the app calls (vendor API, OSS store, preview, cloud drives...): one local
// HTTP (ports 80 and 10000) and HTTPS (port 443) server. The test JVM resolves every host name the app uses to 127.0.0.1
// (jdk.net.hosts.file) and trusts the certificate the build makes (target/localtls). Each area registers its
// routes by host and path prefix.
package com.dorrivan.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StandInServer {

    class Call(val exchange: HttpExchange) {
        val method: String = exchange.requestMethod
        val host: String = (exchange.requestHeaders.getFirst("Host") ?: "").substringBefore(':')
        val path: String = exchange.requestURI.rawPath
        val query: Map<String, String> = form(exchange.requestURI.rawQuery)
        val body: ByteArray by lazy { exchange.requestBody.readBytes() }
        fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

        fun respond(code: Int, body: ByteArray = ByteArray(0), type: String = "application/json") {
            exchange.responseHeaders.set("Content-Type", type)
            exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
            if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
            exchange.close()
        }

        fun respond(code: Int, text: String, type: String = "application/json") = respond(code, text.toByteArray(), type)
    }

    private class Route(val host: String?, val prefix: String, val handler: (Call) -> Unit)

    private val routes = CopyOnWriteArrayList<Route>()

    /** Serves [prefix] on [host] (any host when null); later routes win over earlier ones. */
    fun route(host: String?, prefix: String, handler: (Call) -> Unit) {
        routes.add(0, Route(host, prefix, handler))
    }

    fun form(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    @Synchronized
    fun start() {
        if (System.getProperty("standin.started") != null) return
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 80), 0)
        // The picker's Cloud list server (cloud.host) listens on port 10000.
        val cloudList = HttpServer.create(InetSocketAddress("127.0.0.1", 10000), 0)
        val https = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        https.httpsConfigurator = HttpsConfigurator(sslContext())
        listOf(http, cloudList, https).forEach {
            it.createContext("/") { ex -> dispatch(Call(ex)) }
            it.executor = Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }
            it.start()
        }
        System.setProperty("standin.started", "true")
    }

    private fun dispatch(call: Call) {
        val route = routes.firstOrNull { (it.host == null || it.host == call.host) && call.path.startsWith(it.prefix) }
        try {
            if (route == null) call.respond(404, "{\"error\":\"no stand-in for ${call.host}${call.path}\"}")
            else route.handler(call)
        } catch (e: Exception) {
            call.respond(500, "{\"error\":\"${e.javaClass.simpleName}\"}")
        }
    }

    private fun sslContext(): SSLContext {
        val password = "changeit".toCharArray()
        val store = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("localtls.keystore", "target/localtls/server.p12")).use { store.load(it, password) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, password) }
        return SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
    }
}
