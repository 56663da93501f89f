package com.p2p.core;

import android.util.Log;
import android.view.KeyEvent;

import java.io.IOException;

/**
 * Base of the plain live views (MonitorActivity, ApMonitorActivity): talking to the device and
 * screenshots. While the user talks the phone's microphone is open and unmuted, so the device
 * plays it; otherwise it stays muted. Back, the home key and leaving the screen end the call (reject).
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

    /** Ends the call once, then closes the screen. */
    protected abstract void reject();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            reject();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onHomePressed() {
        reject();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends the call, as the other live views do.
        if (!isFinishing() && !isChangingConfigurations()) {
            reject();
        }
    }

    @Override
    protected void onGoBack() {
    }

    @Override
    protected void onGoFront() {
    }

    @Override
    protected void onExit() {
    }

    @Override
    protected void onDestroy() {
        if (isSpeak) {
            noSpeak();
        }
        super.onDestroy();
    }
}
