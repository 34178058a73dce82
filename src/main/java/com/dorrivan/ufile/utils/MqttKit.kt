/*
 * Connects the device to an MQTT broker so it can obtain a quick-share code and receive pushed
 * files. connect() first requests an encrypted broker configuration over HTTP, signing the request
 * with an MD5 of the MAC, a timestamp and a key. It decrypts that configuration with AES-CBC,
 * overrides the host, port, user and password where values are present, and then calls
 * mqttConnect() whether or not the fetch worked. Once connected, the client subscribes to the
 * per-device topic and publishes a code request. Incoming messages are routed by their "command"
 * field to getCode, which fires onCodeConnect, or to getFile, which downloads each URL into "Quick
 * Share". The object's mutable fields hold the shared state: IsConnect blocks re-entry,
 * reconnectAttempts stretches the retry delay, and currentMqttClient is replaced on every attempt.
 */
package com.dorrivan.ufile.utils

import android.util.Base64
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.dorrivan.ufile.ShareImportManager
import com.dorrivan.lang.kit.net.api.NetUtil
import com.dorrivan.ufile.toastByLangKit
import java.io.File
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.json.JSONObject

object MqttKit {
    /**
     * The host and port come from system properties with fixed defaults; connect() may overwrite
     * both with values from the remote configuration.
     */
    var mqtt_host : String = System.getProperty("mqtt.host", "203.0.113.10")
    var mqtt_port : String = System.getProperty("mqtt.port", "1883")
    /**
     * This is computed once at initialisation, so new host or port values take effect only because
     * connect() rebuilds it after applying the remote configuration.
     */
    var serverUri : String = "tcp://${mqtt_host}:${mqtt_port}"
    /**
     * The device MAC appears in the client id, the signed configuration request, the code-request
     * payload and the subscribe topic.
     */
    val mac        = NetUtil.getMacAddress()
    var mUsername : String = "mqtt_uclient"
    var mPassword : String = "MQTT_PASSWORD_PLACEHOLDER"
    val publish_topic_quick  : String  = "/device/brokers/quick_file_code"
    /**
     * Replies arrive on this per-device topic, and messageArrived ignores messages on any other
     * topic.
     */
    val subscirbe_topic_quick: String  = "/device/ufile/${mac}"
    /**
     * mqttConnect replaces this on every attempt and connectionLost clears it; publish and
     * subscirbe return without acting when it is null.
     */
    var currentMqttClient    : MqttAsyncClient? = null

    // 重连控制参数
    private var reconnectAttempts = 0
    /**
     * Together with reconnectAttempts this caps automatic retries at five, with linear delays of 1
     * s, 2 s, 3 s, 4 s and 5 s; after the fifth, the handlers only log an error.
     */
    private val maxReconnectAttempts = 5 // 最大重连次数
    // 使用协程作用域管理协程生命周期
    val dialogScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * onCodeConnect receives (web_url, quick_code) from getCode, and onCodeConnectError fires only
     * when publishing to the quick-code topic fails; both run on the MQTT client's callback
     * threads.
     */
    var onCodeConnect        : ((String, String) -> Unit)? = null
    var onCodeConnectError   : (() -> Unit)? = null
    var onGetFile            : ((String) -> Unit)? = null
    /**
     * connect() sets this to true on entry, so repeated calls are ignored until a connect failure,
     * a lost connection or a synchronous connect exception clears it.
     */
    var IsConnect: Boolean = false

