/*
 * Copies, moves and deletes files and folders while reporting progress through the listener on a
 * shared FileTaskInfo. Each public entry point returns at once if hasCancel is set, then starts a
 * background total count in doCalcLength, then runs the operation on the calling thread. Copy and
 * move go through copyOrMoveDir and copyOrMoveFile down to writeFileFromIS, which streams the
 * bytes; delete goes through deleteDir and deleteFile. Progress is counted in bytes for copy and
 * move, and in items for delete. Cancellation is two-stage: isCancel is a request, and the first
 * check that sees it calls onCancel and sets hasCancel, after which every step returns early.
 */
package com.dorrivan.ufile.utils

import com.android.framework.protobuf.CodedOutputStream
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.ufile.Manager
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.channels.FileChannel
import java.nio.file.FileAlreadyExistsException
import java.nio.file.StandardOpenOption
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.io.AccessDeniedException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/*
 * 本文件为IO工具类
 */
object IOUtil {
    /**
     * writeFileFromIS allocates both its read array and the BufferedOutputStream's internal buffer
     * at this size, so each file copy holds about 16 MiB.
     */
    private const val BUFFERSIZE = 8 * 1024 * 1024 // 8M缓冲

    /**
     * 动态递归计算长度 以单个文件为单位 若isDelete为true 则以文件个数为长度
     */
    fun dynamicCalcLength(srcPathList: CopyOnWriteArrayList<File>, info: FileTaskInfo, isDelete: Boolean) {
        info.isDelete = isDelete
        // getLength returns each path's count and also adds the same amount to
        // info.totalTotalLength as it goes, so with a zero starting total the two sums should
        // match.
        var totalLength: Long = 0
        val iterator = srcPathList.iterator()
        while (iterator.hasNext()) {
            val srcPath = iterator.next()
            // A cancelled count returns without calling onCalcLengthFinish.
            if (info.hasCancel) return
            totalLength += getLength(srcPath, info, isDelete)
        }
        // A mismatch is only logged; the listener is always given info.totalTotalLength.
        if (info.totalTotalLength == totalLength) {
            LogUtils.i("统计正常", "totalLength = $totalLength")
        } else {
            LogUtils.e("统计异常", "totalLength = $totalLength", "info.totalTotalLength = ${info.totalTotalLength}")
        }
        info.fileTaskListener?.onCalcLengthFinish(info.totalTotalLength)
    }

    /**
     * 递归获取所有文件或文件夹的长度
     */
    private fun getLength(file: File?, info: FileTaskInfo, isDelete: Boolean): Long {
        // A null entry counts as 0 and leaves the running total unchanged.
        return if (file == null) {
            0
        } else {
            if (file.isDirectory) {
                getDirLength(file, info, isDelete)
            } else {
                getFileLength(file, info, isDelete)
            }
        }
    }

    /**
     * In delete mode every folder and every file counts 1; otherwise only file bytes count. For
     * example, a folder holding two files and a subfolder with one file gives 1 + 2 + 1 + 1 = 5 in
     * delete mode.
     */
    private fun getDirLength(dir: File?, info: FileTaskInfo, isDelete: Boolean): Long {
        if (!FileUtils.isDir(dir)) return 0
        if (info.hasCancel) return 0
        // The request is turned into hasCancel here so that onCancel is sent only once and later
        // walks stop at the hasCancel check.
        if (info.isCancel) {
            info.fileTaskListener?.onCancel()
            info.hasCancel = true
            return 0
        }

        var result: Long = 0
        if (isDelete) {
            info.totalTotalLength += 1 // 文件夹个数+1
            result += 1
            info.fileTaskListener?.onDynamicCalcLengthUpdate(info.totalTotalLength)
        }

        // listFiles returns null on an I/O error, which is treated the same as an empty folder.
        val files = dir!!.listFiles()
        if (null != files && files.isNotEmpty()) {
            val iterator = files.iterator()
            while (iterator.hasNext()) {
                val file = iterator.next()
                if (file.isDirectory) {
                    result += getDirLength(file, info, isDelete)
                } else {
                    val length: Long = if (isDelete) {
                        1 // 文件个数+1
                    } else {
                        file.length()
                    }
                    // The running total is raised per file so the listener sees it grow during the
                    // walk rather than only at the end.
                    info.totalTotalLength += length
                    result += length
                    info.fileTaskListener?.onDynamicCalcLengthUpdate(info.totalTotalLength)
                }
            }
        }
        return result
    }

