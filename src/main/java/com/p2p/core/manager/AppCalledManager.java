/*
 * One eagerly created shared instance holds a volatile boolean that starts false and is visible
 * across threads.
 */
package com.p2p.core.manager;

/**
 * 是否允许调起系统应用(如应用市场)完成升级
 */
public class AppCalledManager {
    private static final AppCalledManager INSTANCE = new AppCalledManager();

    public volatile boolean canCallSystemApp = false;

    private AppCalledManager() {
    }

    public static AppCalledManager getInstance() {
        return INSTANCE;
    }
}
