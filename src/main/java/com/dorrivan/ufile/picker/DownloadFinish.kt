/*
 * Marks an OssFile as downloaded at the given local path and dismisses the shared progress dialog,
 * if one is set.
 */
package com.dorrivan.ufile.picker

import com.dorrivan.ufile.Manager
import com.dorrivan.ufile.oss.OssCloud
import com.dorrivan.ufile.utils.OssFile

fun finishDownload(data: OssFile, path: String) {
    data.file_status = OssCloud.FileStatus.Downloaded
    data.localpath = path
    Manager.progressDialog?.dismiss()
}