    private fun getFileLength(file: File?, info: FileTaskInfo, isDelete: Boolean): Long {
        // A path that is neither a folder nor a file returns -1 and does not change
        // totalTotalLength.
        if (!FileUtils.isFile(file)) return -1
        if (isDelete) {
            info.totalTotalLength += 1
        } else {
            info.totalTotalLength += file!!.length()
        }
        info.fileTaskListener?.onDynamicCalcLengthUpdate(info.totalTotalLength)
        return if (isDelete) 1 else file!!.length()
    }

    /**
     * 计算srcPath的长度
     */
    private fun doCalcLength(srcPath: String, info: FileTaskInfo, isDelete: Boolean) {
        // When totals are not wanted, totalTotalLength keeps its existing value, and the progress
        // callbacks guarded by a non-zero total are skipped if it is 0.
        if (!info.isNotifyTotalLength) return
        // The count is launched and never awaited, so it runs alongside the operation; updates
        // made before it finishes may see a total of 0 and be skipped.
        CoroutineScope(Dispatchers.IO).launch {
            // Delete mode counts every file and folder under srcPath plus srcPath itself, as
            // deleteDir and deleteFile count their steps. For a plain file the total is 1.
            if (isDelete) { // 删除：以srcPath下全部文件与文件夹个数（含自身）为长度
                info.totalTotalLength = FileUtils.listFilesInDir(srcPath, true).size + 1L
            } else {
                // For copy and move the total is the byte size of srcPath, the same unit
                // writeFileFromIS adds to currTotalLength.
                info.totalTotalLength = FileUtils.getLength(srcPath)
            }
            info.fileTaskListener?.onCalcLengthFinish(info.totalTotalLength)
        }
    }

    /**
     * 复制文件或文件夹 String srcPath -> String destPath
     */
    fun copy(srcPath: String, destPath: String, info: FileTaskInfo) {
        if (info.hasCancel) return
        doCalcLength(srcPath, info, false)
        // Both paths are turned into File objects before the shared copy path is taken.
        doCopy(FileUtils.getFileByPath(srcPath), FileUtils.getFileByPath(destPath), info)
    }

    /**
     * 复制文件或文件夹 File srcPath -> File destPath
     */
    fun copy(srcPath: File, destPath: File, info: FileTaskInfo) {
        if (info.hasCancel) return
        doCalcLength(srcPath.absolutePath, info, false)
        doCopy(srcPath, destPath, info)
    }

    /**
     * The outcome is only logged; callers learn of errors through the listener.
     */
    private fun doCopy(srcPath: File, destPath: File, info: FileTaskInfo) {
        if (info.hasCancel) {
            LogUtils.a("用户取消复制", "IO顶层取消复制")
            return
        }
        // isDelete is reset here because the same info may earlier have been used by a delete or a
        // delete-mode count.
        info.isDelete = false
        if (srcPath.isDirectory) { // 文件夹
            if (copyDir(srcPath, destPath, info)) {
                LogUtils.e("复制成功1")
            } else {
                LogUtils.e("复制失败1")
            }
        } else { // 文件
            if (copyFile(srcPath, destPath, info)) {
                LogUtils.e("复制成功2")
            } else {
                LogUtils.e("复制失败2")
            }
        }
    }

    /**
     * 移动文件或文件夹 String srcPath -> String destPath
     */
    fun move(srcPath: String, destPath: String, info: FileTaskInfo) {
        if (info.hasCancel) return
        doCalcLength(srcPath, info, false)
        doMove(FileUtils.getFileByPath(srcPath), FileUtils.getFileByPath(destPath), info)
    }

    /**
     * 移动文件或文件夹 File srcPath -> File destPath
     */
    fun move(srcPath: File, destPath: File, info: FileTaskInfo) {
        if (info.hasCancel) return
        doCalcLength(srcPath.absolutePath, info, false)
        doMove(srcPath, destPath, info)
    }

