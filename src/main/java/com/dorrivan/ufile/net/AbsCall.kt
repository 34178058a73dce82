/*
 * Maps a Retrofit reply that carries a BaseResponse to subclass callbacks. Code 1 calls
 * onSuccess(data) when data is present and the no-argument onSuccess otherwise. Any other code
 * goes to onFail with the server message, or an empty string when it is null. Transport errors,
 * non-2xx statuses, a missing body and thrown exceptions all become onFail with code -1000.
 */
package com.dorrivan.ufile.net

import com.dorrivan.ufile.net.model.BaseResponse
import org.json.JSONException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class AbsCall<T : Any?> : Callback<BaseResponse<T>> {

    /**
     * 成功
     *
     * @param data 数据
     */
    @Throws(JSONException::class)
    abstract fun onSuccess(data: T)

    /**
     * 失败
     */
    abstract fun onFail(code: Int, msg: String)


    open fun onSuccess() = Unit

    open fun onFinish() = Unit

    /**
     * This path calls only onFail, and onFinish is not run.
     */
    override fun onFailure(call: Call<BaseResponse<T>>, t: Throwable) {
        t.printStackTrace()
        onFail(-1000, "网络连接异常")
    }

    override fun onResponse(call: Call<BaseResponse<T>>, response: Response<BaseResponse<T>>) {
        try {
            if (response.isSuccessful && response.body() != null) {
                if (response.body() != null) {
                    val body = response.body()
                    val code = body!!.code
                    val msg = body.msg ?: ""

                    if (code == 1 && response.body()?.data == null) {
                        onSuccess()
                        return
                    }

                    if (code == 1 && response.body()?.data != null) {
                        onSuccess(response.body()?.data!!)
                        return
                    }

                    if (body.code != 1) {
                        onFail(code, msg)
                    }
                }

            } else {
                onFail(-1000, "网络连接异常")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            onFail(-1000, "网络连接异常")
        } finally {
            onFinish()
        }
    }
}
