/*
 * Wraps Microsoft Graph REST calls over OkHttp for an Android app: listing drive items, deleting
 * them, uploading a file with progress, and fetching profile or thumbnail images. Each public
 * method rejects an empty token, builds its URL by joining the path constants below, creates its
 * own OkHttpClient and enqueues one request. Results come back through the caller's lambdas on
 * OkHttp's background thread, so any UI work must be moved to the main thread by the caller. Image
 * responses are decoded, scaled to 60x60, clipped to a circle and handed over as a Base64 PNG
 * string. The only state shared during a call is the upload's OneDriveFile, whose status is polled
 * while bytes are written.
 */
package com.dorrivan.ufile.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.net.Uri
import android.util.Base64
import android.webkit.MimeTypeMap
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.lang.kit.LangKit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The constants are path fragments that each end in a slash so they can be concatenated directly;
 * for example, drive plus items plus "abc/" plus children yields
 * "v1.0/me/drive/items/abc/children/" after the root endpoint.
 */
object MSGraphWrapper {
    private const val MS_GRAPH_ROOT_ENDPOINT = "https://graph.microsoft.com/"
    private const val MS_ONEDRIVE_DRIVE = "v1.0/me/drive/"
    private const val MS_ONEDRIVE_ROOT = "root/"
    private const val MS_ONEDRIVE_ITEM = "items/"
    private const val CHILDRENS = "children/"
    /**
     * The backslash escapes the dollar sign, so the path holds the literal text "$value" and not a
     * Kotlin string template.
     */
    private const val PROFILE_PHOTO = "v1.0/me/photo/\$value"
    private const val PROFILE = "v1.0/me/photo"
    private const val PROFILE_ITEM = "v1.0/drive/items/$"
    /**
     * Only the image branch calls responseListener, with a Base64 string. An empty token, a
     * network failure, a non-2xx status, a JSON body or an undecodable image only logs, so the
     * caller hears nothing back in those cases.
     */
    fun queryProfilePhoto(
        accessToken: String,
        responseListener: (String) -> Unit
    ){
        val url = "$MS_GRAPH_ROOT_ENDPOINT$PROFILE"
        // photoUrl is the request actually enqueued below; it asks for the raw photo bytes instead
        // of the photo metadata.
        val photoUrl = "$MS_GRAPH_ROOT_ENDPOINT$PROFILE_PHOTO"

        if (accessToken.isEmpty()) {
            LogUtils.w("queryProfilePhoto", "Access token is incorrect")
            return
        }

        LogUtils.d("queryProfilePhoto", "Starting OkHttp DELETE request to graph")

        val client = OkHttpClient()
        val profileRequest = Request.Builder()
            .url(url)
            .addHeader("Authorization", "Bearer $accessToken")
            .build()

        val request = Request.Builder()
            .url(photoUrl)
            .addHeader("Authorization", "Bearer $accessToken")
            .build()

        // enqueue returns at once; onFailure or onResponse later runs on an OkHttp dispatcher
        // thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtils.a("获取头像信息失败：","Request failed: $e")
            }

