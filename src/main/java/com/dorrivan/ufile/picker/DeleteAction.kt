/*
 * Deletes one cloud file when invoked as a no-argument function. It launches from the helper's
 * lifecycle scope on the IO dispatcher and enqueues the delete request. Every outcome reloads the
 * helper's current folder, so the list matches the server whether the delete worked or not.
 */
package com.dorrivan.ufile.picker

import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.net.AbsCall
import com.dorrivan.ufile.net.ApiRetrofit
import com.dorrivan.ufile.oss.OssCloud
import com.dorrivan.ufile.toastByLangKit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DeleteAction(private val data: OssCloud,private val helper: CloudHelper) : ()->Unit {
    override fun invoke() {
        val path = data.path
        LogUtils.w(path)
        helper.lifecycleScope.launch(Dispatchers.IO) {
            ApiRetrofit.appApi.deletecloudFile(path = path).enqueue(object : AbsCall<List<Any>>() {
                override fun onSuccess() {
                    LogUtils.w("没有data返回")
                    "cloud_delete_success".toastByLangKit()
                    helper.flushList(helper.currPath)

                }

                // Both success overloads behave the same: they show the success toast and refresh
                // the current folder.
                override fun onSuccess(data: List<Any>) {
                    LogUtils.w("删除成功")
                    "cloud_delete_success".toastByLangKit()
                    helper.flushList(helper.currPath)
                }

                override fun onFail(code: Int, msg: String) {
                    LogUtils.w("失败",msg,code)
                    // The refresh runs before the toast choice, so it still happens on the early
                    // return for code -1000.
                    helper.flushList(helper.currPath)

                    if (code==-1000){
                        "share_net_err".toastByLangKit()
                        return
                    }

                    "cloud_delete_failed".toastByLangKit()
                    LogUtils.e("删除失败")

                }

            })
        }
    }
}
