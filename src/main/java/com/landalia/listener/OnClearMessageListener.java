/*
 * One callback per button state; the caller invokes exactly one.
 */
package com.landalia.listener;

/**
 * 消息页清空按钮显示状态回调
 */
public interface OnClearMessageListener {

    void onShowClearBtn();

    void onHideClearBtn();
}
