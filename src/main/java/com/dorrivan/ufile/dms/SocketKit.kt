package com.dorrivan.ufile.dms

import com.blankj.utilcode.util.LogUtils
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.PrintWriter
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.Executors
import kotlin.concurrent.thread

/**
 * Line-based client of the device-management server: one JSON message per line each way.
 * Server from system properties "dms.host" / "dms.port" (default this machine, 127.0.0.1:9528).
 * Connects from construction on and reconnects after a drop until stop().
 */
class SocketKit {
    private val host = System.getProperty("dms.host", "127.0.0.1")
    private val port = System.getProperty("dms.port", "9528").toInt()
    private var readHandler: ((String) -> Unit)? = null
    @Volatile private var socket: Socket? = null
    @Volatile private var writer: PrintWriter? = null
    @Volatile private var running = true
    private var worker = thread(isDaemon = true, name = "SocketKit") { loop() }
    private val sender = Executors.newSingleThreadExecutor()

    fun setReadHandler(handler: (String) -> Unit) {
        readHandler = handler
    }

    private fun loop() {
        while (running) {
            try {
                Socket().use { s ->
                    s.connect(InetSocketAddress(host, port), 3000)
                    socket = s
                    writer = PrintWriter(s.getOutputStream(), true)
                    ActionPanel.onLine.postValue(true)
                    val reader = BufferedReader(InputStreamReader(s.getInputStream()))
                    while (running) {
                        val line = reader.readLine() ?: break
                        if (line.isNotBlank()) {
                            try {
                                readHandler?.invoke(line)
                            } catch (e: Exception) {
                                LogUtils.w("SocketKit", e)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                LogUtils.w("SocketKit", "$host:$port", e.message)
            }
            writer = null
            socket = null
            ActionPanel.onLine.postValue(false)
            if (running) Thread.sleep(5000)
        }
    }

    /** Drops the current connection; the loop connects again (restarted if stopped). */
    fun restart() {
        running = true
        socket?.close()
        if (!worker.isAlive) worker = thread(isDaemon = true, name = "SocketKit") { loop() }
    }

    fun stop() {
        running = false
        socket?.close()
    }

    fun send(msg: String) {
        val w = writer ?: return
        sender.execute { w.println(msg) }
    }
}
