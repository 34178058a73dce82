/*
 * Callback for a finished Drive listing. It always stops the pull-to-refresh spinner. While logged
 * in, it fills the helper's path list and adapter with the items; otherwise it clears both, so a
 * signed-out tab shows nothing.
 */
package com.dorrivan.ufile.picker

import com.dorrivan.ufile.databinding.TabGdriveBinding
import com.dorrivan.ufile.utils.CloudManager
import com.dorrivan.ufile.utils.GDriveFile

class GDriveListLoaded(
    private val bind: TabGdriveBinding,
    private val helper: GDriveHelper,
) : (List<GDriveFile>) -> Unit {
    override fun invoke(value: List<GDriveFile>) {

        bind.swipeLayout.isRefreshing = false
        if(CloudManager.gDriveIsLogin.isNotEmpty()){
            helper.setPathList(value)
            helper.adapter.setData(value)
        }else{
            helper.setPathList(emptyList())
            helper.adapter.setData(emptyList())
        }

    }
}