    /**
     * Works like doCopy but with a source-deleting move; the result is only logged.
     */
    private fun doMove(srcPath: File, destPath: File, info: FileTaskInfo) {
        if (info.hasCancel) {
            LogUtils.a("用户取消复制", "IO顶层取消移动")
            return
        }
        info.isDelete = false
        if (srcPath.isDirectory) {
            if (moveDir(srcPath, destPath, info)) {
                LogUtils.e("移动成功1")
            } else {
                LogUtils.e("移动失败1")
            }
        } else { // 文件
            if (moveFile(srcPath, destPath, info)) {
                LogUtils.e("移动成功1")
            } else {
                LogUtils.e("移动失败2")
            }
        }
    }

    /**
     * 删除文件或文件夹 String srcPath
     */
    fun delete(srcPath: String, info: FileTaskInfo) {
        if (info.hasCancel) return
        doCalcLength(srcPath, info, true)
        doDelete(FileUtils.getFileByPath(srcPath), info)
    }

    /**
     * 删除文件或文件夹 File srcPath
     */
    fun delete(srcPath: File, info: FileTaskInfo) {
        if (info.hasCancel) return
        doCalcLength(srcPath.absolutePath, info, true)
        doDelete(srcPath, info)
    }

    private fun doDelete(srcPath: File, info: FileTaskInfo) {
        if (info.hasCancel) {
            LogUtils.a("用户取消删除", "IO顶层阻止删除")
            return
        }
        // Marks the info as a delete so that progress is read as item counts.
        info.isDelete = true
        if (srcPath.isDirectory) { // 文件夹
            if (deleteDir(srcPath, info)) {
                LogUtils.a("删除文件夹成功")
            } else {
                LogUtils.a("删除文件夹失败")
            }
        } else { // 文件
            if (deleteFile(srcPath, info)) {
                LogUtils.a("删除文件成功")
            } else {
                LogUtils.a("删除文件失败")
            }
        }
    }

    /**
     * A missing folder counts as already deleted. Each file adds 1 before it is removed, and the
     * folder adds 1 after its children. For example, a folder with two files reports 1, 2, then 3
     * against a total of 3.
     */
    private fun deleteDir(dir: File, info: FileTaskInfo): Boolean {
        if (!dir.exists()) return true
        if (!dir.isDirectory) return false
        // Cancellation is checked once per folder, not per file, so a cancel takes effect at the
        // next folder.
        if (info.hasCancel) return false
        if (info.isCancel) {
            info.fileTaskListener?.onCancel()
            info.hasCancel = true
            return false
        }
        val files = dir.listFiles()
        if (null != files && files.isNotEmpty()) {
            for (file in files) {
                if (file.isFile) {
                    info.currTotalLength += 1 // 删除一个文件 进度+1
                    info.fileTaskListener?.onSingleFilePathUpdate(file.path)
                    if (info.totalTotalLength != 0L) {
                        // Files are added to Manager.deletedList only when a total is known.
                        Manager.deletedList.add(file)
                        info.fileTaskListener?.onTotalUpdate(info.currTotalLength, info.totalTotalLength)
                    }
                    // The first file that cannot be deleted stops the whole walk and leaves the
                    // remaining entries in place.
                    if (!file.delete()) return false
                } else if (file.isDirectory) {
                    if (!deleteDir(file, info)) return false // 递归
                }
            }
        }
        info.currTotalLength += 1 // 文件夹本身 进度+1
        if (info.totalTotalLength != 0L) {
            info.fileTaskListener?.onTotalUpdate(info.currTotalLength, info.totalTotalLength)
        }
        // The folder can only be removed last, once its children are gone.
        return dir.delete()
    }

    /**
     * Progress is counted before the delete is attempted, so a failed delete still advances
     * currTotalLength.
     */
    private fun deleteFile(file: File, info: FileTaskInfo): Boolean {
        if (info.hasCancel) return false
        if (info.isCancel) {
            info.fileTaskListener?.onCancel()
            info.hasCancel = true
            return false
        }
        info.currTotalLength += 1
        info.fileTaskListener?.onSingleFilePathUpdate(file.path)
        if (info.totalTotalLength != 0L) {
            Manager.deletedList.add(file)
            info.fileTaskListener?.onTotalUpdate(info.currTotalLength, info.totalTotalLength)
        }
        // A file that is already missing counts as success; a folder passed here returns false.
        return !file.exists() || file.isFile && file.delete()
    }

