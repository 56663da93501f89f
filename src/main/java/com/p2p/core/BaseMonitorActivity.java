package com.p2p.core;

import android.util.Log;

import java.io.IOException;

/**
 * Base of the plain live views (MonitorActivity, ApMonitorActivity): talking to the device and
 * screenshots. While the user talks the phone's microphone is open and unmuted, so the device
 * plays it; otherwise it stays muted.
 */
public abstract class BaseMonitorActivity extends BaseP2PviewActivity {
    /** The user is talking to the device on screen. */
    public static boolean isSpeak = false;

    public void speak() {
        setMute(false);
        MediaPlayer.openAudioRecord();
        isSpeak = true;
    }

    public void noSpeak() {
        setMute(true);
        isSpeak = false;
    }

    /** Mutes (true) or unmutes the phone's microphone. */
    public void setMute(boolean mute) {
        try {
            MediaPlayer.getInstance()._SetMute(mute);
        } catch (IOException e) {
            Log.e("BaseMonitorActivity", "mute " + mute, e);
        }
    }

    /** A screenshot of the picture shown now; prepoint -1 for a plain one. */
    public void ScreenShot(int prepoint) {
        captureScreen(prepoint);
    }

    @Override
    protected void onDestroy() {
        if (isSpeak) {
            noSpeak();
        }
        super.onDestroy();
    }
}
