/*
 * Holds app-wide settings: a changeable default playback definition and, in Relese, storage
 * folders and web page addresses built from fixed roots.
 */
package com.landalia.global;

import android.os.Environment;

/**
 * 应用配置
 */
public class AppConfig {
    // 回放默认视频清晰度 5标清
    public static int VideoMode = 5;

    public static class Relese {
        /**
         * Read once when Relese is first loaded; every folder below is this root plus a subfolder
         * name.
         */
        private static final String ROOT = Environment.getExternalStorageDirectory().getPath();
        // 截图目录
        public static final String SCREENSHORT = ROOT + "/screenshot";
        // 本地录像目录
        public static final String LOCALVIDEO_PATH = ROOT + "/gwellvideorec";
        // 预置位图片目录
        public static final String PREPOINTPATH = ROOT + "/prepoint";

        // 增值服务(云服务)网页
        public static final String VAS_WEB_HOST = "https://vasweb.service-one.example/";
        /**
         * Each page address is the host plus a path, so changing the host moves all three.
         */
        public static final String KEY_VALUEADDED_STORAGE = VAS_WEB_HOST + "cloudStorage/index.html";
        public static final String KEY_VALUEADDED_ALARM = VAS_WEB_HOST + "cloudAlarm/index.html";
        public static final String KEY_VALUEADDED_HELE_ADD = VAS_WEB_HOST + "help/addMaster.html";
    }
}
