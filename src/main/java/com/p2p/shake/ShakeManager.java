/*
 * Holds one shared ShakeManager that carries the target address, a handler, a timeout in
 * milliseconds and the current ShakeWorker, and lets a caller stop that worker.
 */
package com.p2p.shake;

import android.os.Handler;

import java.net.InetAddress;

public class ShakeManager{
    private static ShakeManager instance = null;
    public InetAddress address;
    public Handler handler;
    public long timeoutMs = 10000L;
    public ShakeWorker worker;

    private ShakeManager() {}

    public static synchronized ShakeManager getInstance() {
        if (instance == null)
            synchronized (ShakeManager.class) {
                instance = new ShakeManager();
            }
        return instance;
    }

    public final void stopWorker() {
        if (worker != null) {
            ShakeWorker shakeWorker = worker;
            try {
                if (shakeWorker.running) {
                    // wakeup makes a thread blocked in select return so it can see running become
                    // false; the worker reference is dropped even if this throws.
                    shakeWorker.selector.wakeup();
                    shakeWorker.running = false;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            worker = null;
        }
    }

    /** the LAN search loop: runs while running, blocked in selector.select() */
    public static class ShakeWorker {
        /**
         * volatile, so a write made by stopWorker on another thread is visible to the thread
         * running the search loop.
         */
        public volatile boolean running;
        public java.nio.channels.Selector selector;
    }
}
