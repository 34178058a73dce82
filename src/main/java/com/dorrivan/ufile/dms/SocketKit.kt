package com.dorrivan.ufile.dms

import com.blankj.utilcode.util.LogUtils
import java.io.PrintWriter
import java.net.Socket
import java.util.concurrent.Executors
import kotlin.concurrent.thread

/**
 * Line-based client of the device-management server: one JSON message per line each way.
 * Server from system properties "dms.host" / "dms.port" (default this machine, 127.0.0.1:9528).
 * restart() connects (again); after a drop it retries every 5 s until stop().
 */
class SocketKit {
    private val host = System.getProperty("dms.host", "127.0.0.1")
    private val port = System.getProperty("dms.port", "9528").toInt()
    private var readHandler: ((String) -> Unit)? = null
    @Volatile private var socket: Socket? = null
    @Volatile private var writer: PrintWriter? = null
    @Volatile private var worker: Thread? = null
    private val sender = Executors.newSingleThreadExecutor()

    fun setReadHandler(handler: (String) -> Unit) {
        readHandler = handler
    }

    @Synchronized
    fun restart() {
        stop()
        val t = thread(start = false, isDaemon = true, name = "SocketKit") { loop(Thread.currentThread()) }
        worker = t
        t.start()
    }

    @Synchronized
    fun stop() {
        worker?.interrupt()
        worker = null
        socket?.close()
        ActionPanel.onLine.postValue(false)
    }

    fun send(msg: String) {
        val w = writer ?: return
        sender.execute { w.println(msg) }
    }

    private fun loop(me: Thread) {
        while (worker === me) {
            try {
                Socket(host, port).use { s ->
                    if (worker !== me) return
                    socket = s
                    writer = PrintWriter(s.getOutputStream().writer(), true)
                    ActionPanel.onLine.postValue(true)
                    s.getInputStream().bufferedReader().forEachLine { line ->
                        try {
                            if (line.isNotBlank()) readHandler?.invoke(line)
                        } catch (e: Exception) {
                            LogUtils.w("SocketKit", line, e.message)
                        }
                    }
                }
            } catch (e: Exception) {
                LogUtils.w("SocketKit", "$host:$port", e.message)
            }
            if (worker !== me) return
            writer = null
            ActionPanel.onLine.postValue(false)
            try {
                Thread.sleep(5000)
            } catch (e: InterruptedException) {
                return
            }
        }
    }
}
