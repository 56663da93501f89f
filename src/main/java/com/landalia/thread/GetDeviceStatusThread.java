/*
 * Polls the online status of one device on a background thread every ten seconds through
 * P2PClient. start launches a poller only when none is alive. stop clears both the run flag and
 * the thread reference, so the loop exits after its current sleep.
 */
package com.landalia.thread;

import android.content.Context;

import com.p2p.core.P2PClient;

public class GetDeviceStatusThread {
    private volatile getOnlineStatusThread mThead;
    volatile boolean isRun = false;
    Context context;
    static GetDeviceStatusThread manager;

    public GetDeviceStatusThread(Context context) {
        this.context = context;
    }

    public static GetDeviceStatusThread getInstance(Context context) {
        if (manager == null) {
            manager = new GetDeviceStatusThread(context);
        }
        return manager;
    }

    private String deviceID;

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void start() {
        if (mThead == null || !mThead.isAlive()) {
            mThead = new getOnlineStatusThread();
            mThead.start();
        }
    }

    public void stop() {
        isRun = false;
        mThead = null;
    }

    class getOnlineStatusThread extends Thread {

        @Override
        public void run() {
            // Every poller sets isRun to true, so a start right after stop revives polling. The
            // old thread, still sleeping, then sees that mThead is no longer itself and exits.
            isRun = true;
            // Poll the device's online status every 10 seconds until stopped
            while (isRun && mThead == this) {
                // deviceID is read on each pass, so setDeviceID takes effect on the next query.
                P2PClient.getInstance().queryOnlineStatus(new String[]{deviceID});
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
