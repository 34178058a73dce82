package com.dorrivan.ufile.dms

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.dorrivan.lang.kit.net.api.NetUtil
import kotlinx.coroutines.channels.Channel
import org.json.JSONObject

object ActionPanel {
    val onLine = MutableLiveData<Boolean>(false)
    val url = MutableLiveData<String>("")
    val code = MutableLiveData<String>("")
    val chanel = Channel<String>()
    private val notificationPart = NotificationPart()
    private val settingPart = SettingPart()
    val basicPart = BasicPart()
    val customPart = CustomPart()
    val selfPart = SelfPart()

    private val socketManager by lazy { SocketKit() }
    init {
        // Touching ActionPanel creates the socket and registers handleMsg before any open().
        socketManager.setReadHandler(this::handleMsg)
    }
    fun open() {
        // Cleared first so observers do not keep the previous session's url and code.
        url.value = ""
        code.value = ""
        socketManager.restart()
    }

    fun close() {
        socketManager.stop()
    }

    private fun handleMsg(msg: String) {
        // Malformed JSON throws here, on the socket's calling thread, before the UI hop.
        val obj = JSONObject(msg)
        ThreadUtils.runOnUiThread {
            val type = obj.optString("type", "")
            val action = obj.optString("action", "")
            val param = obj.optString("param", "")
            val reqId = obj.optString("req_id", "")
            LogUtils.a("handleMsg", type, action, param, reqId)
            // Missing fields read as empty strings, so a message without a known type is dropped.
            // "download" is also ignored.
            when (type) {
                ActionType.Basic.value -> {
                    LogUtils.a("Basic-handler")
                    basicPart.handler(action, param, reqId)
                }
                ActionType.Notify.value -> {
                    LogUtils.a("Notify-handler")
                    notificationPart.handler(action, param, reqId)
                }
                ActionType.Download.value->{

                }
                ActionType.Setting.value -> {
                    LogUtils.a("Setting-handler")
                    settingPart.handler(action, param, reqId)
                }
                ActionType.Custom.value -> {
                    LogUtils.a("Custom-handler")
                    customPart.handler(action, param, reqId)
                }
                "ufile"->{
                    LogUtils.a("Tv-handler")
                    selfPart.handler(action, param, reqId)
                }
            }
        }
    }

    fun send(msg: String) {
        LogUtils.json("发送-${onLine.value}", msg)
        // Messages sent while offline are dropped, not queued.
        if (onLine.value == true) {
            socketManager.send(msg)
        }
    }

    fun callBack(reqId: String, ok: Boolean, p: JSONObject? = null) {
        val back = JSONObject()
        val c = JSONObject()
        // status is "1" or "0". A given p is changed in place and sent instead of c.
        p?.put("status", if (ok) "1" else "0")
        c.put("status", if (ok) "1" else "0")
        back.put("client_id", NetUtil.getMacAddress())
        back.put("req_id", reqId)
        back.put("tag", "ufile")
        back.put("type", "client")
        back.put("param", p ?: c)
        send(back.toString())
    }


}
