package com.landalia.entity;

import java.io.Serializable;

/**
 * What the back key does on a web page: "back" (go back in the page), "redirect" or
 * "exitWebView" (close, after alertMsg is confirmed when one is set). The page sets it.
 */
public class BackOptioner implements Serializable {
    private String backWay = "back";
    private String pageName = "";
    private String alertMsg = "";

    public BackOptioner() {
    }

    public String getBackWay() {
        return backWay;
    }

    public String getPageName() {
        return pageName;
    }

    public String getAlertMsg() {
        return alertMsg;
    }

}
