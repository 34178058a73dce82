// Stand-in for the vendor's MQTT broker and the web peer behind it: a Moquette broker on 127.0.0.1:1883 that takes
// only the account the config service hands out, and a peer client that answers quick_file_code requests with the
// device's quick code and pushes files (quick_file_transfer) to the device holding a code.
package com.dorrivan.standin

import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import io.moquette.broker.security.IAuthenticator
import io.moquette.broker.security.PermitAllAuthorizatorPolicy
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.json.JSONArray
import org.json.JSONObject
import java.security.SecureRandom
import java.util.Properties
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object MqttBrokerStandIn {
    const val HOST = "127.0.0.1"
    const val PORT = 1883
    const val USER = "standin_device"
    val password = UUID.randomUUID().toString()
    private const val REQUESTS = "/device/brokers/quick_file_code"

    /** quick code -> mac of the device that asked for it */
    val codes = ConcurrentHashMap<String, String>()
    private var peer: MqttAsyncClient? = null
    private val random = SecureRandom()

    private var server: Server? = null

    @Synchronized
    fun start() {
        if (peer != null) return
        val props = Properties().apply {
            put("host", HOST); put("port", "$PORT"); put("allow_anonymous", "false"); put("persistence_enabled", "false")
        }
        val auth = IAuthenticator { _, user, pwd -> user == USER && pwd != null && String(pwd) == password }
        if (server == null) server = Server().apply { startServer(MemoryConfig(props), emptyList(), null, auth, PermitAllAuthorizatorPolicy()) }
        for (attempt in 1..5) try { return connectPeer() } catch (e: Exception) { Thread.sleep(200L * attempt) }
        connectPeer()
    }

    private fun connectPeer() {
        peer = null
        val client = MqttAsyncClient("tcp://$HOST:$PORT", "standin_web_peer", MemoryPersistence()).apply {
            setCallback(object : MqttCallback {
                override fun connectionLost(cause: Throwable?) {}
                override fun deliveryComplete(token: IMqttDeliveryToken?) {}
                override fun messageArrived(topic: String, message: MqttMessage) = answer(String(message.payload))
            })
            connect(MqttConnectOptions().apply { userName = USER; password = this@MqttBrokerStandIn.password.toCharArray() })
                .waitForCompletion(10_000)
            subscribe(REQUESTS, 1).waitForCompletion(10_000)
        }
        peer = client
    }

    private fun answer(payload: String) {
        val request = JSONObject(payload)
        if (request.optString("action") != "quick_file_code") return
        val mac = request.getString("mac")
        val code = codes.entries.firstOrNull { it.value == mac }?.key
            ?: String(CharArray(6) { "0123456789"[random.nextInt(10)] }).also { codes[it] = mac }
        val param = JSONObject().put("quick_code", code).put("web_url", "https://fileview.example/quick/$code")
        send(mac, JSONObject().put("command", "quick_file_code")
            .put("params", JSONObject().put("type", request.optString("tag")).put("action", "quick_file_code").put("param", param)))
    }

    private fun send(mac: String, message: JSONObject) {
        peer!!.publish("/device/ufile/$mac", MqttMessage(message.toString().toByteArray()).apply { qos = 1 })
    }

    /** What the web page does with a file sent to [code]: stores it in the OSS store and tells the device; returns its URL. */
    fun push(code: String, name: String, bytes: ByteArray): String {
        val mac = codes[code] ?: error("unknown quick code $code")
        val key = "push/$code/$name"
        OssStandIn.objects[key] = bytes
        send(mac, JSONObject().put("command", "quick_file_transfer")
            .put("params", JSONObject().put("value", JSONArray().put(OssStandIn.url(key)))))
        return OssStandIn.url(key)
    }
}
