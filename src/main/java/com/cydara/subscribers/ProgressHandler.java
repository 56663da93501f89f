/*
 * Handler bound to the main looper, so a MSG_START sent from any thread runs the listener's
 * onStart on the main thread. Other message codes and a null listener are ignored.
 */
package com.cydara.subscribers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 把订阅开始的消息转到主线程，回调 SubscriberListener.onStart
 */
public class ProgressHandler extends Handler {
    public static final int MSG_START = 1;
    private SubscriberListener subscriberListener;

    public ProgressHandler(SubscriberListener subscriberListener) {
        super(Looper.getMainLooper());
        this.subscriberListener = subscriberListener;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_START && subscriberListener != null) {
            subscriberListener.onStart();
        }
    }
}
