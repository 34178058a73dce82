/*
 * Handles the cloud listing reply for CloudHelper. On success it marks entries whose cached local
 * copy exists, publishes the list to the helper's LiveData and adapter, and sets the path bar root
 * for a top-level query. On failure it posts an empty list and shows a toast.
 */
package com.dorrivan.ufile.picker

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.dorrivan.ufile.net.AbsCall
import com.dorrivan.ufile.oss.OssCloud
import com.dorrivan.ufile.toastByLangKit

class FileListCallback(private val helper: CloudHelper, private val path: String, private val sourcepath: String) : AbsCall<List<OssCloud>>() {


    override fun onSuccess(data: List<OssCloud>) {
        LogUtils.w("查询成功",data)




        // Mark entries whose cached local copy still exists as downloaded
        for (datum in data) {
            // The key is the cloud path stored by DownloadCallback. An absent entry or a deleted
            // file fails the existence check and leaves the entry's status as received.
            val path = SPUtils.getInstance().getString(datum.path)
            val b = FileUtils.isFileExists(path)
            if (b){
                datum.file_status = OssCloud.FileStatus.Downloaded
                datum.localpath = path!!

            }
        }



        helper.ossCloudList.postValue(data)
        helper.adapter.setData(data)
        helper.adapter.findInsert()

        // An empty path marks a root query, so the path bar gets a root entry built from
        // sourcepath.
        if(this.path.isEmpty()){
            helper.pathadapter.setRootData(OssCloud("root",sourcepath,sourcepath,"","",""))
        }

    }

    override fun onFail(code: Int, msg: String) {
        helper.ossCloudList.postValue(listOf())

        if(code==-1000){
            "share_net_err".toastByLangKit()
            return
        }

        "cloud_query_list_failed".toastByLangKit()



    }


}
