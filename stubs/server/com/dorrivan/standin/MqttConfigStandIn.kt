// Stand-in for the vendor's MQTT config service (api.vendor.example/index/getMqttConfig): checks the sign as
// MqttKit makes it and returns the stand-in broker's settings, AES-encrypted in the form MqttKit decrypts.
package com.dorrivan.standin

import org.json.JSONObject
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object MqttConfigStandIn {
    private const val SIGN_KEY = "SIGN_KEY_PLACEHOLDER"
    private const val AES_KEY = "AES_KEY_PLACEHOLDER"

    fun encrypt(text: String): String {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val key = MessageDigest.getInstance("SHA-256").digest(AES_KEY.toByteArray())
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        return Base64.getEncoder().encodeToString(iv + cipher.doFinal(text.toByteArray()))
    }

    fun install() = StandInServer.route("api.vendor.example", "/index/getMqttConfig") { call ->
        val mac = call.query["mac"].orEmpty()
        val ts = call.query["ts"].orEmpty()
        if (call.query["sign"] != VendorApiStandIn.md5("mac=$mac&ts=$ts&key=$SIGN_KEY"))
            return@route call.respond(200, "{\"code\":-2,\"msg\":\"sign error\"}")
        val config = JSONObject().put("mqtt_host", MqttBrokerStandIn.HOST).put("mqtt_port", "${MqttBrokerStandIn.PORT}")
            .put("mqtt_user", MqttBrokerStandIn.USER).put("mqtt_pwd", MqttBrokerStandIn.password)
        val data = JSONObject().put("mqtt_config", encrypt(JSONObject().put("mqtt_config", config).toString()))
        call.respond(200, JSONObject().put("code", 1).put("data", data).toString())
    }
}
