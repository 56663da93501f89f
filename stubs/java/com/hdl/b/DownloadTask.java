/* Stand-in for the hdl downloader library (not served): one download, named by its id, written to
   filePath; running while the downloader works on it, stop() ends it. */
package com.hdl.b;

import com.hdl.b.a.DownloadListener;

public class DownloadTask {
    public final String id;
    public volatile boolean running;
    public String filePath;
    public DownloadListener listener;

    public DownloadTask(String id) {
        this.id = id;
    }

    public void stop() {
        running = false;
    }

    public void notifyError(Throwable throwable) {
        if (listener != null) {
            listener.onError(throwable);
        }
    }

    @Override
    public String toString() {
        return "DownloadTask{id='" + id + "', running=" + running + ", filePath='" + filePath + "'}";
    }
}
