/* Stand-in for the hdl downloader library (not served): passes the downloader's reports to a
   task's listener and keeps the task's running flag. */
package com.hdl.b;

import com.hdl.b.a.DownloadListener;

public class DownloadTaskCallback implements DownloadListener {
    final DownloadTask task;

    public DownloadTaskCallback(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void onStart() {
        task.running = true;
        if (task.listener != null) {
            task.listener.onStart();
        }
    }

    @Override
    public void onProgress(long progress) {
        if (task.listener != null) {
            task.listener.onProgress(progress);
        }
    }

    @Override
    public void onDownloading(long fileSize, int count, int total) {
        if (task.listener != null) {
            task.listener.onDownloading(fileSize, count, total);
        }
    }

    @Override
    public void onSuccess() {
        task.running = false;
        if (task.listener != null) {
            task.listener.onSuccess();
        }
    }

    @Override
    public void onError(Throwable throwable) {
        task.running = false;
        if (task.listener != null) {
            task.listener.onError(throwable);
        }
    }
}
