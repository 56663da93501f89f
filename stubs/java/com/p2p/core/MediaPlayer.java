/* Stand-in for the camera P2P SDK's native media bridge (not served): start() runs the decoder of
   the call in progress, which here paints the device's test picture (com.p2p.core.sim.TestPicture)
   five times a second into the P2PView set with setDisplay (or the last one shown), reports the
   first frame to the listeners (vRetPostFromeNative 10, vRetPlaySize, vRetPlayNumber) and feeds the
   PTS, bit-rate and capture listeners. The i*() commands go to the device like P2PClient's. */
package com.p2p.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.p2p.core.sim.SimDevice;
import com.p2p.core.sim.TestPicture;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MediaPlayer {
    private static final String TAG = "MediaPlayer";
    private static final int FRAME_MS = 200;
    private static final MediaPlayer INSTANCE = new MediaPlayer();
    private static final long FRAME_HANDLE = 0x50325056L;

    public interface CaptureListener {
        void onCaptureScreenResult(boolean isSuccess, int prepoint);

        void onPreCapture(int type, int prepoint);
    }

    public interface VideoPTSListener {
        void onVideoPTS(long videoPTS);
    }

    public interface AvBytesPerSecListener {
        void onAvBytesPerSec(int bytesPerSec);
    }

    private P2PView display;
    private CaptureListener captureListener;
    private VideoPTSListener ptsListener;
    private AvBytesPerSecListener bytesListener;
    private volatile boolean running;
    private volatile int generation;
    private boolean muted = true;
    private boolean talking;
    private int[] lastPixels;
    private int lastW, lastH;
    private Bitmap lastFrame;
    private long frameNo;
    private Handler main;

    public static MediaPlayer getInstance() {
        return INSTANCE;
    }

    /** prepares the decoder for a new stream */
    public static void nativeInit(MediaPlayer player) {
        synchronized (player) {
            player.frameNo = 0;
        }
    }

    /** the phone's display facts the decoder adapts to; only logged here */
    public static void native_init_hardMessage(Object first, Object second) {
        Log.i(TAG, "hardware: " + first + " / " + second);
    }

    public void setDisplay(P2PView view) {
        display = view;
    }

    public void setCaptureListener(CaptureListener l) {
        captureListener = l;
    }

    public void setVideoPTSListener(VideoPTSListener l) {
        ptsListener = l;
    }

    public void setAvBytesPerSecListener(AvBytesPerSecListener l) {
        bytesListener = l;
    }

    static int width(int mode) {
        return mode == 7 ? 1280 : mode == 6 ? 320 : 640;
    }

    static int height(int mode) {
        return width(mode) * 9 / 16;
    }

    /** starts showing the call's video; without a call in progress there is nothing to show */
    public synchronized void start(int mode) {
        if (running) {
            return;
        }
        if (P2PClient.current() == null) {
            Log.w(TAG, "start: no call in progress");
            return;
        }
        running = true;
        int gen = ++generation;
        Thread frameThread = new Thread(() -> frames(gen), "p2p-video");
        frameThread.setDaemon(true);
        frameThread.start();
    }

    boolean isRunning() {
        return running;
    }

    void stopFrames() {
        running = false;
        talking = false;
    }

    private void frames(int gen) {
        boolean first = true;
        long started = System.currentTimeMillis();
        while (running && gen == generation) {
            P2PClient.Session s = P2PClient.current();
            if (s == null) {
                break;
            }
            SimDevice d = s.device;
            int w = width(s.videoMode), h = height(s.videoMode);
            long pts;
            if (s.playback && s.record != null) {
                pts = s.record.startMillis() + s.pos * 1000L;
            } else {
                pts = System.currentTimeMillis();
            }
            long n;
            synchronized (this) {
                n = frameNo++;
            }
            int pan = d.pan;
            if (d.cruise > 0) {
                pan = (int) (100 * Math.sin(n * d.cruise / 20.0));
            }
            int[] px = TestPicture.paint(w, h, d.id, pts, n, pan, d.tilt);
            Bitmap bmp = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
            synchronized (this) {
                lastPixels = px;
                lastW = w;
                lastH = h;
                lastFrame = bmp;
            }
            P2PView view = display != null ? display : P2PView.shown();
            if (view != null) {
                view.showFrame(bmp);
            }
            P2PClient.getInstance().frameShown(pts, w, h, n);
            if (ptsListener != null) {
                ptsListener.onVideoPTS(pts);
            }
            if (first) {
                first = false;
                P2PClient.getInstance().displayStarted(w, h);
            }
            if (bytesListener != null && n % 5 == 0) {
                int bytes = w * h * 3 / 50 + (talking ? 4000 : 0) + (s.audio && !muted ? 8000 : 0);
                AvBytesPerSecListener l = bytesListener;
                onMain(() -> l.onAvBytesPerSec(bytes));
            }
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (gen == generation) {
            running = false;
        }
        Log.i(TAG, "video stopped after " + (System.currentTimeMillis() - started) + " ms");
    }

    private void onMain(Runnable r) {
        if (main == null) {
            main = new Handler(Looper.getMainLooper());
        }
        main.post(r);
    }

    /** the handle of the picture buffer a renderer (PanoView) draws from */
    public static long GetVideoFrameId() {
        return FRAME_HANDLE;
    }

    /** the newest picture behind a frame handle, null before the first frame */
    public static synchronized Bitmap getFrameBitmap(long frameId) {
        return frameId == FRAME_HANDLE ? INSTANCE.lastFrame : null;
    }

    /** mute of the phone's microphone: unmuted while the call's audio or the audio record is open, the camera plays it */
    public void _SetMute(boolean mute) throws IOException {
        muted = mute;
        updateTalk();
    }

    private void updateTalk() {
        P2PClient.Session s = P2PClient.current();
        if (s != null) {
            synchronized (s.device) {
                s.device.talking = (talking || s.audio) && !muted;
            }
        }
    }

    /** gesture 5 switches the gyroscope tracking on (1) or off (0) */
    public void _OnGesture(int type, int a, int b, int c) throws IOException {
        Log.i(TAG, "gesture " + type + " " + a + " " + b + " " + c);
    }

    /** talk: the phone's microphone goes to the camera */
    public static void openAudioRecord() {
        INSTANCE.talking = P2PClient.current() != null;
        INSTANCE.updateTalk();
    }

    /**
     * PTZ command of the steering wheel / 3D gestures: option 0 left, 1 right, 2 up, 3 down (data[0]
     * the step, 10 when missing); the camera turns and the picture follows.
     */
    public void native_p2p_hxst_control(int cmdOption, byte[] data) {
        P2PClient.Session s = P2PClient.current();
        if (s == null) {
            return;
        }
        int step = data != null && data.length > 0 && data[0] != 0 ? Math.abs(data[0]) : 10;
        SimDevice d = s.device;
        synchronized (d) {
            switch (cmdOption) {
                case 0:
                    d.pan = Math.max(-100, d.pan - step);
                    break;
                case 1:
                    d.pan = Math.min(100, d.pan + step);
                    break;
                case 2:
                    d.tilt = Math.max(-100, d.tilt - step);
                    break;
                case 3:
                    d.tilt = Math.min(100, d.tilt + step);
                    break;
                default:
                    Log.i(TAG, "ptz option " + cmdOption);
            }
        }
    }

    /** saves the picture shown now to the file name; the capture listener hears the result */
    public static void ScreenShot(String name) {
        int[] px;
        int w, h;
        synchronized (INSTANCE) {
            px = INSTANCE.lastPixels;
            w = INSTANCE.lastW;
            h = INSTANCE.lastH;
        }
        boolean ok = false;
        if (px != null && name != null) {
            try {
                TestPicture.writeBmp(new File(name), px, w, h);
                ok = true;
            } catch (IOException e) {
                Log.e(TAG, "screenshot " + name, e);
            }
        }
        CaptureListener l = INSTANCE.captureListener;
        if (l != null) {
            boolean result = ok;
            INSTANCE.onMain(() -> l.onCaptureScreenResult(result, -1));
        }
    }

    /** the HA1 digest (MD5 hex of "user:realm:password") the camera keeps for RTSP; "errror" on failure */
    public static String RTSPEntry(String userRealmPwd) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(userRealmPwd.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : md5) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return "errror";
        }
    }

    public static void iSetRTSPPwd(int id, int pwd, int msgId, int cmd, int rtspPwd, byte[] entry, int pwdLen,
                                   byte[] reserved, int ip) {
        String e = entry == null ? "" : new String(entry, StandardCharsets.US_ASCII).trim();
        P2PClient.getInstance().setRtspPassword(String.valueOf(id), String.valueOf(pwd), String.valueOf(rtspPwd), e);
    }

    public static void iGetNPCSettings(int id, int pwd, int msgId, int ip) {
        P2PClient.getInstance().npcGet(String.valueOf(id), String.valueOf(pwd));
    }

    public static void iSetNPCSettings(int id, int pwd, int msgId, int type, int value, int ip) {
        P2PClient.getInstance().npcSet(String.valueOf(id), String.valueOf(pwd), type, value);
    }

    public static void iExtendedCmd(int id, int pwd, int msgId, byte[] data, int len, int ip) {
        P2PClient.getInstance().extendedCmd(String.valueOf(id), String.valueOf(pwd), data, len);
    }
}
