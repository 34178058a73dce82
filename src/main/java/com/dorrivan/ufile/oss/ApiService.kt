/*
 * Retrofit suspend declarations for chat completions and for listing, uploading and deleting
 * files. The paths start with a slash, so they resolve against the host of the base URL.
 */
package com.dorrivan.ufile.oss

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface ApiService {

    @POST("/compatible-mode/v1/chat/completions")
    suspend fun postMessage(
        @Body request: ChatRequest
    ): ChatResponse

    @GET("/compatible-mode/v1/files")
    suspend fun getFiles(): FileListResponse

    @DELETE("/compatible-mode/v1/files/{file_id}")
    suspend fun deleteFile(@Path("file_id") fileId: String): DeleteFileResponse

    /**
     * Multipart upload: the file part carries its own form name, while purpose is sent as a named
     * form part.
     */
    @Multipart
    @POST("/compatible-mode/v1/files")
    suspend fun postFileId(@Part file: MultipartBody.Part, @Part("purpose") purpose: RequestBody): FileResponse
}
