/* Stand-in for the hdl downloader library (not served): downloads a URL into the task's filePath
   through OkHttp on a worker thread and reports on the main thread. A 404 is a
   FileNotFoundException; a stopped task ends without a report and leaves no file. */
package com.hdl.b;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpDownloader {
    private static final HttpDownloader INSTANCE = new HttpDownloader();

    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static HttpDownloader getInstance() {
        return INSTANCE;
    }

    public void start(final String url, final DownloadTaskCallback callback) {
        final DownloadTask task = callback.task;
        task.running = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final long size = download(url, task, callback);
                    if (size < 0) {
                        return;
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(size);
                            callback.onDownloading(size, 1, 1);
                            callback.onSuccess();
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (task.running) {
                                callback.onError(e);
                            }
                        }
                    });
                }
            }
        });
    }

    /** the bytes written, -1 when the task was stopped */
    private long download(String url, DownloadTask task, final DownloadTaskCallback callback) throws IOException {
        if (url == null || task.filePath == null) {
            throw new IllegalArgumentException("no url or file");
        }
        File file = new File(task.filePath);
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (response.code() == 404) {
                throw new FileNotFoundException(url);
            }
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            long done = 0, reported = SystemClock.uptimeMillis();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (!task.running) {
                        break;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    if (SystemClock.uptimeMillis() - reported >= 1000) {
                        reported = SystemClock.uptimeMillis();
                        final long now = done;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(now);
                            }
                        });
                    }
                }
            }
            if (!task.running) {
                file.delete();
                return -1;
            }
            return done;
        }
    }
}
