package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.LogUtils
import org.json.JSONObject

/**
 * Accepts either a folder listing under _embedded.items or a single resource object. Any parse
 * error is logged and yields an empty list instead of throwing. Lists are sorted newest first by
 * createdTimeValue.
 */
fun jsonObject2YandexFiles(json: JSONObject): List<FileInfo> {
    try {
        val fileList = mutableListOf<FileInfo>()
        if (json.has("_embedded")) {
            val embedded = json.getJSONObject("_embedded")
            val items = embedded.getJSONArray("items")

            for (i in 0 until items.length()) {
                // Each item is re-parsed from its string form into its own JSONObject.
                val item = JSONObject(items.get(i).toString())
                val file = parseYandexItem(item)
                fileList.add(file)
            }
        } else {
            // 这是一个文件信息对象
            val file = parseYandexItem(json)
            fileList.add(file)
        }
        if (fileList.size > 1) {
            // 排序 新前旧后
            fileList.sortByDescending { it.createdTimeValue }
        }
        return fileList
    } catch (e: Exception) {
        LogUtils.e("解析失败", e)
        e.printStackTrace()
        return listOf()
    }
}

/**
 * Null input yields a default FileInfo. Missing keys give "" from optString and 0 from optLong.
 * Fields guarded by has() keep FileInfo's defaults. isDir is true only when type equals "dir".
 */
fun parseYandexItem(jsonObject: JSONObject?): FileInfo {
    if (jsonObject == null) {
        return FileInfo()
    }

    val fileInfo = FileInfo()
    fileInfo.id = jsonObject.optString("resource_id")
    fileInfo.name = jsonObject.optString("name")
    fileInfo.fileSize = jsonObject.optLong("size")
    fileInfo.createdTime = jsonObject.optString("created")
    fileInfo.modiftTime = jsonObject.optString("modified")
    if (jsonObject.has("path")) {
        fileInfo.path = jsonObject.optString("path")
    }
    if (jsonObject.has("file")) {
        fileInfo.downloadUrl = jsonObject.optString("file")
    }
    fileInfo.isDir = jsonObject.has("type") && jsonObject.optString("type") == "dir"
    if (jsonObject.has("preview")) {
        fileInfo.previewUrl = jsonObject.optString("preview")
    }
    if (jsonObject.has("mime_type")) {
        fileInfo.mimeType = jsonObject.optString("mime_type")
    }
    return fileInfo
}
