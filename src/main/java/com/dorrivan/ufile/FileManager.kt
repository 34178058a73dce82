/*
 * Runs copy, move and delete jobs over a list of files on an IO coroutine and reports their
 * progress in a progress dialog. Each job calls restTask on the shared fileTaskInfo, shows the
 * dialog, has IOUtil size up the source and then works through it item by item, checking for
 * cancellation before each one. IOUtil reports back through fileTaskListener, which updates the
 * dialog, asks about overwrites and refreshes the UI through Manager's callbacks. The dialog's
 * cancel button sets isCancel on the same fileTaskInfo. Rename and folder creation run directly on
 * the calling thread.
 */
package com.dorrivan.ufile

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.dialog.ConfirmDialog
import com.dorrivan.ufile.dialog.ProgressBarDialog
import com.dorrivan.ufile.utils.FileTaskInfo
import com.dorrivan.ufile.utils.FileTaskListener
import com.dorrivan.ufile.utils.IOUtil
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FileManager {

    /**
     * State shared by every job. It is reset at the start of each job and holds the listener and
     * the cancel flag.
     */
    internal val fileTaskInfo = FileTaskInfo()

    /**
     * Although this is lazy, the init block reads it, so the dialog is built during construction,
     * using whichever activity is on top at that moment.
     */
    private val progressBarDialog: ProgressBarDialog by lazy {
        ProgressBarDialog(ActivityUtils.getTopActivity())
    }

    /**
     * Time of the last UI refresh triggered by progress updates, used to throttle those refreshes.
     */
    private var lastTime = System.currentTimeMillis()

    private val fileTaskListener = object : FileTaskListener {
        override fun onCalcLengthFinish(totalLength: Long) {
            // For delete jobs the totals are shown as plain numbers; for other jobs they are
            // converted to readable byte sizes.
            if (fileTaskInfo.isDelete) {
                LogUtils.i("接口打印,计算总大小结束：${totalLength}")
            } else {
                LogUtils.i("接口打印,计算总大小结束：${ConvertUtils.byte2FitMemorySize(totalLength)}")
            }
            // The tab refresh runs on the main looper after a 500 ms delay.
            Handler(Looper.getMainLooper()).postDelayed({
                Manager.flushTabs?.invoke()
            }, 500)
        }

        override fun onDynamicCalcLengthUpdate(totalLength: Long) {
            if (fileTaskInfo.isDelete) {
                progressBarDialog.updateTotal(totalLength.toString())
            } else {
                progressBarDialog.updateTotal(ConvertUtils.byte2FitMemorySize(totalLength, 2))
            }
        }

        override fun onSingleError(fileName: String, error: String) {
            // The toast is posted to the main looper so it shows on the main thread, whatever
            // thread reports the error.
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(ActivityUtils.getTopActivity(), "$fileName : $error", Toast.LENGTH_SHORT)
                    .show()
            }
            LogUtils.e("接口打印,单任务出错", "$fileName : $error")
        }

        override fun onSingleFilePathUpdate(filePath: String) {
            val name = File(filePath).name
            progressBarDialog.setProgressFile(name)
        }

        override fun onSingleUpdate(curr: Long, singleLength: Long) {
        }

        override fun onTotalUpdate(curr: Long, totalLength: Long) {
            // The percent is computed in float, so 250 of 1000 gives 25.0 and then 25. If
            // totalLength is 0, the result is NaN or Infinity; toInt turns NaN into 0 and Infinity
            // into Int.MAX_VALUE.
            val percent = ((curr.toFloat() / totalLength.toFloat()) * 100)
            LogUtils.i("接口打印,总的进度更新了：curr=$curr \t$percent%")

            val percentInt = percent.toInt()
            if (fileTaskInfo.isDelete) {
                progressBarDialog.setProgress(percentInt, "$curr/$totalLength")
            } else {
                progressBarDialog.setProgress(
                    percentInt, "${ConvertUtils.byte2FitMemorySize(curr, 2)}/${
                        ConvertUtils.byte2FitMemorySize(totalLength, 2)
                    }"
                )
            }
            //降低刷新频率
            if (System.currentTimeMillis() - lastTime > 500) {
                lastTime = System.currentTimeMillis()
                Handler(Looper.getMainLooper()).postDelayed({
                    Manager.flushTabs?.invoke()
                }, 500)
            }
        }

        override fun onAskUserForOverwrite(
            file: File, needOverwrite: AtomicBoolean, isDone: AtomicBoolean
        ) {
            // The dialog is built on the main dispatcher. The answer comes back only through the
            // two flags.
            CoroutineScope(Dispatchers.Main).launch {
                ConfirmDialog(ActivityUtils.getTopActivity()).apply {
                    // Confirming sets both isDone and needOverwrite. Dismissing sets only isDone,
                    // so needOverwrite stays as the caller left it.
                    fConfirm = {
                        isDone.set(true)
                        needOverwrite.set(true)
                    }
                    setDismissTask {
                        isDone.set(true)
                    }
                }.cShow(
                    LangKit.getString("cshow_title_tip"),
                    "overwrite? ${file.path}",
                    LangKit.getString("confirm"),
                    LangKit.getString("cancel")
                )
            }
        }

        // Closes the dialog, leaves edit mode, refreshes the tabs and menu, and shows a completion
        // toast.
        override fun onTotalFinish() {
            progressBarDialog.dismiss()
            Manager.isEditMode = false
            Manager.flushTabs?.invoke()
            Manager.flushMenu?.invoke()
            toastByLangKit("option_completed")
            LogUtils.i("接口打印,总任务完成了")
            LogUtils.w("进度条已关闭！")
        }

        override fun onCancel() {
            // Only the toast is moved to the main dispatcher. The edit-mode change and the
            // refreshes run on the thread that called onCancel.
            CoroutineScope(Dispatchers.Main).launch {
                toastByLangKit("user_cancel_tip")
            }
            Manager.isEditMode = false
            Manager.flushTabs?.invoke()
            Manager.flushMenu?.invoke()
            LogUtils.i("接口打印,用户取消操作1")
        }
    }

    private fun onCancel() {
        // This only raises the flag. The job loops check it between items, so the item currently
        // being processed is not interrupted here.
        fileTaskInfo.isCancel = true
        LogUtils.a("用户取消操作0")
    }

    init {
        // The dialog's cancel button and the listener must be wired before any job starts, because
        // every job relies on both.
        progressBarDialog.fCancel = ::onCancel
        fileTaskInfo.fileTaskListener = fileTaskListener
    }

    /**
     * 复制文件或文件夹到目标目录
     * @param source 源文件或文件夹
     * @param destdir 目标目录
     */
    fun copy(source: CopyOnWriteArrayList<File>, destdir: String) {
        // Resets the shared task state so flags and counts from an earlier job do not carry over.
        fileTaskInfo.restTask()

        progressBarDialog.cShow(LangKit.getString("copy_to_curr"))

        CoroutineScope(Dispatchers.IO).launch {
            //统计大小
            IOUtil.dynamicCalcLength(source, fileTaskInfo, false)
            //复制与黏贴 集合
            source.forEachIndexed { index, file ->
                if (fileTaskInfo.hasCancel) {
                    // Because this returns from launch rather than from the lambda, cancelling
                    // ends the whole coroutine and onTotalFinish is not called.
                    return@launch
                }

                // The target is named destdir plus a separator plus the source's file name, so
                // each item keeps its name in the target directory.
                val newfile = File(destdir + File.separator + file.name)
                LogUtils.a(
                    "序号 $index",
                    "${file.absolutePath} copy ${newfile.absolutePath}是否文件夹？${file.isDirectory}"
                )

                //干掉极端情况
                if (destdir == file.path || destdir.startsWith(file.path + File.separator)) {
                    LogUtils.w(
                        "目标文件夹是源文件夹的子文件夹！",
                        "destdir: $destdir",
                        "file.path: ${file.path}"
                    )
                    return@forEachIndexed
                }
                IOUtil.copy(file, newfile, fileTaskInfo)
            }

            // A cancel raised during the last item is caught here, so onTotalFinish is not
            // reported.
            if (fileTaskInfo.isCancel) {
                return@launch
            }

            fileTaskInfo.fileTaskListener?.onTotalFinish()
        }
    }

    /**
     * 移动文件或文件夹到目标目录
     * @param source 源文件或文件夹
     * @param destdir 目标目录
     */
    fun move(source: CopyOnWriteArrayList<File>, destdir: String) {
        fileTaskInfo.restTask()

        progressBarDialog.cShow(LangKit.getString("move_to_curr"))

        CoroutineScope(Dispatchers.IO).launch {
            //统计大小
            IOUtil.dynamicCalcLength(source, fileTaskInfo, false)
            //剪切与黏贴 集合
            source.forEachIndexed { index, file ->
                if (fileTaskInfo.hasCancel) {
                    return@launch
                }
                val newfile = File(destdir + File.separator + file.name)
                LogUtils.a(
                    "序号 $index",
                    "${file.absolutePath} move ${newfile.absolutePath}源是否文件夹？${file.isDirectory}"
                )

                //干掉极端情况
                if (destdir == file.path || destdir.startsWith(file.path + File.separator)) {
                    LogUtils.w(
                        "目标文件夹是源文件夹的子文件夹！",
                        "destdir: $destdir",
                        "file.path: ${file.path}"
                    )
                    return@forEachIndexed
                }
                // Same flow as copy, except that each item goes through IOUtil.move.
                IOUtil.move(file, newfile, fileTaskInfo)
            }

            if (fileTaskInfo.isCancel) {
                return@launch
            }

            fileTaskInfo.fileTaskListener?.onTotalFinish()
        }
    }

    /**
     * 删除文件（夹）
     * @param source 源文件（夹）
     */
    fun delete(source: CopyOnWriteArrayList<File>) {
        fileTaskInfo.restTask()

        progressBarDialog.cShow(LangKit.getString("delete_curr"))
        // The list is cleared before the coroutine starts, so it only holds entries from this
        // delete job.
        Manager.deletedList.clear()

        CoroutineScope(Dispatchers.IO).launch {
            LogUtils.a("进入协程统计")
            //统计大小
            IOUtil.dynamicCalcLength(source, fileTaskInfo, true)
            LogUtils.a("统计完毕")

            source.forEachIndexed { index, file ->
                if (fileTaskInfo.hasCancel) {
                    LogUtils.a("用户取消操作2")
                    return@launch
                }
                IOUtil.delete(file, fileTaskInfo)
            }
            LogUtils.a("通知")
            if (fileTaskInfo.isCancel) {
                return@launch
            }
            fileTaskInfo.fileTaskListener?.onTotalFinish()
        }
    }

    /**
     * Returns false for an empty name without touching the file system.
     */
    fun rename(file: File, newName: String): Boolean {
        if (newName.isEmpty()) {
            return false
        }
        val rename = FileUtils.rename(file, newName)
        if (rename) {
            // On success, the renamed file is recorded as parent, separator and new name, for
            // example /sd/a.txt renamed to b.txt becomes /sd/b.txt.
            Manager.newFile = File(file.parent + File.separator + newName)
        }
        return rename
    }

    /**
     * The folder is created under Manager.currPath. createOrExistsDir also returns true when a
     * directory with that name already exists.
     */
    fun createFolder(name: String): Boolean {
        if (name.isEmpty()) {
            return false
        }
        val destFile = File(Manager.currPath + File.separator + name)
        return FileUtils.createOrExistsDir(destFile)
    }
}
