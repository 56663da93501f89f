/* Stand-in for the hdl downloader library (not served, short names as the code writes them): what a
   download reports. onProgress gets the bytes received so far (at most once a second and at the
   end), onDownloading the file size and the parts done of all parts (a plain file is one part). */
package com.hdl.b.a;

public interface DownloadListener {
    void onStart();

    void onProgress(long progress);

    void onDownloading(long fileSize, int count, int total);

    void onSuccess();

    void onError(Throwable throwable);
}
