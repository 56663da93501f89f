package com.p2p.core.update;

/**
 * 是否跳过设备提示的app升级检查
 */
public class AppUpdateState {
    private static final AppUpdateState INSTANCE = new AppUpdateState();

    public volatile boolean skipUpdateCheck = false;

    private AppUpdateState() {
    }

    public static AppUpdateState getInstance() {
        return INSTANCE;
    }
}
