/*
 * Receives a loaded file list, stops the swipe-refresh spinner, attaches the helper's file adapter
 * to the list view and fills it with the files.
 */
package com.dorrivan.ufile.picker

import com.dorrivan.ufile.databinding.TabResourceBinding
import com.dorrivan.ufile.utils.OssFile

class ResourceFileListCallback(private val bind: TabResourceBinding,private val helper: ResourceHelper) : (List<OssFile>) -> Unit {
    override fun invoke(list: List<OssFile>) {
        bind.swipeLayout.isRefreshing = false
        bind.listFile.adapter = helper.fileAdapter
        helper.fileAdapter.setData(list)
    }

}
