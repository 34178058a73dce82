/*
 * Saves a successful upload response as JSON in the AI library folder. It creates the folder if
 * needed and sets the library and ufile paths to 755 through the helper's shell call. It then
 * writes Gson's serialization of the response to <id>.json and sets that file to 644. The target's
 * canonical path must stay inside the folder, so an id that contains separators or ".." is
 * rejected before anything is written.
 */
package com.dorrivan.ufile.tab

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.dorrivan.ufile.dialog.RoundProgressDialog
import com.dorrivan.ufile.oss.FileResponse
import kotlinx.coroutines.flow.FlowCollector
import java.io.File

internal class JsonUploadResultCollector(
    private val helper: LocalHelper,
    private val dialog: RoundProgressDialog
) : FlowCollector<FileResponse> {

    override suspend fun emit(response: FileResponse) {
        ToastUtils.showShort("Upload Success")
        val fileContent = Gson().toJson(response)
        val folder = File(helper.getAiLibrayPath)
        if (!folder.exists()) {
            try {
                val mkdirs = folder.mkdirs()
                // The permissions are set only when mkdirs reports success.
                if (mkdirs) {
                    helper.setFilePermissionsViaShell(helper.getAiLibrayPath, "755")
                    helper.setFilePermissionsViaShell(
                        helper.getUfilePath,
                        "755"
                    )
                    LogUtils.w("创建好了")
                }
            } catch (e: Exception) {
                LogUtils.w("error", e.message)
            }
        } else {
            helper.setFilePermissionsViaShell(helper.getAiLibrayPath, "755")
            helper.setFilePermissionsViaShell(helper.getUfilePath, "755")
        }
        // Store the upload result as <id>.json in the AI library folder
        val file1 = File(helper.getAiLibrayPath, "${response.id}.json")
        if (!isInsideFolder(folder, file1)) {
            LogUtils.w("error", "invalid file id: ${response.id}")
            dialog.dismiss()
            return
        }
        file1.writeText(fileContent)
        dialog.dismiss()
        helper.setFilePermissionsViaShell(file1.absolutePath, "644")
    }

    private fun isInsideFolder(base: File, target: File): Boolean {
        // The trailing separator stops a sibling from passing the prefix check. For example, base
        // /a/lib gives "/a/lib/", so "/a/lib2/x.json" fails.
        val basePath = base.canonicalPath.trimEnd(File.separatorChar) + File.separator
        return target.canonicalPath.startsWith(basePath)
    }
}
