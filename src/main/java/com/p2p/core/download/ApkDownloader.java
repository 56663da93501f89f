/*
 * One eagerly created shared instance holds a volatile download flag, so every thread sees its
 * latest value.
 */
package com.p2p.core.download;

/**
 * 安装包下载状态
 */
public class ApkDownloader {
    private static final ApkDownloader INSTANCE = new ApkDownloader();

    public volatile boolean isDownloading = false;

    private ApkDownloader() {
    }

    public static ApkDownloader getInstance() {
        return INSTANCE;
    }
}
