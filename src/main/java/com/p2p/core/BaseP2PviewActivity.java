package com.p2p.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.landalia.data.Contact;
import com.landalia.utils.Utils;

import java.util.LinkedList;

/**
 * Base of the live-video screens. It starts the player once the video view is ready
 * (P2P_WINDOW_READY_TO_START) or, on panorama screens, when startPlay() is called; it takes
 * screenshots and hands the player's reports (capture results, frame times, bit rate) to the
 * hooks below; and it tells the screen when the home key sends the app away.
 */
public abstract class BaseP2PviewActivity extends BaseCoreActivity {
    private static final String TAG = "BaseP2PviewActivity";
    private static final String P2P_WINDOW_READY_TO_START = "com.p2p.core.P2P_WINDOW_READY_TO_START";
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    /** Mode the player starts with. */
    public static int defaultMode = 15;

    /** The video view; the screen looks it up from its layout. */
    protected P2PView pView;
    private boolean receiverRegistered = false;
    private boolean bitRateStarted = false;
    /** The screen whose listeners the player holds now; a newer screen takes them over. */
    private static BaseP2PviewActivity playerListenerOwner;
    /** Screenshots asked for and not answered yet, oldest first: the value for onCaptureScreenResult. */
    private final LinkedList<Integer> pendingCaptures = new LinkedList<Integer>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (P2P_WINDOW_READY_TO_START.equals(intent.getAction())) {
                Log.d(TAG, "P2P_WINDOW_READY_TO_START");
                // a screen that is closing (e.g. leaving for another device's live view) keeps out of the new call
                if (!isFinishing()) {
                    startPlayer(pView);
                }
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
                    onHomePressed();
                }
            }
        }
    };

    private final MediaPlayer.CaptureListener captureListener = new MediaPlayer.CaptureListener() {
        @Override
        public void onCaptureScreenResult(boolean isSuccess, int prepoint) {
            // the player does not know what the picture is for; the request does
            Integer request = pendingCaptures.poll();
            BaseP2PviewActivity.this.onCaptureScreenResult(isSuccess, request == null ? prepoint : request);
        }

        @Override
        public void onPreCapture(int type, int prepoint) {
            BaseP2PviewActivity.this.onPreCapture(type, prepoint);
        }
    };

    private final MediaPlayer.VideoPTSListener videoPTSListener = new MediaPlayer.VideoPTSListener() {
        @Override
        public void onVideoPTS(long videoPTS) {
            BaseP2PviewActivity.this.onVideoPTS(videoPTS);
        }
    };

    private final MediaPlayer.AvBytesPerSecListener bytesPerSecListener = new MediaPlayer.AvBytesPerSecListener() {
        @Override
        public void onAvBytesPerSec(int bytesPerSec) {
            BaseP2PviewActivity.this.onAvBytesPerSec(bytesPerSec);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(P2P_WINDOW_READY_TO_START);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(receiver, filter);
        receiverRegistered = true;
        playerListenerOwner = this;
        MediaPlayer.getInstance().setCaptureListener(captureListener);
        MediaPlayer.getInstance().setVideoPTSListener(videoPTSListener);
    }

    /**
     * The layout's video surface is pView before the screen looks it up; on the panorama screens,
     * which draw through PanoView, it stays hidden under the renderer and their popups anchor on it.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View view = findViewById(com.valtatro.R.id.pView);
        if (pView == null && view instanceof P2PView) {
            pView = (P2PView) view;
        }
    }

    @Override
    protected void onDestroy() {
        if (receiverRegistered) {
            unregisterReceiver(receiver);
            receiverRegistered = false;
        }
        if (bitRateStarted) {
            MediaPlayer.getInstance().setAvBytesPerSecListener(null);
            bitRateStarted = false;
        }
        if (playerListenerOwner == this) {
            MediaPlayer.getInstance().setCaptureListener(null);
            MediaPlayer.getInstance().setVideoPTSListener(null);
            playerListenerOwner = null;
        }
        super.onDestroy();
    }

    /** Starts the player on its own thread, showing into view (null: the renderer pulls the frames). */
    private void startPlayer(final P2PView view) {
        final MediaPlayer player = MediaPlayer.getInstance();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MediaPlayer.nativeInit(player);
                    player.setDisplay(view);
                    player.start(defaultMode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Readies the video view: its touches go to the gesture detector as well as to the view's own
     * zoom and drag handling, which alone would not take the touch sequence.
     *
     * @param type       the device type
     * @param layoutType 1 for the live view
     */
    public void initP2PView(int type, int layoutType, final P2PGestureDetector gestureDetector) {
        Log.d(TAG, "initP2PView type=" + type + " layout=" + layoutType);
        pView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                v.onTouchEvent(event);
                return true;
            }
        });
    }

    /** Panorama screens: the call is ready, the player starts and the renderer takes its frames. */
    public void startPlay() {
        startPlayer(null);
    }

    /** Marks the stream as a panorama of this sub type (0: a plain camera). */
    public void setPanorama(int subType) {
        if (pView != null) {
            pView.setPanorama(subType);
        }
    }

    /** Starts reporting the stream's bit rate to onAvBytesPerSec. */
    public void StartGetBitRate() {
        bitRateStarted = true;
        MediaPlayer.getInstance().setAvBytesPerSecListener(bytesPerSecListener);
    }

    /**
     * Saves the picture shown now to the screenshot folder of the screen's device. The answer comes
     * to onCaptureScreenResult with prepoint: -1 for a plain screenshot, else the preset point the
     * picture belongs to.
     */
    public void captureScreen(int prepoint) {
        onPreCapture(1, prepoint);
        Contact contact = (Contact) getIntent().getSerializableExtra("contact");
        String path = Utils.getScreenShotPath(contact, 0);
        pendingCaptures.add(prepoint);
        MediaPlayer.ScreenShot(path);
    }

    /**
     * Panorama screens: the next picture saved (saveImage(path)) answers onCaptureScreenResult with
     * type.
     */
    public void captureScreenPano(int type, String path) {
        Log.d(TAG, "captureScreenPano " + type + " -> " + path);
        pendingCaptures.add(type);
    }

    /**
     * The screen orientation for a device rotation in degrees (from OrientationEventListener):
     * portrait around 0 and 180 degrees, landscape around 270 and reverse landscape around 90.
     */
    public int getOrientationByRotation(int rotation) {
        if (rotation > 45 && rotation <= 135) {
            return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (rotation > 225 && rotation <= 315) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /** The status bar turns black, like the video around it. */
    public void addStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
    }

    /** Opens this screen anew, with the intent it was started with. */
    public void reload() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /** The home key sent the app to the background; screens end their call here. */
    public void onHomePressed() {
    }

    /** Older name of the screen id; getActivityInfoId answers with it. */
    public int getActivityInfoValue() {
        return 0;
    }

    @Override
    public int getActivityInfoId() {
        return getActivityInfoValue();
    }

    /** The account logged in on another phone: the screen closes. */
    @Override
    protected int onPreFinshByLoginAnother() {
        finish();
        return 0;
    }

    protected void onCaptureScreenResult(boolean isSuccess, int prepoint) {
    }

    /** Called just before a screenshot is taken. */
    public void onPreCapture(int type, int prepoint) {
    }

    /** Time stamp of every shown frame; called on the player's thread. */
    protected void onVideoPTS(long videoPTS) {
    }

    /** Bit rate of the stream, once a second after StartGetBitRate(); called on the main thread. */
    protected void onAvBytesPerSec(int bytesPerSec) {
    }
}
