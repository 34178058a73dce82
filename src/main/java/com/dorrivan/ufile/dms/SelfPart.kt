/*
 * Handles two remote actions: "login" posts the quick code and web address to ActionPanel, and
 * "push_file" downloads each listed URL into the Quick Share folder on external storage. Both run
 * inside check, whose block reads the parameters, and they reply through callback for the same
 * reqId. For push_file, the success reply goes out before any download starts. A later failure
 * therefore sends a second reply, false, once for each URL that fails. Finished downloads are
 * announced by toast and passed to ShareImportManager with their local path and source URL.
 */
package com.dorrivan.ufile.dms

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.dorrivan.ufile.ShareImportManager
import com.dorrivan.ufile.toastByLangKit
import java.io.File

class SelfPart : AbsPart() {
    override fun handler(action: String, param: String, reqId: String) {
        if(action == "login"){
            LogUtils.w("修复问题",action)
            check(param, reqId){
                // A missing quick_code falls back to "0000 0000", so the panel always gets a code
                // to show.
                val code = it.optString("quick_code", "0000 0000")
                val webUrl = it.optString("web_url") ?: ""
                LogUtils.a("login",code, webUrl)

                ActionPanel.url.postValue(webUrl)
                ActionPanel.code.postValue("$code")
            }
        }else if(action == "push_file"){
            check(param, reqId){
                // A missing or non-array value sends no reply at all.
                val arry = it.optJSONArray("value")
                if (arry != null) {
                    callback(reqId, true)
                    repeat(arry.length()){
                        val url = arry.optString(it)
                        // The file name is the last part of the URL. A URL whose name would
                        // resolve outside the share folder is logged and skipped, with no reply
                        // for it.
                        if (!isInsideShareDir(FileUtils.getFileName(url))) {
                            LogUtils.a("push_file--invalid-name", url)
                            return@repeat
                        }
                        val path = (PathUtils.getExternalStoragePath() + File.separator + "Quick Share"  + File.separator + FileUtils.getFileName(url))
                        LogUtils.a(action,url,FileUtils.getFileExtension(url),
                            FileUtils.getFileName(url),path)
                        // Any existing file with the same name is removed first, so the file at
                        // path afterwards comes from this download.
                        FileUtils.delete(path)
                        AndroidNetworking
                            .download(url, PathUtils.getExternalStoragePath() + File.separator + "Quick Share",FileUtils.getFileName(url))
                            .setTag(url)
                            .setPriority(Priority.MEDIUM)
                            .build()
                            .startDownload(object : DownloadListener {
                                override fun onDownloadComplete() {
                                    LogUtils.a("push_file--download-ok",path,FileUtils.getFileName(url))
                                    toastByLangKit("received_file", path)
                                    LogUtils.w("修复问题","是这里", path,url)
                                    ShareImportManager.add(path,url)
                                }

                                override fun onError(anError: ANError?) {
                                    LogUtils.a("push_file--download-fail",anError?.localizedMessage,FileUtils.getFileName(url))
                                    anError?.printStackTrace()
                                    callback(reqId, false)
                                }
                            })
                    }
                }
            }
        }
    }

    /**
     * Accepts a name only if, resolved against the canonical share folder, it sits directly inside
     * that folder. For example, "a.pdf" passes, "../a.pdf" resolves to the storage root and
     * "sub/a.pdf" to a subfolder, so both fail. Null or empty names fail at once.
     */
    private fun isInsideShareDir(name: String?): Boolean {
        if (name.isNullOrEmpty()) return false
        val dir = File(PathUtils.getExternalStoragePath() + File.separator + "Quick Share").canonicalFile
        return File(dir, name).canonicalFile.parentFile == dir
    }
}
