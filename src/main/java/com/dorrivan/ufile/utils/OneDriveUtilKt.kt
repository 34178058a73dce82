/*
 * Turns a JSON response into a list of File records. If the object has a "value" array, each
 * element goes through parseItem; otherwise the object itself is parsed as one item. Lists with
 * more than one item are sorted by createdTimeValue, newest first. Any exception is logged and
 * gives an empty list. jsonObject2Image runs exactly the same steps.
 */
package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.LogUtils
import org.json.JSONObject

fun jsonObject2Files(json: JSONObject): List<File> {
    try {
        val result = mutableListOf<File>()
        // Each array element is turned back into a string and parsed again as a new JSONObject
        // before being passed to parseItem.
        if (json.has("value")) { // list, 文件和目录
            val jsonFiles = json.getJSONArray("value")
            val count = jsonFiles.length()
            for (i in 0..<count) {
                val jsonObject = JSONObject(jsonFiles.get(i).toString())
                result.add(parseItem(jsonObject))
            }
        } else { // 文件或目录
            result.add(parseItem(json))
        }
        // 按照创建时间从新到老排序
        if (result.size > 1) {
            // The lambda names its first parameter o2 and its second o1, so the comparison is
            // reversed and the order is descending. For example, 200 and 100 give 200 first.
            // Because compareValues ranks null below any value, items with a null time end up
            // last.
            result.sortWith { o2: File?, o1: File? ->
                compareValues(
                    o1?.createdTimeValue,
                    o2?.createdTimeValue
                )
            }
        }
        return result
    } catch (e: Exception) {
        LogUtils.e("解析失败", e)
        e.printStackTrace()
        return emptyList()
    }
}

fun jsonObject2Image(json: JSONObject): List<File> {
    try {
        val result = mutableListOf<File>()
        if (json.has("value")) { // list, 文件和目录
            val jsonFiles = json.getJSONArray("value")
            val count = jsonFiles.length()
            for (i in 0..<count) {
                val jsonObject = JSONObject(jsonFiles.get(i).toString())
                result.add(parseItem(jsonObject))
            }
        } else { // 文件或目录
            result.add(parseItem(json))
        }
        // 按照创建时间从新到老排序
        if (result.size > 1) {
            // This uses the same reversed comparator as jsonObject2Files: newest first, null times
            // last.
            result.sortWith { o2: File?, o1: File? ->
                compareValues(
                    o1?.createdTimeValue,
                    o2?.createdTimeValue
                )
            }
        }
        return result
    } catch (e: Exception) {
        LogUtils.e("解析失败", e)
        e.printStackTrace()
        return emptyList()
    }
}

/**
 * 从json对象中获取文件/目录信息
 *
 * @param jsonObject json
 * @return 文件信息
 */
fun parseItem(jsonObject: JSONObject?): File {
    val item = File()
    // Null input gives a default File with no fields filled in.
    if (null == jsonObject) {
        return item
    }
    // optString returns "" for a missing key and optLong returns 0, so absent fields come out
    // empty or zero rather than throwing.
    item.id = jsonObject.optString("id")
    item.name = jsonObject.optString("name")
    item.fileSize = jsonObject.optLong("size")
    item.createdTime = jsonObject.optString("createdDateTime")
    item.downloadUrl = jsonObject.optString("@microsoft.graph.downloadUrl") // 下载地址
    // When "parentReference" is missing, "{}" is parsed in its place, so the parent id becomes ""
    // instead of failing to parse.
    item.parents =
        JSONObject(if (jsonObject.optString("parentReference").isNotEmpty()) jsonObject.optString("parentReference") else "{}").optString(
            "id"
        ) // 父目录id
    // Only the presence of the "folder" key decides isDir. Folders get a fixed mimeType, and their
    // "file" object is not read.
    item.isDir = jsonObject.has("folder") // 是否是目录
    item.mimeType =
        if (item.isDir) "application/onedrive.folder" else JSONObject(if (jsonObject.optString("file").isNotEmpty()) jsonObject.optString("file") else "{}").optString(
            "mimeType"
        ) // 文件类型

    // 如果是图片、视频，需要获取尺寸、时长信息
    item.width =
        if (item.mimeType.contains("image")) JSONObject(if (jsonObject.optString("image").isNotEmpty()) jsonObject.optString("image") else "{}").optString(
            "width"
        ) else ""
    // Width and height stay strings and are "" unless the mimeType contains "image".
    item.height =
        if (item.mimeType.contains("image")) JSONObject(if (jsonObject.optString("image").isNotEmpty()) jsonObject.optString("image") else "{}").optString(
            "height"
        ) else ""
    // The mimeType is matched by substring. A non-video item, or a video with no "video" object,
    // gets a duration of 0.
    item.duration =
        if (item.mimeType.contains("video")) JSONObject(if (jsonObject.optString("video").isNotEmpty()) jsonObject.optString("video") else "{}").optLong(
            "duration"
        ) else 0
    return item
}
