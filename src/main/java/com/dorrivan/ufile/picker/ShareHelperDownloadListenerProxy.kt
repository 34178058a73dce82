/*
 * Forwards Aria's running, failed and completed download callbacks to the ShareHelper passed to
 * setListener, and drops the exception on failure.
 */
package com.dorrivan.ufile.picker

import com.arialyy.aria.core.scheduler.AptNormalTaskListener
import com.arialyy.aria.core.task.DownloadTask

class `ShareHelper$$DownloadListenerProxy` :
    AptNormalTaskListener<DownloadTask>() {

    private lateinit var obj: ShareHelper

    /**
     * Must run before any callback, or the lateinit obj throws.
     */
    override fun setListener(o: Any?) {
        obj = o as ShareHelper
    }

    override fun onTaskRunning(task: DownloadTask) {
        obj.running(task)
    }

    override fun onTaskFail(task: DownloadTask, e: java.lang.Exception?) {
        obj.taskFail(task)
    }

    override fun onTaskComplete(task: DownloadTask) {
        obj.taskComplete(task)
    }
}
