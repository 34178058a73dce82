/*
 * Passes Aria download-task events on to a ShareHelper: setListener stores the target, then
 * running, complete and fail events each call the matching ShareHelper method with the task, and
 * the fail exception is dropped.
 */
package com.dorrivan.ufile.tab;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

// Aria looks up this download listener proxy by its class name.
public final class ShareHelper$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
    private ShareHelper obj;

    @Override
    public void onTaskComplete(DownloadTask task) {
        obj.taskComplete(task);
    }

    @Override
    public void onTaskFail(DownloadTask task, Exception e) {
        obj.taskFail(task);
    }

    @Override
    public void onTaskRunning(DownloadTask task) {
        obj.running(task);
    }

    @Override
    public void setListener(Object o) {
        // Has to run before any event arrives, because obj starts out null.
        obj = (ShareHelper) o;
    }
}
