/*
 * Plays one sound at a time through a single MediaPlayer owned by a lazily created shared
 * instance. Each public play call goes through play(uri, loop), which first stops and releases the
 * current player. It then prepares and starts a new one and keeps it only after that, so a failed
 * setup leaves no player behind. A player that finishes releases itself only while it is still the
 * current one. The alarm sound loops and the vibration repeats until stopAlarmMusic cancels both.
 */
package com.landalia.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.landalia.global.MyApp;
import com.valtatro.R;

/**
 * Sounds and vibration for incoming messages and device calls: the phone's notification sound
 * for a message, its ringtone for a call, the app's alarm sound (repeating, with vibration) while
 * an alarm screen is open.
 */
public class MusicManger {
    /**
     * Off and on times in ms: start at once, buzz 400, pause 200, buzz 400; the repeat index
     * passed with it decides whether the pattern loops.
     */
    private static final long[] VIBRATE_PATTERN = {0, 400, 200, 400};
    private static MusicManger instance;

    private android.media.MediaPlayer player;

    public static synchronized MusicManger getInstance() {
        if (instance == null) {
            instance = new MusicManger();
        }
        return instance;
    }

    public void playMsgMusic() {
        play(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    }

    public void playCommingMusic() {
        play(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
    }

    /** sounds until stopAlarmMusic */
    public void playAlarmMusic() {
        play(Uri.parse("android.resource://" + MyApp.app.getPackageName() + "/" + R.raw.alarm), true);
        // Repeat index 0 restarts the pattern from its first entry, so the buzzing goes on until
        // cancel is called.
        vibrator().vibrate(VIBRATE_PATTERN, 0);
    }

    public synchronized void stopAlarmMusic() {
        stop();
        vibrator().cancel();
    }

    private Vibrator vibrator() {
        return (Vibrator) MyApp.app.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void Vibrate() {
        Vibrator vibrator = (Vibrator) MyApp.app.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // Repeat index -1 plays the pattern once.
            vibrator.vibrate(VIBRATE_PATTERN, -1);
        }
    }

    /** one sound at a time: a new one stops the one playing */
    private void play(Uri uri) {
        play(uri, false);
    }

    private synchronized void play(Uri uri, boolean loop) {
        stop();
        if (uri == null) {
            return;
        }
        android.media.MediaPlayer mp = new android.media.MediaPlayer();
        try {
            mp.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
            mp.setDataSource(MyApp.app, uri);
            mp.setLooping(loop);
            mp.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(android.media.MediaPlayer finished) {
                    synchronized (MusicManger.this) {
                        // A player that was replaced in the meantime was already released by stop,
                        // so only the current one is stopped here.
                        if (player == finished) {
                            stop();
                        }
                    }
                }
            });
            mp.prepare();
            mp.start();
            player = mp;
        } catch (Exception e) {
            mp.release();
        }
    }

    private void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
    }
}
