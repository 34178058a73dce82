/*
 * Completion handler for a folder listing. It stops the refresh spinner, and only while a drive
 * login is recorded does it feed the files to the helper's path list and adapter. Otherwise it
 * clears both, and a null list while logged in throws at the assertion.
 */
package com.dorrivan.ufile.tab

import com.dorrivan.ufile.databinding.TabGdriveBinding
import com.dorrivan.ufile.utils.CloudManager
import com.dorrivan.ufile.utils.GDriveFile

class InitListCallback(
    private val bind: TabGdriveBinding,
    private val helper: GDriveHelper
) : (List<GDriveFile>?) -> Unit {

    override fun invoke(files: List<GDriveFile>?) {
        bind.swipeLayout.isRefreshing = false
        if(CloudManager.gDriveIsLogin.isNotEmpty()) {
            helper.setPathList(files!!)
            helper.adapter.setData(files)
        } else {
            helper.setPathList(emptyList())
            helper.adapter.setData(emptyList())
        }
    }
}
