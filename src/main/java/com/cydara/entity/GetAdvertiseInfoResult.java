/*
 * Read-only ad lookup response holding a single string flag.
 */
package com.cydara.entity;

/**
 * 启动页广告信息，show 为 "1" 时显示
 */
public class GetAdvertiseInfoResult extends HttpResult {
    private String show;

    public String getShow() {
        return show;
    }
}
