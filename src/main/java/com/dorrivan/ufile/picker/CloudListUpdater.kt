/*
 * Stops the pull-to-refresh spinner, then hands the loaded list to CloudHelper's adapter; a null
 * list throws after the spinner has stopped.
 */
package com.dorrivan.ufile.picker

import com.dorrivan.ufile.databinding.TabCloudBinding
import com.dorrivan.ufile.oss.OssCloud

internal class CloudListUpdater(
    private val bind: TabCloudBinding,
    private val helper: CloudHelper
) : Function1<List<OssCloud>?, Unit> {
    override fun invoke(t: List<OssCloud>?) {
        bind.swipeLayout.isRefreshing = false
        helper.adapter.setData(t!!)
    }
}
