/*
 * Suspend step that marks data as downloaded, records path as its local path, and dismisses
 * Manager's shared progress dialog if one is set.
 */
package com.dorrivan.ufile.tab

import com.dorrivan.ufile.Manager
import com.dorrivan.ufile.oss.OssCloud
import com.dorrivan.ufile.utils.OssFile
import kotlinx.coroutines.CoroutineScope

class FileDownloadFinisher(private val data: OssFile, private val path: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        data.file_status = OssCloud.FileStatus.Downloaded
        data.localpath = path
        Manager.progressDialog?.dismiss()
    }
}
