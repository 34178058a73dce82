/*
 * Callback for a loaded list of cloud entries: stops the pull-to-refresh spinner, then hands the
 * list to the helper's adapter.
 */
package com.dorrivan.ufile.tab

import com.dorrivan.ufile.databinding.TabCloudBinding
import com.dorrivan.ufile.oss.OssCloud

class CloudListHandler(private val bind: TabCloudBinding, private val helper: CloudHelper) :
    (List<OssCloud>?) -> Unit {
    override fun invoke(p1: List<OssCloud>?) {
        bind.swipeLayout.isRefreshing = false
        helper.adapter.apply {
            // A null list throws NullPointerException here.
            setData(p1!!)
        }
    }
}
