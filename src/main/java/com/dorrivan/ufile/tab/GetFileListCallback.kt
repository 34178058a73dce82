/*
 * Handles the result of a cloud folder listing. For each entry it restores the Downloaded state
 * from the saved SPUtils mapping, then publishes the list to ossCloudList and the adapter. For a
 * root listing it also sets the path bar's root entry.
 */
package com.dorrivan.ufile.tab

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.SPUtils
import com.dorrivan.ufile.net.AbsCall
import com.dorrivan.ufile.oss.OssCloud
import com.dorrivan.ufile.toastByLangKit

internal class GetFileListCallback(private val helper: CloudHelper, private val path:String,private val sourcePath:String) :
    AbsCall<List<OssCloud>>() {
    override fun onSuccess(data: List<OssCloud>) {
        // Mark entries whose previously downloaded local copy still exists
        for (i in data) {
            val spUtils = SPUtils.getInstance()
            val str = spUtils.getString(i.path)
            // An entry counts as downloaded only while its saved local file still exists.
            // Otherwise it keeps the status it arrived with.
            if(FileUtils.isFileExists(str)) {
                i.file_status = OssCloud.FileStatus.Downloaded
                i.localpath = str
            }
        }
        // The list goes to the LiveData with postValue, while the adapter is updated directly.
        helper.ossCloudList.postValue(data)
        helper.adapter.setData(data)
        helper.adapter.findInsert()
        // An empty path means this is the root listing. The root breadcrumb is then built from
        // sourcePath.
        if (path.isEmpty()) {
            helper.pathadapter.setRootData(OssCloud("root", sourcePath, sourcePath, "", "", ""))
        }
    }

    override fun onFail(code: Int, msg: String) {
        // On failure an empty list is posted, so observers clear the previous listing.
        helper.ossCloudList.postValue(listOf())
        if (code == -1000) {
            toastByLangKit("share_net_err")
        } else {
            toastByLangKit("cloud_query_list_failed")
        }

    }
}
