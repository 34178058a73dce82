/*
 * Declares the Retrofit endpoints for cloud files, shares, login, lock status and resource cards,
 * all reached through ApiRetrofit.appApi. Most calls fill mac from NetUtil and ts from the clock
 * through Kotlin default arguments, which are evaluated again on each call. Every request
 * therefore gets a fresh ts, and BasicInterceptor signs a different query each time. All replies
 * except queryTeacherLogin's are wrapped in BaseResponse and fit an AbsCall callback, while that
 * one returns a raw JsonObject and needs a plain Callback.
 */
package com.dorrivan.ufile.net.api

import com.google.gson.JsonObject
import com.dorrivan.ufile.net.model.BaseResponse
import com.dorrivan.ufile.oss.OssCloud
import com.dorrivan.ufile.oss.OssShare
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * In most methods the defaulted mac and ts come before required parameters, so callers skip them
 * by naming the later arguments, as in querycloudFile(path = p). A null value, such as
 * teacher_name in queryCardList, is left out of the URL by Retrofit and so also out of the
 * signature. queryTeacherLogin sends username and password as query parameters of a POST, and
 * ApiRetrofit's log masking covers that password value.
 */
interface AppApi {

    /**
     * This takes no parameters, so its signature hashes only the key suffix.
     */
    @GET("http://api.service.example/resource/getAreaList")
    fun querycloudrootFile(): Call<BaseResponse<Any>>


    /**
     * Returns the listing as OssCloud items, and path is the only value the caller must give.
     */
    @GET("http://api.service.example/resource/fileList")
    fun querycloudFile(
            @Query("mac") mac: String = NetUtil.getMacAddress(),
            @Query("ts") ts: String = "${System.currentTimeMillis()}",
            @Query("path") path: String
    ): Call<BaseResponse<List<OssCloud>>>

    /**
     * Needs both path and etag, and the reply data is untyped, so the caller reads it as Any.
     */
    @GET("https://api.service.example/resource/getFileDownUrl")
    fun downloadcloudFile(
            @Query("mac") mac: String = NetUtil.getMacAddress(),
            @Query("ts") ts: String = "${System.currentTimeMillis()}",
            @Query("path") path: String,
            @Query("etag") etag: String
    ): Call<BaseResponse<Any>>

    /**
     * Sends path, etag, filemd5 and app_type only as query values, so no file content travels in
     * this request.
     */
    @GET("https://api.service.example/resource/getFileUploadNotify")
    fun uploadcloudFile(
            @Query("mac") mac: String = NetUtil.getMacAddress(),
            @Query("ts") ts: String = "${System.currentTimeMillis()}",
            @Query("path") path: String,
            @Query("etag") etag: String,
            @Query("filemd5") filemd5: String,
            @Query("app_type") type: String
    ): Call<BaseResponse<Any>>

    /**
     *资源中心
     */
    @GET("https://api.service.example/resource/fileDel")
    fun deletecloudFile(
            @Query("mac") mac: String = NetUtil.getMacAddress(),
            @Query("path") path: String
    ):Call<BaseResponse<List<Any>>>

    /**
     * 查询老师是否可以登录
     */
    @POST("https://api.service.example/index/check_teacher_login")
    fun queryTeacherLogin(
            @Query("username") username: String,
            @Query("password") password: String,
            @Query("ts") ts: String = "${System.currentTimeMillis()}"
    ): Call<JsonObject>

    /**
     * 查询锁的状态
     */
    @GET("https://api.service.example/client/mac_lock_status")
    fun queryLock(
            @Query("mac") mac: String = NetUtil.getMacAddress(),
            @Query("ts") ts: String = "${System.currentTimeMillis()}"
    ): Call<BaseResponse<Any>>

    /**
     * 查询卡片列表
     */
    @GET("https://api.service.example/index/resource_card_list")
    fun queryCardList(
            @Query("mac") mac: String = NetUtil.getMacAddress(),
            @Query("teacher_name") teacher_name: String?,
            @Query("position") position: String,
            @Query("ts") ts: String = "${System.currentTimeMillis()}"
    ): Call<BaseResponse<Any>>

    /**
     * 查询资源文件列表
     */
    @GET("https://api.service.example/index/resource_file_list")
    fun queryFileList(
            @Query("mac") mac: String = NetUtil.getMacAddress(),
            @Query("card_id") card_id: String,
            @Query("file_type") file_type: String,
            @Query("page") page: String,
            @Query("page_size") page_size: String,
            @Query("ts") ts: String = "${System.currentTimeMillis()}"
    ): Call<BaseResponse<Any>>

    /**
     * 分享
     */
    @GET("https://api.service.example/client/oss_info_upload")
    fun share(
            @Query("file_down_url") url: String,
            @Query("file_name") fileName: String,
            @Query("file_size") size: Long,
            @Query("file_ext") ext: String,
            @Query("path") path: String,
            @Query("etag") etag: String,
            @Query("limit_time") limit: Long,
            @Query("mac") mac: String = NetUtil.getMacAddress(),
            @Query("ts") ts: String = "${System.currentTimeMillis()}"
    ): Call<BaseResponse<OssShare>>

    /**
     * 删除分享
     */
    @GET("https://api.service.example/client/oss_file_del")
    fun deleteShare(
            @Query("share_id") id: String,
            @Query("mac") mac: String = NetUtil.getMacAddress(),
            @Query("ts") ts: String = "${System.currentTimeMillis()}"
    ): Call<BaseResponse<Any>>


    /**
     * 分享列表
     */
    @GET("https://api.service.example/client/oss_file_list")
    fun queryShareList(
            @Query("mac") mac: String = NetUtil.getMacAddress(),
            @Query("ts") ts: String = "${System.currentTimeMillis()}"
    ): Call<BaseResponse<List<OssShare>>>

    /**
     * 查询快递码
     */
    @GET("https://api.service.example/client/oss_get_code")
    fun queryShareByQuickCode(
            @Query("quick_code") code:String,
            @Query("mac") mac: String = NetUtil.getMacAddress(),
            @Query("ts") ts: String = "${System.currentTimeMillis()}"
    ): Call<BaseResponse<OssShare>>
}