    fun connect() {
        if (IsConnect) return
        LogUtils.w(
            "测试"
        )
        // The flag is set before the asynchronous request starts, so a second call made during the
        // fetch returns early.
        IsConnect = true
        try {
            val client = OkHttpClient()
            // The timestamp is in whole seconds; for example, 1234567 ms becomes "1234".
            val ts = (System.currentTimeMillis() / 1000).toString()
            val sign = generateSign(mac, ts, "SIGN_KEY_PLACEHOLDER")
            val finalUrl = "http://api.vendor.example/index/getMqttConfig?mac=$mac&ts=$ts&sign=$sign"
            val request = Request.Builder()
                .url(finalUrl)
                .get()
                .build()

            // The call is asynchronous, and every failure path still calls mqttConnect with the
            // current settings: a network error, an empty body, or a parse or decrypt exception.
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    mqttConnect()
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        // When there is no body, the code connects with the existing settings and
                        // leaves onResponse.
                        val responseData = response.body?.string() ?: run {
                            mqttConnect()
                            return
                        }
                        // The response is nested: "data" is a JSON string whose "mqtt_config"
                        // holds base64 ciphertext, and the decrypted text is again JSON with its
                        // own "mqtt_config" string holding the broker fields.
                        val data = JSONObject(responseData).optString("data")
                        val base64 = JSONObject(data).optString("mqtt_config")
                        val codeMsg =
                            decryptPhpAES1(base64)
                        LogUtils.w(
                            "测试"
                        )
                        val jsonObj = JSONObject(codeMsg)
                        val mqttConfig = jsonObj.optString("mqtt_config")
                        val subJson = JSONObject(mqttConfig)

                        val mqttHost = subJson.optString("mqtt_host", "")
                        val mqttPort = subJson.optString("mqtt_port", "")
                        val mqttUser = subJson.optString("mqtt_user", "")
                        val mqttPwd = subJson.optString("mqtt_pwd", "")
                        // Only non-empty values override the current ones, so a missing field
                        // keeps the previous value or the default.
                        if (mqttHost.isNotEmpty()) {
                            mqtt_host = mqttHost
                        }
                        if (mqttPort.isNotEmpty()) {
                            mqtt_port = mqttPort
                        }
                        if (mqttUser.isNotEmpty()) {
                            mUsername = mqttUser
                        }
                        if (mqttPwd.isNotEmpty()) {
                            mPassword = mqttPwd
                        }
                        // The URI is rebuilt here because serverUri does not follow later changes
                        // to mqtt_host or mqtt_port.
                        serverUri = "tcp://${mqtt_host}:${mqtt_port}"
                        LogUtils.w(
                            "mqtt连接", "username=" + mUsername, "password=******",
                            "serverUri=" + serverUri
                        )
                        mqttConnect()
                    } catch (e: Exception) {
                        mqttConnect()
                    }
                }
            })
        } catch (e: Exception) {
            // This outer catch covers exceptions thrown while the request is built or enqueued,
            // and still falls back to connecting.
            mqttConnect()
        }
    }

    /**
     * Each call builds a new client with in-memory persistence and stores it in currentMqttClient,
     * dropping the reference to any earlier client.
     */
    fun mqttConnect() {
        // The client id is the MAC followed by a fixed suffix, so each device gets its own id.
        val clientId = "${mac}ufile_file_transfer"
        currentMqttClient = MqttAsyncClient(
            serverUri,
            clientId,
            MemoryPersistence()
        )

        val options = MqttConnectOptions()
        options.userName = mUsername
        options.password = mPassword.toCharArray()
        // With a clean session the broker keeps no subscriptions, which is why onSuccess
        // subscribes again after every connect.
        options.isCleanSession = true
        options.keepAliveInterval = 30
        options.connectionTimeout = 10
        try {
            currentMqttClient?.connect(options, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    LogUtils.a("Connected to MQTT server successfully!")
                    // The counter resets so that a later connection loss starts the backoff again
                    // at 1 s.
                    reconnectAttempts = 0 // 连接成功重置重连次数
                    // The subscription is issued before the code request is published; both calls
                    // are asynchronous.
                    subscirbe(subscirbe_topic_quick, currentMqttClient)
                    sendRequestQuickCode()
                    // The callback is installed only after a successful connect, so the loss
                    // handling below applies only to established sessions.
                    currentMqttClient?.setCallback(object : MqttCallback {
                        override fun connectionLost(cause: Throwable?) {
                            LogUtils.a("Connection lost: ${cause?.message}")
                            IsConnect = false
                            // Clearing the client turns publish and subscirbe into no-ops until
                            // the next mqttConnect.
                            currentMqttClient = null
                            LogUtils.w(
                                "测试",
                                IsConnect
                            )
                            if (reconnectAttempts < maxReconnectAttempts) {
                                reconnectAttempts++
                                val delayTime = 1000L * reconnectAttempts
                                LogUtils.w(
                                    "MQTT重连", "第${reconnectAttempts}次重连，" +
                                            "${delayTime}ms后执行"
                                )
                                // The reconnect goes through connect(), so it fetches the remote
                                // configuration again, and clearing IsConnect above lets it past
                                // the guard.
                                dialogScope.launch {
                                    delay(delayTime)
                                    connect()
                                }
                            } else {
                                LogUtils.e(
                                    "MQTT重连", "已达到最大重连次数($maxReconnectAttempts)"
                                )
                            }
                        }

                        override fun messageArrived(topic: String?, message: MqttMessage?) {
                            if (topic == subscirbe_topic_quick) {
                                message?.let {
                                    // The payload bytes are decoded as UTF-8 before JSON parsing.
                                    handleMessage(it.payload.toString(Charsets.UTF_8))
                                }
                            }
                        }

                        override fun deliveryComplete(token: IMqttDeliveryToken?) {}
                    })
                }

                // A failed connect uses the same linear backoff and limit as a lost connection,
                // but currentMqttClient stays set to the failed client.
                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    LogUtils.w(
                        "订阅主题失败",
                        exception?.message
                    )
                    IsConnect = false
                    LogUtils.w(
                        "测试",
                        IsConnect
                    )
                    if (reconnectAttempts < maxReconnectAttempts) {
                        reconnectAttempts++
                        val delayTime = 1000L * reconnectAttempts
                        LogUtils.w(
                            "MQTT重连", "第${reconnectAttempts}次重连，" +
                                    "${delayTime}ms后执行"
                        )
                        dialogScope.launch {
                            delay(delayTime)
                            connect()
                        }
                    } else {
                        LogUtils.e(
                            "MQTT重连", "已达到最大重连次数($maxReconnectAttempts)"
                        )
                    }
                }
            })
        } catch (e: Exception) {
            // Exceptions thrown synchronously by connect() clear IsConnect but schedule no retry.
            IsConnect = false
            LogUtils.w(
                "错误",
                e.message
            )
            e.printStackTrace()
        }
    }

    /**
     * Messages are dropped without notice when the client is null or disconnected; otherwise they
     * go out at QoS 1 (at least once) and are not retained.
     */
    fun publish(topic: String, mqttClient: MqttAsyncClient?, message: String) {
        if (mqttClient == null || !mqttClient.isConnected) {
            return
        }
        try {
            val mqttMessage = MqttMessage(message.toByteArray())
            mqttMessage.qos = 1
            mqttMessage.isRetained = false

            mqttClient.publish(topic, mqttMessage, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    LogUtils.a("消息发布成功 - 主题: $topic, 内容: $message")
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    LogUtils.e("消息发布失败 - 主题: $topic, 错误: ${exception?.message}")
                    // Only failures on the quick-code request are reported to the caller.
                    if (topic == publish_topic_quick) {
                        onCodeConnectError?.invoke()
                    }
                }
            })
        } catch (e: Exception) {
            LogUtils.e("发布消息时发生异常: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * The subscription uses QoS 1; on failure the method calls itself at once with the same topic
     * and client, with no delay and no attempt limit.
     */
    fun subscirbe(topic: String, mqttClient: MqttAsyncClient?) {
        if (mqttClient == null) {
            return
        }
        mqttClient.subscribe(topic, 1, null, object : IMqttActionListener {
            override fun onSuccess(asyncActionToken: IMqttToken?) {
                LogUtils.a("Subscribed to topic: $topic")
            }

            override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                LogUtils.a("Failed to subscribe to topic: ${exception?.message}")
                subscirbe(topic, mqttClient) // 递归重新订阅
            }
        })
    }

    // 请求快传码
    fun sendRequestQuickCode() {
        // The code request carries the MAC, a fixed tag and action, and a timestamp in
        // milliseconds.
        val content = JSONObject().apply {
            put("tag", "ufile")
            put("mac", mac)
            put("action", "quick_file_code")
            put("timestamp", System.currentTimeMillis())
        }
        publish(publish_topic_quick, currentMqttClient, content.toString())
    }

    /**
     * Commands other than the two handled here are ignored, and malformed JSON is caught and
     * logged.
     */
    fun handleMessage(json: String) {
        try {
            val jsonObject = JSONObject(json)
            val command = jsonObject.optString("command")
            if (command == "quick_file_code") {
                getCode(json)
            }
            if (command == "quick_file_transfer") {
                getFile(json)
            }
        } catch (e: Exception) {
            LogUtils.e("消息处理错误", e.message)
            e.printStackTrace()
        }
    }
    /**
     * The expected shape is {"params":{"param":{"quick_code","web_url"}}}; if "params" or "param"
     * is absent, optJSONObject yields null, the next call throws, and the catch logs it without
     * invoking onCodeConnect.
     */
    fun getCode(json: String) {
        try {
            LogUtils.w(
                "测试",
                json
            )
            val jsonObject = JSONObject(json)
            var command = jsonObject.optString("command")
            var params = jsonObject.optJSONObject("params")
            var type = params.optString("type")
            var action = params.optString("action")
            var param = params.optJSONObject("param")
            var quick_code = param.optString("quick_code")
            var web_url = param.optString("web_url")
            web_url = web_url.replace("\\/", "/")
            onCodeConnect?.invoke(web_url, quick_code)
            LogUtils.w(
                "测试",
                web_url,
                quick_code
            )
        } catch (e: Exception) {
            LogUtils.e("消息处理错误", e.message)
            e.printStackTrace()
        }
    }

    /**
     * optString returns a nested object's text, so "params" is accepted either as an object or as
     * a JSON string; its "value" array lists the download URLs.
     */
    fun getFile(json: String) {
        try {
            val jsonObject = JSONObject(json)
            val params = jsonObject.optString("params")
            if (!params.isNullOrEmpty()) {
                val jsonObject = JSONObject(params)
                val pathArray = jsonObject.optJSONArray("value")
                if (pathArray != null) {
                    for (index in 0 until pathArray.length()) {
                        val filePath = pathArray.optString(index)
                        val pathType = FileUtils.getFileExtension(filePath)
                        // Every file goes into a "Quick Share" folder under the external storage
                        // root.
                        val movieDir =
                            PathUtils.getExternalStoragePath() + File.separator + "Quick Share"
                        val fileName: String =
                            FileUtils.getFileName(filePath)
                        val miniPicPath = movieDir + File.separator + fileName
                        // Any existing file with the same name is deleted first; two URLs that end
                        // in the same file name target the same path.
                        FileUtils.delete(miniPicPath)
                        LogUtils.a(
                            "push_file", filePath, pathType, fileName, miniPicPath
                        )
                        // Each URL starts its own download, tagged with that URL, so several
                        // downloads can run at once.
                        val task = AndroidNetworking.download(
                            filePath,
                            movieDir,
                            fileName
                        ).setTag(filePath).setPriority(Priority.MEDIUM).build()
                        task.startDownload(object : DownloadListener {
                            override fun onDownloadComplete() {
                                LogUtils.a(
                                    "push_file--download-ok", miniPicPath, fileName
                                )
                                toastByLangKit("received_file", miniPicPath)
                                // On completion the user sees a toast, and the local path is
                                // registered together with its source URL.
                                ShareImportManager.add(miniPicPath, filePath)
                            }

                            override fun onError(error: ANError?) {
                                LogUtils.a(
                                    "push_file--download-fail", error?.localizedMessage, fileName
                                )
                                error?.printStackTrace()
                            }
                        })
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils.e("消息处理错误", e.message)
            e.printStackTrace()
        }
    }


    /**
     * The MD5 of "mac=…&ts=…&key=…" is returned as 32 lowercase hex characters; "%02x" turns each
     * of the 16 digest bytes into two digits, including negative bytes such as -1, which becomes
     * "ff".
     */
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun generateSign(mac: String, ts: String, key: String): String {
        val input = "mac=$mac&ts=$ts&key=$key"
        val bytes = MessageDigest.getInstance("MD5").digest(input.toByteArray(Charsets.UTF_8))
        return bytes.joinToString("") { "%02x".format(it) }
    }

    @Throws(
        InvalidAlgorithmParameterException::class, InvalidKeyException::class,
        NoSuchAlgorithmException::class, BadPaddingException::class,
        IllegalBlockSizeException::class, NoSuchPaddingException::class
    )
    /**
     * The first 16 decoded bytes are the IV and the rest is ciphertext; for example, 48 decoded
     * bytes split into a 16-byte IV and two 16-byte blocks, and input shorter than 16 bytes makes
     * copyOfRange throw.
     */
    fun decryptPhpAES1(data: String): String {
        val ivHexLength = 16
        val keyStr = "AES_KEY_PLACEHOLDER"

        val bytes = Base64.decode(data, Base64.DEFAULT)
        val iv = bytes.copyOfRange(0, ivHexLength)
        val encrypted = bytes.copyOfRange(ivHexLength, bytes.size)

        // The SHA-256 of the key string always gives 32 bytes, so the cipher runs as AES-256.
        val keyBytes = MessageDigest.getInstance("SHA-256")
            .digest(keyStr.toByteArray(Charsets.UTF_8))

        val cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding")
        val keySpec = javax.crypto.spec.SecretKeySpec(keyBytes, "AES")
        val ivSpec = javax.crypto.spec.IvParameterSpec(iv)

        // CBC with PKCS5 padding: a wrong key or corrupted data usually raises
        // BadPaddingException, which connect() catches before falling back to mqttConnect.
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, keySpec, ivSpec)
        val plaintext = cipher.doFinal(encrypted)

        return String(plaintext, Charsets.UTF_8)
    }
}
