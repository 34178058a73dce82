/*
 * Forwards each Aria download callback for a normal task to the same-purpose handler on
 * OssDownLoadManager, whose instance comes from setListener. That call must come first, since
 * every forward dereferences obj. The failure callback passes only the task, so the exception is
 * dropped.
 */
package com.dorrivan.ufile.oss;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class OssDownLoadManager$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
    private OssDownLoadManager obj;

    @Override
    public void onPre(DownloadTask task) {
        this.obj.onPre(task);
    }

    @Override
    public void onTaskStart(DownloadTask task) {
        this.obj.taskStart(task);
    }

    @Override
    public void onTaskRunning(DownloadTask task) {
        this.obj.running(task);
    }

    @Override
    public void onTaskResume(DownloadTask task) {
        this.obj.taskResume(task);
    }

    @Override
    public void onTaskStop(DownloadTask task) {
        this.obj.taskStop(task);
    }

    @Override
    public void onTaskCancel(DownloadTask task) {
        this.obj.taskCancel(task);
    }

    @Override
    public void onTaskFail(DownloadTask task, Exception e) {
        this.obj.taskFail(task);
    }

    @Override
    public void onTaskComplete(DownloadTask task) {
        this.obj.taskComplete(task);
    }

    @Override
    public void onWait(DownloadTask task) {
        this.obj.onWait(task);
    }

    @Override
    public void setListener(Object obj) {
        this.obj = (OssDownLoadManager) obj;
    }
}
