/* Stand-in for the gwell panorama renderer view (not served): instead of projecting the fisheye
   picture in OpenGL it draws the picture as it is (cut to the set circle, if any). Pictures come
   from a file (a(String)), from the video stream it is bound to (setVideoFrame: it shows the newest
   picture behind the P2P player's frame handle), or through getSurfaceTexture() from a media
   player. It reports onPanoReady once it is laid out. */
package com.gwell.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.p2p.core.MediaPlayer;

public class PanoView extends View {

    /** How often a bound view looks for a new frame of its stream. */
    private static final long FRAME_POLL_MS = 200;
    /** Centre (0..1 of the picture) and diameter (0..1 of its shorter side) of the picture circle. */
    private static float cutX = -1;
    private static float cutY = -1;
    private static float cutRatio = -1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private PanoListener panoListener;
    private boolean ready = false;
    private boolean readyReported = false;
    private Bitmap picture;
    private long videoFrame = 0;
    private int showMode = 1;
    private boolean wideAngleAuto = false;
    private int imageCount = 0;
    private int videoWidth;
    private int videoHeight;
    private SurfaceTexture surfaceTexture;

    /** Shows the newest picture of the bound stream, while the view is bound to one. */
    private final Runnable pollFrame = new Runnable() {
        @Override
        public void run() {
            if (videoFrame == 0) {
                return;
            }
            Bitmap frame = MediaPlayer.getFrameBitmap(videoFrame);
            if (frame != null && frame != picture) {
                showPicture(frame);
            }
            mainHandler.postDelayed(this, FRAME_POLL_MS);
        }
    };

    public PanoView(Context context) {
        super(context);
    }

    public PanoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanoListener(PanoListener listener) {
        this.panoListener = listener;
        reportReady();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!ready && right > left && bottom > top) {
            ready = true;
            // reported after the layout pass, as the real renderer does once its surface exists
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    reportReady();
                }
            });
        }
    }

    /** onPanoReady goes out once, when the view is laid out and has a listener. */
    private void reportReady() {
        if (ready && !readyReported && panoListener != null) {
            readyReported = true;
            panoListener.onPanoReady();
        }
    }

    /** 1 plain picture, 2..5 the projections of a 360 lens, 6 that of the special lenses. */
    public void setShowMode(int mode) {
        this.showMode = mode;
        invalidate();
    }

    /** the projection set last (what the real renderer would be showing) */
    public int getShowMode() {
        return showMode;
    }

    public void setWideAngleAuto(boolean auto) {
        this.wideAngleAuto = auto;
    }

    /** Binds the view to the frames behind a video frame handle of the P2P player; 0 unbinds it. */
    public void setVideoFrame(long frameId) {
        this.videoFrame = frameId;
        mainHandler.removeCallbacks(pollFrame);
        if (frameId != 0) {
            mainHandler.post(pollFrame);
        }
    }

    public static void setCutRatio(float x, float y, float ratio) {
        cutX = x;
        cutY = y;
        cutRatio = ratio;
    }

    public static void setCutParams(float x, float y, float ratio) {
        setCutRatio(x, y, ratio);
    }

    /** Shows the picture file at path. */
    public void a(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return;
        }
        showPicture(bitmap);
        imageCount++;
        if (panoListener != null) {
            panoListener.onImageLoaded(imageCount, path);
        }
    }

    /** Size of the video a media player draws through getSurfaceTexture(). */
    public void a(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
        if (surfaceTexture != null) {
            surfaceTexture.setDefaultBufferSize(width, height);
        }
    }

    public SurfaceTexture getSurfaceTexture() {
        if (surfaceTexture == null) {
            surfaceTexture = new SurfaceTexture(0);
            if (videoWidth > 0 && videoHeight > 0) {
                surfaceTexture.setDefaultBufferSize(videoWidth, videoHeight);
            }
        }
        return surfaceTexture;
    }

    private void showPicture(Bitmap bitmap) {
        picture = bitmap;
        invalidate();
        if (panoListener != null) {
            panoListener.onFrameReady();
        }
    }

    /** The renderer takes the touches (the real one turns the view with them). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        setVideoFrame(0);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (picture == null) {
            return;
        }
        int w = picture.getWidth();
        int h = picture.getHeight();
        Rect src = new Rect(0, 0, w, h);
        if (cutRatio > 0 && cutRatio <= 1 && cutX >= 0 && cutY >= 0) {
            int size = (int) (Math.min(w, h) * cutRatio);
            int cx = (int) (w * cutX);
            int cy = (int) (h * cutY);
            src.set(Math.max(0, cx - size / 2), Math.max(0, cy - size / 2),
                    Math.min(w, cx + size / 2), Math.min(h, cy + size / 2));
        }
        // fit the picture into the view, keeping its proportions
        float scale = Math.min((float) getWidth() / src.width(), (float) getHeight() / src.height());
        int dw = (int) (src.width() * scale);
        int dh = (int) (src.height() * scale);
        int left = (getWidth() - dw) / 2;
        int top = (getHeight() - dh) / 2;
        canvas.drawBitmap(picture, src, new Rect(left, top, left + dw, top + dh), paint);
    }
}
