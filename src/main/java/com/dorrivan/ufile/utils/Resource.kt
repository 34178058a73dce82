/*
 * Fetches resource-cloud cards and files from the app API and publishes them through two LiveData
 * lists for observers. Each success callback turns the untyped response back into JSON text with
 * Gson, then parses it with org.json into OssCard or OssFile items. Teacher login stores the
 * username in CloudManager.resourceIsLogin and reloads the cards, so later card queries carry that
 * teacher name. A file item is marked downloaded when SPUtils holds a local path for it that still
 * exists on disk.
 */
package com.dorrivan.ufile.utils

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.dorrivan.ufile.net.api.NetUtil
import com.dorrivan.ufile.net.AbsCall
import com.dorrivan.ufile.net.ApiRetrofit
import com.dorrivan.ufile.oss.OssCloud
import com.dorrivan.ufile.oss.default_
import com.dorrivan.ufile.toastByLangKit
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object Resource {

    /** 资源云文件列表 */
    val ossFileList = MutableLiveData<List<OssFile>>().default_(listOf())
    /** 资源云卡片列表 */
    val ossCardList = MutableLiveData<List<OssCard>>().default_(listOf())

    // 查询资源云卡片列表
    fun getCardList() {
        // An empty resourceIsLogin counts as logged out and is sent as a null teacher_name.
        val uid = if (CloudManager.resourceIsLogin != "") CloudManager.resourceIsLogin else null
        ApiRetrofit.appApi.queryCardList(teacher_name = uid, position = "whiteboard")
            .enqueue(object : AbsCall<Any>() {
                override fun onSuccess(data: Any) {
                    // The response arrives as an untyped object, so it is serialized back to text
                    // for the org.json parser; pretty printing only adds whitespace.
                    val gson = GsonBuilder().setPrettyPrinting().create()
                    val json = gson.toJson(data)
                    val ossList = convertJsonListToOssCardList(json)
                    LogUtils.w("修复问题-资源管理-CardList",ossList)
                    ossCardList.postValue(ossList)
                }

                // Failures are ignored, so ossCardList keeps whatever value it had before.
                override fun onFail(code: Int, msg: String) {
                }
            })

    }

    // 查询资源云文件列表
    //path:用于本地显示的路径,download_able:是否可下载
    fun getFileList(cardId:String,fileType:String,path:String,download_able:String) {
        // Only the first page of up to 50 files is requested.
        ApiRetrofit.appApi.queryFileList(
            card_id = cardId, file_type = fileType, page = "1", page_size = "50")
            .enqueue(object : AbsCall<Any>() {
                override fun onSuccess(data: Any) {
                    val gson = GsonBuilder().setPrettyPrinting().create()
                    val json = gson.toJson(data)
                    val ossList = convertJsonListToOssFileList(json,path,download_able)
                    // SPUtils is keyed by each item's display path and its value is taken as the
                    // local copy. A missing entry, or a file no longer on disk, leaves the item's
                    // status unchanged.
                    ossList.forEach{
                        //查询下载状态
                        val localPath = SPUtils.getInstance()
                                .getString(it.path)
                            if (FileUtils.isFileExists(localPath)) {
                                it.file_status = OssCloud.FileStatus.Downloaded
                                it.localpath = localPath
                            }
                    }
                    LogUtils.w("修复问题-资源管理-FileList",ossList)
                    // The whole list is replaced, so observers see only the items of the folder
                    // just queried.
                    ossFileList.postValue(ossList)
                }

                override fun onFail(code: Int, msg: String) {
                    LogUtils.w("查询成功-资源管理",code)
                }
            })
    }

    // 老师登录，成功后保存登录账号并刷新卡片列表
    fun getTeacherLogin(username:String,password:String) {
        ApiRetrofit.appApi.queryTeacherLogin(username,password)
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    // Success is judged only by msg equal to "success". A missing body or msg
                    // gives null, which takes the failure branch and shows "null" in the toast.
                    val code = response.body()?.get("code")?.asInt
                    val msg = response.body()?.get("msg")?.asString
                    when (msg) {
                        "success" -> {
                            toastByLangKit("cloud_login_success")
                            // Setting the username before getCardList makes that query carry this
                            // teacher's name.
                            CloudManager.resourceIsLogin = username
                            getCardList()
                        }
                        else -> toastByLangKit("cloud_login_failed", msg.toString())
                    }
                }
                // Network or response-conversion errors reach here and show the throwable's text.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    toastByLangKit("cloud_login_failed",t.toString())
                }
            })
    }

    // JSON字符串
    fun convertJsonListToOssCardList(jsonString: String): List<OssCard> {
        // 解析外层JSON对象
        val jsonObject = JSONObject(jsonString)
        // 从外层JSON对象中提取"list"数组
        val jsonArray = jsonObject.getJSONArray("list")
        // Expects a "list" array in the response; getJSONArray throws JSONException if it is
        // absent, and nothing here catches it.
        val ossList = mutableListOf<OssCard>()
        // The MAC address without colons becomes part of each card's fullUrl. For example,
        // 00:11:22:33:44:55 with url "a/b" gives "client/mac/001122334455/a/b".
        val macAddress = NetUtil.getMacAddress().replace(":", "")
        // 遍历JSON数组中的每个对象
        for (i in 0 until jsonArray.length()) {
            val jsonObj = jsonArray.getJSONObject(i)
            // Missing fields fall back to defaults: card_id becomes -1, text fields become empty,
            // and download_able and umind_visible become "true".
            val cardId = jsonObj.optInt("card_id", -1)
            val title = jsonObj.optString("title", "")
            val url = jsonObj.optString("url", "")
            val iconUrl = jsonObj.optString("icon_url", "")
            val previewUrl = jsonObj.optString("preview_url", "")
            val accountType = jsonObj.optString("account_type", "")
            val downloadAble = jsonObj.optString("download_able", "true")
            val umindVisible = jsonObj.optString("umind_visible", "true")
            val actionType = jsonObj.optString("action_type", "")
            val fileType = jsonObj.optString("file_type", "")
            val fullUrl = "client/mac/" + macAddress + "/" + url
            // 创建OssCard对象，并添加到列表中
            val ossCard = OssCard(
                cardId,
                title,
                url,
                iconUrl,
                previewUrl,
                accountType,
                downloadAble,
                umindVisible,
                actionType,
                fileType,
                fullUrl
            )
            ossList.add(ossCard)
        }
        return ossList
    }

    // JSON字符串
    fun convertJsonListToOssFileList(jsonString: String,filePath: String, file_download_able: String): List<OssFile> {
        // 解析外层JSON对象
        val jsonObject = JSONObject(jsonString)
        // 从外层JSON对象中提取"data"数组
        val jsonArray = jsonObject.getJSONArray("data")
        // File responses carry their items in a "data" array; a missing array throws
        // JSONException.
        val ossList = mutableListOf<OssFile>()
        val currentPath = filePath
        // 遍历JSON数组中的每个对象
        for (i in 0 until jsonArray.length()) {
            val jsonObj = jsonArray.getJSONObject(i)
            val cardId = jsonObj.optInt("card_id", -1)
            val name = jsonObj.optString("name", "")
            val fileType = jsonObj.optString("file_type", "")
            val level = jsonObj.optString("level", "")
            val type = jsonObj.optString("type", "")
            val downUrl = jsonObj.optString("url", "")
            val url = jsonObj.optString("down_url", "")
            val openType = jsonObj.optString("open_type", "")
            val thumb = jsonObj.optString("thumb", "")
            val extension = jsonObj.optString("extension", "")
            val processStatus = jsonObj.optInt("process_status", -1)
            // 处理路径逻辑
            val path: String =  if (filePath.contains("..")) {
                // 从当前路径中移除最后两段
                val pathSegments = currentPath?.split("/")?.toMutableList()
                // A path containing ".." drops its last two segments before the name is appended.
                // For example, "root/a/.." splits into [root, a, ..], keeps [root] and gives
                // "root/name". A bare ".." has only one segment, so the path is empty.
                if (pathSegments != null && pathSegments.size >= 2) {
                    pathSegments.removeAt(pathSegments.size - 1) // 移除最后一个目录
                    pathSegments.removeAt(pathSegments.size - 1) // 再移除一个目录
                    "${pathSegments.joinToString("/")}/${name}"
                } else ""
            } else {
                "$filePath/$name"
            }
            val updateTime = jsonObj.optString("update_time", "")
            val fileSize = jsonObj.optString("file_size", "")
            // 创建OssFile对象，并添加到列表中
            val ossFile = OssFile(
                cardId,
                name,
                fileType,
                level,
                type,
                downUrl,
                url,
                openType,
                thumb,
                extension,
                processStatus,
                path,
                updateTime,
                fileSize,
                file_download_able
            )
            // Every item gets the caller's file_download_able flag rather than a per-item value.
            ossList.add(ossFile)
        }
        return ossList
    }

}
