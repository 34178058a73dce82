/*
 * Share callback: on success it opens quick share with the code if the helper has an activity. On
 * failure it reruns the search using the search box text.
 */
package com.dorrivan.ufile.tab

import com.dorrivan.ufile.databinding.TabLocalBinding
import com.dorrivan.ufile.net.AbsCall
import com.dorrivan.ufile.oss.OssShare

class ShareCallback(
    private val helper: LocalHelper,
    private val code: String,
    private val bind: TabLocalBinding
) : AbsCall<OssShare>() {
    override fun onSuccess(data: OssShare) {
        helper.act?.autoOpenQuickShare(code)
    }

    override fun onFail(code: Int, msg: String) {
        helper.doSearch(bind.searchBox.getText().toString())
    }
}
