/*
 * Lists the callbacks a file task reports through: total-length calculation, per-file progress and
 * path, overall progress, completion, cancellation, per-file errors and overwrite prompts.
 */
package com.dorrivan.ufile.utils

import java.util.concurrent.atomic.AtomicBoolean

interface FileTaskListener {
    //动态计算文件总长度
    fun onDynamicCalcLengthUpdate(totalLength: Long)

    //计算总长度完成
    fun onCalcLengthFinish(totalLength: Long)

    //单个文件操作长度更新
    fun onSingleUpdate(curr: Long, singleLength: Long)

    //单个文件路径更新
    fun onSingleFilePathUpdate(filePath: String)

    //所有文件操作完成
    fun onTotalFinish()

    //取消或错误回调
    fun onCancel()
    fun onSingleError(fileName: String, error: String)

    //文件操作总长度更新
    fun onTotalUpdate(curr: Long, totalLength: Long)
    /**
     * The answer is set on the two AtomicBoolean arguments rather than returned.
     */
    fun onAskUserForOverwrite(file: java.io.File, needOverWrite: AtomicBoolean,isDone:AtomicBoolean)
}
