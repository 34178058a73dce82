/*
 * Callback for a loaded file list: it stops the refresh spinner, switches the shared list view to
 * the helper's file adapter and fills it.
 */
package com.dorrivan.ufile.tab

import com.dorrivan.ufile.databinding.TabResourceBinding
import com.dorrivan.ufile.utils.OssFile

class FileListHandler(private val bind: TabResourceBinding, private val helper: ResourceHelper) :
    Function1<List<OssFile>, Unit> {

    override fun invoke(fileList: List<OssFile>) {
        bind.swipeLayout.isRefreshing = false
        bind.listFile.adapter = helper.fileAdapter
        helper.fileAdapter.setData(fileList)
    }

}
