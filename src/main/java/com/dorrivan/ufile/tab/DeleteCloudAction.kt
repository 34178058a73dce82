/*
 * Deletes one cloud file by its path when invoked, then reloads the folder shown in the helper.
 * The request is started from a coroutine on the IO dispatcher and finishes through AbsCall
 * callbacks. Both success overloads act the same: they show a success toast and refresh
 * helper.currPath.
 */
package com.dorrivan.ufile.tab

import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.net.AbsCall
import com.dorrivan.ufile.net.ApiRetrofit
import com.dorrivan.ufile.oss.OssCloud
import com.dorrivan.ufile.toastByLangKit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class DeleteCloudAction(private val data: OssCloud, private val helper: CloudHelper) :
    () -> Unit {
    override fun invoke() {
        val path = data.path
        LogUtils.w(path)
        // The request runs in the helper's lifecycleScope, so it is tied to that lifecycle rather
        // than outliving it as a free coroutine.
        helper.lifecycleScope.launch(Dispatchers.IO) {
            ApiRetrofit.appApi.deletecloudFile(path = path)
                .enqueue(object : AbsCall<List<Any>>() {
                    override fun onSuccess() {
                        LogUtils.w("没有data返回")
                        toastByLangKit("cloud_delete_success")
                        helper.flushList(helper.currPath)
                    }

                    // This overload covers a success that carries a list body; its effect matches
                    // the no-argument one.
                    override fun onSuccess(data: List<Any>) {
                        LogUtils.w("删除成功")
                        toastByLangKit("cloud_delete_success")
                        helper.flushList(helper.currPath)
                    }

                    override fun onFail(code: Int, msg: String) {
                        LogUtils.w("失败", msg, code)
                        // The list is reloaded even after a failure, so the view matches the
                        // server either way.
                        helper.flushList(helper.currPath)
                        // A code of -1000 shows the network-error message; any other code shows
                        // the delete-failed message.
                        if (code == -1000) {
                            toastByLangKit("share_net_err")
                        } else {
                            toastByLangKit("cloud_delete_failed")
                            LogUtils.e("删除失败")
                        }
                    }
                })
        }
    }
}