            override fun onResponse(call: Call, response: Response) {
                LogUtils.w("获取头像信息成功：",response,"是否成功："+response.isSuccessful,"信息类型："+response.body?.contentType())
                // A non-2xx status ends handling here and the listener is not called.
                if (!response.isSuccessful) {
                    LogUtils.e("Failed to fetch profile photo: ${response.message}",response)
                    return
                }
                val mediaType = response.body?.contentType()
                if (mediaType != null) {
                    if (mediaType.type == "application" && mediaType.subtype == "json") {
                        val jsonResponse = response.body?.string()
                        jsonResponse?.let {
                            val jsonObject = JSONObject(it)
                            LogUtils.w("jsonResponse",jsonObject)
                        } ?: run {
                            LogUtils.w("Response body is null")
                        }
                    } else if (mediaType.type == "image") {
                        val inputStream = response.body?.byteStream()
                        LogUtils.d("inputStream: $inputStream","type"+ response.body?.contentType(),"length"+ response.body?.contentLength())
                        if (inputStream != null || response.body?.contentLength() != 0L) {
                        // decodeStream returns null when the bytes are not a decodable image; the
                        // return then leaves onResponse without calling the listener.
                        val originalBitmap = BitmapFactory.decodeStream(inputStream) ?: run {
                            LogUtils.w("Failed to decode image")
                            return
                        }
                        // The image is stretched to exactly 60x60 regardless of aspect ratio, with
                        // filtering on for smoother scaling; the size must match the diameter
                        // passed to getCircularBitmap on the next line.
                        val resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, 60, 60, true)
                        val roundedBitmap = getCircularBitmap(resizedBitmap, 60)
                        val base64String = convertBitmapToBase64(roundedBitmap)
                        LogUtils.w("Base64 String: $base64String")
                            // The listener receives Base64 text of a PNG whose pixels outside the
                            // circle are transparent.
                            responseListener.invoke(base64String)
                        } else {
                            LogUtils.w("Response body is null")
                        }
                    }
                }
            }
        })
    }
    /**
     * Requests the thumbnail sets of drive item id. A JSON reply yields the first set's large URL,
     * or "" when there is none; an image reply is handled like the profile photo. getJSONArray and
     * getJSONObject throw when "value" or "large" is absent, and then no callback runs.
     */
    fun queryPhoto(
        accessToken: String,
        id: String,
        responseListener: (String) -> Unit
    ){
        val url = "https://graph.microsoft.com/v1.0/me/drive/items/$id/thumbnails"

        if (accessToken.isEmpty()) {
            LogUtils.w("queryProfilePhoto", "Access token is incorrect")
            return
        }

        LogUtils.d("queryProfilePhoto", "Starting OkHttp DELETE request to graph")

        val client = OkHttpClient()
        val request = Request.Builder()
            .url(url)
            .addHeader("Authorization", "Bearer $accessToken")
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtils.a("获取图像信息失败：","Request failed: $e")
            }

            override fun onResponse(call: Call, response: Response) {
                LogUtils.w("获取图像信息成功：",response,"是否成功："+response.isSuccessful,"信息类型："+response.body?.contentType())
                if (!response.isSuccessful) {
                    LogUtils.e("Failed to fetch profile photo: ${response.message}",response)
                    return
                }
                val mediaType = response.body?.contentType()
                if (mediaType != null) {
                    if (mediaType.type == "application" && mediaType.subtype == "json") {
                        val jsonResponse = response.body?.string()
                        jsonResponse?.let {
                            val jsonObject = JSONObject(it)
                            // For example, {"value":[{"large":{"url":"u"}}]} calls the listener
                            // with "u", while {"value":[]} skips to the empty-string call below.
                            if (jsonObject.getJSONArray("value").length()>0){
                                val obj = jsonObject.getJSONArray("value").getJSONObject(0)
                                // length() counts the keys of the "large" object, so an empty {}
                                // also falls through to the empty-string result.
                                if (obj.getJSONObject("large").length()>0){
                                    val url = obj.getJSONObject("large").getString("url")
                                    responseListener.invoke(url)
                                    return
                                }
                            }
                            // An empty string is the caller's signal that the item has no usable
                            // large thumbnail.
                            responseListener.invoke("")
                            LogUtils.w("jsonResponse",jsonObject)
                        } ?: run {
                            LogUtils.w("Response body is null")
                        }
                    } else if (mediaType.type == "image") {
                        val inputStream = response.body?.byteStream()
                        LogUtils.d("inputStream: $inputStream","type"+ response.body?.contentType(),"length"+ response.body?.contentLength())
                        if (inputStream != null || response.body?.contentLength() != 0L) {
                            val originalBitmap = BitmapFactory.decodeStream(inputStream) ?: run {
                                LogUtils.w("Failed to decode image")
                                return
                            }
                            val resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, 60, 60, true)
                            val roundedBitmap = getCircularBitmap(resizedBitmap, 60)
                            val base64String = convertBitmapToBase64(roundedBitmap)
                            LogUtils.w("Base64 String: $base64String")
                            responseListener.invoke(base64String)
                        } else {
                            LogUtils.w("Response body is null")
                        }
                    }
                }
            }
        })
    }


    /**
     * Sends the same thumbnails request as queryPhoto and parses it the same way, with the raw
     * JSON body additionally logged before parsing.
     */
    fun queryVideo(
        accessToken: String,
        id: String,
        responseListener: (String) -> Unit
    ){
        val url = "https://graph.microsoft.com/v1.0/me/drive/items/$id/thumbnails"

        if (accessToken.isEmpty()) {
            LogUtils.w("queryProfilePhoto", "Access token is incorrect")
            return
        }

        LogUtils.d("queryProfilePhoto", "Starting OkHttp DELETE request to graph")

        val client = OkHttpClient()
        val request = Request.Builder()
            .url(url)
            .addHeader("Authorization", "Bearer $accessToken")
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtils.a("获取图像信息失败：","Request failed: $e")
            }

            override fun onResponse(call: Call, response: Response) {
                LogUtils.w("获取图像信息成功：",response,"是否成功："+response.isSuccessful,"信息类型："+response.body?.contentType())
                if (!response.isSuccessful) {
                    LogUtils.e("Failed to fetch profile photo: ${response.message}",response)
                    return
                }
                val mediaType = response.body?.contentType()
                if (mediaType != null) {
                    if (mediaType.type == "application" && mediaType.subtype == "json") {
                        val jsonResponse = response.body?.string()
                        LogUtils.w("修复问题",jsonResponse)
                        jsonResponse?.let {
                            val jsonObject = JSONObject(it)
                            if (jsonObject.getJSONArray("value").length()>0){
                                val obj = jsonObject.getJSONArray("value").getJSONObject(0)
                                if (obj.getJSONObject("large").length()>0){
                                    val url = obj.getJSONObject("large").getString("url")
                                    responseListener.invoke(url)
                                    return
                                }
                            }
                            responseListener.invoke("")
                            LogUtils.w("jsonResponse",jsonObject)
                        } ?: run {
                            LogUtils.w("Response body is null")
                        }
                    } else if (mediaType.type == "image") {
                        val inputStream = response.body?.byteStream()
                        LogUtils.d("inputStream: $inputStream","type"+ response.body?.contentType(),"length"+ response.body?.contentLength())
                        if (inputStream != null || response.body?.contentLength() != 0L) {
                            val originalBitmap = BitmapFactory.decodeStream(inputStream) ?: run {
                                LogUtils.w("Failed to decode image")
                                return
                            }
                            val resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, 60, 60, true)
                            val roundedBitmap = getCircularBitmap(resizedBitmap, 60)
                            val base64String = convertBitmapToBase64(roundedBitmap)
                            LogUtils.w("Base64 String: $base64String")
                            responseListener.invoke(base64String)
                        } else {
                            LogUtils.w("Response body is null")
                        }
                    }
                }
            }
        })
    }

    /**
     * Failures go to errorListener as IOException, whether from the network, a non-2xx status,
     * unparsable JSON or a null body. An empty token returns before any request, and then neither
     * listener is called.
     */
    fun queryByGraphAPI(
        itemId: String,
        accessToken: String,
        responseListener: (JSONObject) -> Unit,
        errorListener: (IOException) -> Unit
    ){
        // The literal "root" fetches the root item itself, with no children segment; any other id
        // lists that item's children, e.g. "abc" becomes ".../items/abc/children/".
        val url = if ("root" == itemId) {
            "$MS_GRAPH_ROOT_ENDPOINT$MS_ONEDRIVE_DRIVE$MS_ONEDRIVE_ROOT"
        } else {
            "$MS_GRAPH_ROOT_ENDPOINT$MS_ONEDRIVE_DRIVE$MS_ONEDRIVE_ITEM$itemId/$CHILDRENS"
        }

        if (accessToken.isEmpty()) {
            LogUtils.w("queryByGraphAPI", "access token incorrect")
            return
        }

        LogUtils.d("queryByGraphAPI", "Starting okhttp request to graph")

        val client = OkHttpClient()
        val request = Request.Builder()
            .url(url)
            .addHeader("Authorization", "Bearer $accessToken")
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtils.d("queryByGraphAPI", "Request failed: $e")
                errorListener.invoke(e)
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response, and with it the body, when the block ends, including on
                // the early return.
                response.use {
                    if (!response.isSuccessful) {
                        LogUtils.e("Failed to query files: ${response.message}", response)
                        errorListener.invoke(IOException("Unexpected code $response"))
                        return
                    }

                    // string() reads the whole body into memory and can be called only once per
                    // response.
                    response.body?.string()?.let {
                        try {
                            val jsonObject = JSONObject(it)
                            responseListener.invoke(jsonObject)
                        } catch (e: Exception) {
                            LogUtils.d("queryByGraphAPI", "Failed to parse JSON: $e")
                            // Parse errors are wrapped in IOException so callers handle a single
                            // error type.
                            errorListener.invoke(IOException("Failed to parse JSON", e))
                        }
                    } ?: run {
                        errorListener.invoke(IOException("Response body is null"))
                    }
                }
            }
        })
    }


    /**
     * Sends an HTTP DELETE to the item's URL. On a 2xx status the listener receives the body text,
     * which is null when the response has no body object. Other statuses and network failures go
     * to errorListener.
     */
    fun deleteByGraphAPI(
        itemId: String,
        accessToken: String,
        responseListener:(String?) -> Unit,
        errorListener: (IOException) -> Unit
    ){
        // Unlike queryByGraphAPI, there is no special case for "root" here; the id is always
        // placed under items/.
        val url = "$MS_GRAPH_ROOT_ENDPOINT$MS_ONEDRIVE_DRIVE$MS_ONEDRIVE_ITEM$itemId"

        if (accessToken.isEmpty()) {
            LogUtils.w("deleteByGraphAPI", "Access token is incorrect")
            return
        }

        LogUtils.d("deleteByGraphAPI", "Starting OkHttp DELETE request to graph")

        val client = OkHttpClient()
        val request = Request.Builder()
            .url(url)
            .delete()
            .addHeader("Authorization", "Bearer $accessToken")
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtils.d("deleteByGraphAPI", "Request failed: $e")
                errorListener.invoke(e)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (!response.isSuccessful) {
                        LogUtils.e("Failed to delete: ${response.message}", response)
                        errorListener.invoke(IOException("Unexpected code $response"))
                        return
                    }

                    val responseBody = response.body?.string()
                    responseListener.invoke(responseBody)
                }
            }
        })
    }

    /**
     * Uploads the file's bytes with a single PUT into the folder given by currPath, using the path
     * form "items/{folderId}:/{name}:/content". For example, folder "F1" and file "a b.txt" give
     * "items/F1:/a%20b.txt:/content". oFile is the progress record that is checked for
     * cancellation during the write.
     */
    fun uploadFileByGraphAPI(
        currPath: OneDriveFile,
        file: File,
        oFile: OneDriveFile,
        accessToken: String,
        progressListener: (Long,Int) -> Unit,
        responseListener: (JSONObject) -> Unit,
        errorListener: (IOException) -> Unit
    ) {
        val itemId = currPath.file.id
        val url = "$MS_GRAPH_ROOT_ENDPOINT$MS_ONEDRIVE_DRIVE$MS_ONEDRIVE_ITEM$itemId:/${Uri.encode(file.name)}:/content"

        if (accessToken.isEmpty()) {
            LogUtils.w("uploadFileByGraphAPI", "Access token is incorrect")
            return
        }

        LogUtils.d("uploadFileByGraphAPI", "Starting OkHttp PUT request to upload file")

        // OkHttp applies the write timeout to each individual write, so a large upload may run
        // longer than 30 s in total as long as each chunk finishes in time.
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
        // The MIME type is looked up from the extension; an unknown extension or a file with none
        // falls back to "application/octet-stream".
        var mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)
        if (mimeType == null){
            mimeType = "application/octet-stream"
        }

        // The body streams from disk instead of loading the file into memory, and contentLength
        // lets OkHttp send a fixed Content-Length header.
        val requestBody = object : RequestBody() {
            override fun contentType() = mimeType.toMediaTypeOrNull()

            override fun contentLength() = file.length()



            // Copies the file to the socket in 8 KB chunks while tracking how many bytes have been
            // sent, for progress reporting.
            override fun writeTo(sink: BufferedSink) {
                val inputStream = file.inputStream()
                val buffer = ByteArray(8192)
                var bytesRead: Int
                var totalBytesRead = 0L
                var lastProgress = 0
                var lastProgressTime = System.currentTimeMillis()

                inputStream.use {
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        // Stop the upload when the user has cancelled it
                        if (oFile.status == OneDriveFileStatus.DeleteCompleted){
                            oFile.errMsg = LangKit.getString("user_cancel_tip")
                            oFile.status = OneDriveFileStatus.UploadFailed
                            inputStream.close()
                            return
                        }
                        sink.write(buffer, 0, bytesRead)
                        totalBytesRead += bytesRead

                        val currentTime = System.currentTimeMillis()
                        // Integer percent of bytes sent, e.g. 3,000,000 of 10,000,000 gives 30. An
                        // empty file never enters the loop, so the division by zero length cannot
                        // happen.
                        val currentProgress = (totalBytesRead * 100 / file.length()).toInt()

                        // Throttles callbacks to when at least one more percentage point has
                        // passed and over 1000 ms have elapsed since the last report; a chunk that
                        // reaches 100% within that second goes unreported.
                        if (currentProgress - lastProgress >= 1  && (currentTime - lastProgressTime) > 1000){
                            // The progress callback runs on OkHttp's writing thread, with the byte
                            // count and percent.
                            progressListener.invoke(totalBytesRead,(totalBytesRead * 100 / file.length()).toInt());
                            lastProgress = currentProgress
                            lastProgressTime = currentTime
                        }
                    }
                }
            }
        }

        // Content-Type is also set as an explicit header, using the same value the body reports.
        val request = Request.Builder()
            .url(url)
            .put(requestBody)
            .addHeader("Authorization", "Bearer $accessToken")
            .addHeader("Content-Type", mimeType)
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtils.d("uploadFileByGraphAPI", "Request failed: $e")
                errorListener.invoke(e)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (!response.isSuccessful) {
                        LogUtils.e("Failed to upload: ${response.message}", response)
                        errorListener.invoke(IOException("Unexpected code $response"))
                        return
                    }

                    // A successful upload's JSON reply is parsed and passed to responseListener; a
                    // parse failure or a missing body goes to errorListener instead.
                    response.body?.string()?.let {
                        try {
                            val jsonObject = JSONObject(it)
                            responseListener.invoke(jsonObject)
                        } catch (e: Exception) {
                            LogUtils.d("uploadFileByGraphAPI", "Failed to parse JSON: $e")
                            errorListener.invoke(IOException("Failed to parse JSON", e))
                        }
                    } ?: run {
                        errorListener.invoke(IOException("Response body is null"))
                    }
                }
            }
        })
    }

    /**
     * Fills a circle with a BitmapShader over the source, so only pixels inside the circle are
     * drawn and the rest of the ARGB_8888 output stays transparent. The shader is anchored at the
     * origin, so the source should already be diameter by diameter in size; CLAMP repeats edge
     * pixels if it is smaller.
     */
    private fun getCircularBitmap(bitmap: Bitmap, diameter: Int): Bitmap {
        val output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        val paint = Paint().apply {
            shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            isAntiAlias = true
        }

        // For a diameter of 60 the circle is centred at (30, 30) with radius 30, touching all four
        // edges.
        val radius = diameter / 2f
        canvas.drawCircle(radius, radius, radius, paint)

        return output
    }
    /**
     * PNG is lossless, so the quality argument of 100 has no effect on the output. Base64.DEFAULT
     * wraps lines with newlines, which consumers of the string must tolerate.
     */
    private fun convertBitmapToBase64(bitmap: Bitmap): String {
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
        val byteArray = byteArrayOutputStream.toByteArray()
        return Base64.encodeToString(byteArray, Base64.DEFAULT)
    }



}
