package com.p2p.core;

import android.util.Log;

/**
 * Changes the quality of the live stream: 7 HD, 5 SD, 6 LD. The device answers with the new
 * picture size (P2P_RESOLUTION_CHANGE).
 */
public class VideoQualityController {
    private static final String TAG = "VideoQualityController";

    private VideoQualityController() {
    }

    /** Readies the link for a change of the stream. */
    public static void prepare() {
        P2PClient.prepare();
    }

    public static void setVideoQuality(int quality) {
        Log.d(TAG, "video quality " + quality);
        P2PClient.getInstance().setVideoMode(quality);
    }
}
