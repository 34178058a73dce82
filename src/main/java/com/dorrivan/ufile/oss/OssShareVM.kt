/*
 * Holds the share list and the last quick-code lookup as LiveData, filled from asynchronous API
 * callbacks through postValue. flushShareList replaces the list with the server result, or with an
 * empty list on failure. doDelShare removes the share locally before sending the delete request.
 * queryShare looks a share up by quick code.
 */
package com.dorrivan.ufile.oss

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.net.AbsCall
import com.dorrivan.ufile.net.ApiRetrofit

class OssShareVM : ViewModel() {
    /**
     * Seeded with an empty list, so value is set before the first fetch returns.
     */
    val ossShareList = MutableLiveData<List<OssShare>>().default_(listOf())
    val queryShare = MutableLiveData<OssShare>()

    fun flushShareList() {
        ApiRetrofit.appApi.queryShareList().enqueue(object : AbsCall<List<OssShare>>() {
            override fun onSuccess(data: List<OssShare>) {
                ossShareList.postValue(data)
            }

            override fun onFail(code: Int, msg: String) {
                ossShareList.postValue(listOf())
                // Only code -1000 shows the network toast; any other failure just empties the
                // list.
                if (code == -1000) {
                    ToastUtils.showShort(LangKit.getString("share_net_err"))
                }
            }
        })
    }

    fun doDelShare(data: OssShare) {
        // Copies the list, removes the first element equal to data and posts the rest; the delete
        // callbacks are empty, so a failed delete is not reflected until flushShareList runs
        // again.
        ossShareList.postValue((ossShareList.value?.toMutableList()?.also { it.remove(data) }) ?: mutableListOf())
        ApiRetrofit.appApi.deleteShare(data.share_id).enqueue(object : AbsCall<Any>() {
            override fun onSuccess(data: Any) {
            }

            override fun onFail(code: Int, msg: String) {
            }
        })
    }

    fun queryShare(code: String) {
        KeyboardUtils.hideSoftInput(ActivityUtils.getTopActivity())
        ApiRetrofit.appApi.queryShareByQuickCode(code).enqueue(object : AbsCall<OssShare>() {
            override fun onSuccess(data: OssShare) {
                queryShare.postValue(data)
            }

            override fun onFail(code: Int, msg: String) {
                // Code -1 means a wrong quick code; every other code shows the network message. On
                // failure queryShare keeps its previous value.
                if (code == -1) {
                    ToastUtils.showShort(LangKit.getString("share_code_error_tip"))
                } else {
                    ToastUtils.showShort(LangKit.getString("share_net_err"))
                }
            }
        })
    }
}

/**
 * Sets value synchronously with setValue, which LiveData allows only on the main thread, and
 * returns the same instance so it can be chained.
 */
fun <T> MutableLiveData<T>.default_(initialValue: T): MutableLiveData<T> {
    value = initialValue
    return this
}
