package com.p2p.core.update;

/**
 * 本次运行是否已做过app升级检查
 */
public class UpdateCheckState {
    private static final UpdateCheckState INSTANCE = new UpdateCheckState();

    public volatile boolean updateChecked = false;

    private UpdateCheckState() {
    }

    public static UpdateCheckState getInstance() {
        return INSTANCE;
    }
}
