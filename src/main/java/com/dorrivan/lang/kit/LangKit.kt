package com.dorrivan.lang.kit

import com.blankj.utilcode.util.Utils
import org.json.JSONObject

/**
 * Text lookup by key from a flat JSON object in assets; a missing key returns the key itself.
 */
object LangKit {

    private val strings = HashMap<String, String>()

    fun loadByAssets(fileName: String) {
        val json = JSONObject(Utils.getApp().assets.open(fileName).bufferedReader().use { it.readText() })
        json.keys().forEach { strings[it] = json.getString(it) }
    }

    fun getString(key: String): String = strings[key] ?: key
}
