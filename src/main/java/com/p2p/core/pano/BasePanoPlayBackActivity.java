package com.p2p.core.pano;

import android.util.Log;

import com.p2p.core.P2PClient;

/**
 * Base of the panorama playback screen: the controls of a playback of a record file on the
 * device's SD card. The device answers with the playback state (PLAYBACK_CHANGE_STATE) and the
 * position (PLAYBACK_CHANGE_SEEK).
 */
public abstract class BasePanoPlayBackActivity extends BasePanoActivity {
    private static final String TAG = "BasePanoPlayBack";

    /** Once the renderer is ready the stream starts, as the playback connection is already up. */
    @Override
    public void panoReady() {
        super.panoReady();
        startPlay();
    }

    /** Switches to the record file fileName, the one before the current. */
    public boolean previous(String fileName, int index) {
        Log.d(TAG, "previous " + fileName + " " + index);
        return P2PClient.getInstance().previous(fileName);
    }

    /** Switches to the record file fileName, the one after the current. */
    public boolean next(String fileName, int index) {
        Log.d(TAG, "next " + fileName + " " + index);
        return P2PClient.getInstance().next(fileName);
    }

    public void startPlayBack() {
        P2PClient.getInstance().startPlayBack();
    }

    public void pausePlayBack() {
        P2PClient.getInstance().pausePlayBack();
    }

    /** Plays fast from the position (seconds) the progress bar shows. */
    public void fastPlay(Integer position) {
        Log.d(TAG, "fast play from " + position);
        P2PClient.getInstance().fastPlay();
    }

    /** Back to normal speed, at the position the progress bar shows. */
    public void fastPlayCancel(Integer position) {
        P2PClient.getInstance().fastPlayCancel();
        P2PClient.getInstance().jump(position);
    }

    /** Goes to second position of the file. */
    public void jump(Integer position) {
        P2PClient.getInstance().jump(position);
    }

    /** A fast-play request got no answer: the playback goes back to normal speed. */
    public void SetNoneState() {
        P2PClient.getInstance().fastPlayCancel();
    }
}