    private fun copyDir(srcDir: File, destDir: File, info: FileTaskInfo): Boolean {
        return copyOrMoveDir(srcDir, destDir, info, false)
    }

    private fun copyFile(srcFile: File, destFile: File, info: FileTaskInfo): Boolean {
        return copyOrMoveFile(srcFile, destFile, info, false)
    }

    private fun moveDir(srcDir: File, destDir: File, info: FileTaskInfo): Boolean {
        return copyOrMoveDir(srcDir, destDir, info, true)
    }

    private fun moveFile(srcFile: File, destFile: File, info: FileTaskInfo): Boolean {
        return copyOrMoveFile(srcFile, destFile, info, true)
    }

    private fun copyOrMoveDir(srcDir: File, destDir: File, info: FileTaskInfo, isMove: Boolean): Boolean {
        if (info.hasCancel) return false

        // Both paths get a trailing separator so that child destinations can be built by appending
        // a name, and so that identical paths are compared in the same form.
        val srcPath = srcDir.path + File.separator
        val destPath = destDir.path + File.separator
        if (srcPath == destPath) {
            LogUtils.w("拒绝覆盖文件夹 ${destDir.path}")
            return false
        }

        if (!srcDir.exists() || !srcDir.isDirectory) {
            LogUtils.w(
                "源文件夹不存在或不是文件夹 ${srcDir.exists()} ${srcDir.isDirectory}"
            )
            return false
        }
        // The destination folder is created when it is missing; an existing one is merged into.
        if (!FileUtils.isFileExists(destPath) && !FileUtils.createOrExistsDir(destDir)) {
            LogUtils.w("目标文件夹不存在且创建失败：$destPath")
            return false
        }
        val files = srcDir.listFiles()
        var allDone = true
        if (null != files && files.isNotEmpty()) {
            //遍历文件/文件夹
            val iterator = files.iterator()
            while (iterator.hasNext()) {
                if (info.hasCancel) return false // 复制过程检测终止flag
                val oneFile = iterator.next()
                val destOneFile = File(destPath + oneFile.name)
                if (oneFile.isFile) {
                    val hash: Long = FileUtils.getLength(oneFile)
                    // totalSingleSize is set before the copy so that onSingleUpdate can report
                    // this file's share of its own size.
                    info.totalSingleSize = hash //文件大小
                    // A child that fails, is declined or is cancelled fails the directory, so a
                    // move keeps srcDir and what is left in it.
                    val success = copyOrMoveFile(oneFile, destOneFile, info, isMove)
                    LogUtils.w("copyOrMoveFile", oneFile, success)
                    allDone = allDone && success
                } else if (oneFile.isDirectory) {
                    val success = copyOrMoveDir(oneFile, destOneFile, info, isMove)//递归
                    LogUtils.w("copyOrMoveDir", oneFile, success)
                    allDone = allDone && success
                }
            }
        }
        // A move deletes the source folder only after every child has succeeded; a copy returns
        // true only if every child succeeded.
        return allDone && (!isMove || FileUtils.delete(srcDir))
    }

