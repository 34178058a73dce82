/*
 * Holds the shared mutable progress and cancellation state for one file task, plus an optional
 * listener. restTask zeroes the counters and flags so the object can be reused.
 */
package com.dorrivan.ufile.utils

//文件计算任务总长度，删除任务、复制任务剪切任务的进度
class FileTaskInfo {

    var isNotifyTotalLength = false
    var currTotalLength: Long = 0
    var totalTotalLength: Long = 0
    var currSingleSize: Long = 0
    var totalSingleSize: Long = 0

    var currentProgressFile: String = ""
    var fileTaskListener: FileTaskListener? = null
    var isCancel = false
    var hasCancel = false
    var isDelete = false

    /**
     * 重置任务
     */
    fun restTask() {
        // Leaves isNotifyTotalLength, currentProgressFile and fileTaskListener unchanged.
        currTotalLength = 0
        totalTotalLength = 0
        currSingleSize = 0
        totalSingleSize = 0
        isCancel = false
        hasCancel = false
        isDelete = false

    }
}
