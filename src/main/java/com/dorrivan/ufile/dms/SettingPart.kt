/*
 * Routes setting actions by name. Five go to private helpers, two are handled inline, and the rest
 * are accepted with no work and no reply. Each handled action runs inside check and answers
 * callback for its reqId. Only changeVoice changes device state, by setting the music stream
 * volume. The others reply true after reading or ignoring their fields, except changeLight, which
 * rejects a negative or missing level.
 */
package com.dorrivan.ufile.dms

import android.content.Context
import android.media.AudioManager
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils

class SettingPart : AbsPart() {
    override fun handler(action: String, param: String, reqId: String) {
        when (action) {
            "language_setting" -> changeLanguage(param, reqId)
            "boot_signal" -> changeBootSignal(param, reqId)
            "signal" -> changeSignal(param, reqId)
            "voice" -> changeVoice(param, reqId)
            "black_light" -> changeLight(param, reqId)
            "wallpaper_set" -> {}
            "dsp_firmware_update" -> {}
            "red_firmware_update" -> {}
            "touch_test" -> {}
            "camera_test" -> {}
            "mike_test" -> {}
            "lan_switch" -> check(param, reqId){
                val bool = it.getBoolean("value")

                // lan_switch reports success once value has been read.
                callback(reqId, true)
            }
            "wifi_switch" -> check(param, reqId){
                val bool = it.getBoolean("enable")
                val ssid = it.optString("ssid","")
                val password = it.optString("pwd","")
                ssid?.length
                password?.length
               // The reply is true before the enable flag is looked at. ssid and pwd default to
               // empty strings.
               callback(reqId, true)
                if(!bool){

                    ThreadUtils.getMainHandler().postDelayed({
                    }, 1000L)
                }
            }
        }
    }

    private fun changeLanguage(param: String, reqId: String) {
        check(param,reqId){
            val lanType: String = it.optString("value","")
            callback(reqId, true)
        }
    }

    private fun changeBootSignal(param: String, reqId: String) {
        check(param,reqId){
            callback(reqId, true)
        }
    }

    private fun changeSignal(param: String, reqId: String) {
        check(param,reqId){
            callback(reqId, true)
        }
    }

    private fun changeVoice(param: String, reqId: String) {
        check(param,reqId){
            val volume = it.optInt("value", -1)
            // A missing value reads as -1, so absent and negative volumes both reply false without
            // touching the audio stream. For example, {"value":7} sets the music stream to 7.
            if(volume < 0){
                callback(reqId, false)
                return@check
            }
            LogUtils.a("Setting-voice",volume)
            val mAudioManager = Utils.getApp().getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Flag 0 changes the volume without showing the system volume UI or playing a sound.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
            callback(reqId, true)
        }
    }

    private fun changeLight(param: String, reqId: String) {
        check(param,reqId){
            val currentLight = it.optInt("value", -1)
            if(currentLight < 0){
                callback(reqId, false)
                return@check
            }
            // A non-negative level is only logged and acknowledged; it is not applied anywhere in
            // this code.
            LogUtils.a("Setting-change",currentLight)
            callback(reqId, true)
        }
    }
}