    private fun copyOrMoveFile(srcFile: File, destFile: File, info: FileTaskInfo, isMove: Boolean): Boolean {
        if (info.hasCancel) return false
        if (srcFile.path == destFile.path) {
            LogUtils.w("拒绝覆盖文件 ${destFile.path}")
            return false
        }
        // An existing destination is overwritten only when the user confirms.
        if (destFile.exists()) { // 判断文件是否存在   返回false意味着不覆盖
            // The listener gets both flags and must set isDone, possibly from another thread,
            // after deciding needOverwrite; the atomics make that write visible here.
            val needOverwrite = AtomicBoolean(false)
            val isDone = AtomicBoolean(false)
            // With no listener to ask, the existing file is kept.
            info.fileTaskListener?.onAskUserForOverwrite(destFile, needOverwrite, isDone) ?: isDone.set(true)
            // This thread polls every 100 ms until isDone is set, so the operation blocks until
            // the user answers, and waits forever if the listener never sets it.
            while (!isDone.get()) Thread.sleep(100)
            if (!needOverwrite.get()) return false
        }
        if (!srcFile.exists() || !srcFile.isFile) return false
        // Missing parent folders of the target are created first.
        if (!FileUtils.createOrExistsDir(destFile.parentFile)) return false
        try {
            // A move is a copy followed by deleting the source, so the source is kept whenever the
            // copy fails; the File is rebuilt from the absolute path.
            return writeFileFromIS(File(destFile.absolutePath), FileInputStream(srcFile), info)
                    && !(isMove && !FileUtils.delete(srcFile))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * The input stream is always closed in finally, even when the method returns early on cancel.
     */
    private fun writeFileFromIS(file: File, `is`: InputStream, info: FileTaskInfo): Boolean {
        if (!FileUtils.createOrExistsFile(file)) {
            LogUtils.e("IOUtil", "create file <$file> failed.")
            info.fileTaskListener?.onSingleError(file.path, "create file <$file> failed.")
            return false
        }
        var os: OutputStream? = null
        try {
            info.fileTaskListener?.onSingleFilePathUpdate(file.path)

            // The per-file counter restarts for each file, while currTotalLength keeps adding
            // across the whole task.
            info.currSingleSize = 0L // 置0
            // Opening with append false truncates an existing target that the user chose to
            // overwrite.
            os = BufferedOutputStream(FileOutputStream(file, false), BUFFERSIZE)
            val data = ByteArray(BUFFERSIZE)
            var len: Int
            while (true) {
                // read may return fewer bytes than the buffer holds. For example, a 20 MiB file
                // might arrive as 8, 8 and then 4 MiB, so currSingleSize goes 8, 16, then 20 MiB.
                len = `is`.read(data) // len为读取的字节数，由于是读到字节数为单位 并非字符值
                if (len == -1) break
                // When hasCancel was already set by another step, the partly written target is
                // left on disk.
                if (info.hasCancel) return false // 复制过程检测终止flag break
                // On a new cancel request the partial target is deleted, and onCancel is sent once
                // before hasCancel stops everything else.
                if (info.isCancel) { // 拦截复制 直接删除目标
                    info.hasCancel = true
                    LogUtils.i("Copy cancelled.", "len = $len")
                    FileUtils.delete(file)
                    info.fileTaskListener?.onCancel()
                    return false
                }
                os.write(data, 0, len)
                info.currTotalLength += len // write一次 总长度+len
                info.currSingleSize += len // write一次 文件对应长度+len
                if (info.totalTotalLength != 0L) info.fileTaskListener?.onTotalUpdate(
                    info.currTotalLength,
                    info.totalTotalLength
                )
                info.fileTaskListener?.onSingleUpdate(info.currSingleSize, info.totalSingleSize)
            }
            os.flush()

            // The two totals can only match on the last file, and only if the background count
            // finished with the same byte size.
            if (info.currTotalLength == info.totalTotalLength) {
                LogUtils.d("完整复制结束")
            }

            return true
        } catch (e: IOException) {
            e.printStackTrace()
            // The exception is reduced to a short text, which is passed to onSingleError below.
            val emsg = when (e) {
                is FileNotFoundException -> "file not found" // 文件未找到
                is AccessDeniedException -> "Access Denied" // 访问被拒绝
                is FileAlreadyExistsException -> "File Already Exists" // 文件已存在
                is CodedOutputStream.OutOfSpaceException -> "Out of Space" // 磁盘空间不足
                is IOException -> "io exception"
                else -> e.message // 获取简要错误消息
            }
            LogUtils.a("IOUtil", "write file <$file> failed. $emsg")
            info.fileTaskListener?.onSingleError(file.path, emsg.toString()) // 返回简要错误描述
            return false
        } finally {
            try {
                `is`.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                os?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                // The target is reopened after the stream is closed and forced to storage. If the
                // file was deleted on cancel, the open throws and the error is only logged.
                val channel = FileChannel.open(file.toPath(), StandardOpenOption.WRITE)
                channel.force(true)  // 强制刷新到磁盘
                channel.close()
            } catch (e: IOException) {
                e.printStackTrace()
                LogUtils.e("IOUtil", "Failed to force write to disk", e)
            }
        }
    }
}
