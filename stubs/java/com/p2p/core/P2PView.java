/* Stand-in for the camera P2P SDK's video surface (not served): shows the pictures MediaPlayer
   decodes (fitted, with black bands), zooms and pans on pinch, drag and double tap, hides and shows
   its linked control views on tap, and when the call is ready (f()) tells the player it may start
   with the broadcast com.p2p.core.P2P_WINDOW_READY_TO_START. */
package com.p2p.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

import java.lang.ref.WeakReference;

public class P2PView extends BaseP2PView {
    public static final String WINDOW_READY = "com.p2p.core.P2P_WINDOW_READY_TO_START";
    private static final float MAX_SCALE = 3f;

    // call type and mode from P2P_ACCEPT; q and r are the names some callers use for them
    public static int callType;
    public static int callMode;
    public static int q;
    public static int r;
    /** 1 full screen, 0 half screen */
    public static int displayMode;
    /** 0 picture at its own size, 1 zoomed */
    public static int scaleMode;
    public static boolean isZoomEnabled = true;
    public static boolean isStepZoom = false;

    private static WeakReference<P2PView> lastShown = new WeakReference<>(null);

    public boolean gestureEnabled = true;
    public boolean scaleViewEnabled = false;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap frame;
    private boolean ready;
    private int orientation;
    private boolean shakeHeadPermission;
    private int panoramaSubType;
    private int panoramaMode;
    private int shapeType;
    private View[] linkedViews;
    private boolean controlShown = true;
    private float zoom = 1f;
    private float offsetX, offsetY;

    public P2PView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public P2PView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** the view the player shows into when none was set */
    static P2PView shown() {
        return lastShown.get();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        lastShown = new WeakReference<>(this);
        if (ready) {
            getContext().sendBroadcast(new Intent(WINDOW_READY));
        }
    }

    @Override
    protected int getCurrentHeight() {
        return getHeight();
    }

    @Override
    protected int getCurrentWidth() {
        return getWidth();
    }

    /** after P2P_ACCEPT: a new stream, the picture is cleared and the zoom reset */
    public void b() {
        synchronized (this) {
            frame = null;
        }
        ready = false;
        zoom = 1f;
        offsetX = offsetY = 0;
        scaleMode = 0;
        postInvalidate();
    }

    /** after P2P_READY: the surface may start showing the stream */
    public void f() {
        ready = true;
        lastShown = new WeakReference<>(this);
        if (isAttachedToWindow()) {
            getContext().sendBroadcast(new Intent(WINDOW_READY));
        }
    }

    /** a decoded picture (called on the player's thread) */
    void showFrame(Bitmap bmp) {
        synchronized (this) {
            frame = bmp;
        }
        SurfaceHolder holder = getHolder();
        Canvas c = null;
        try {
            c = holder.lockCanvas();
            if (c != null) {
                drawFrame(c);
            }
        } catch (RuntimeException e) {
            c = null;
        } finally {
            if (c != null) {
                holder.unlockCanvasAndPost(c);
            }
        }
        postInvalidate();
    }

    public synchronized Bitmap getFrame() {
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFrame(canvas);
    }

    private void drawFrame(Canvas canvas) {
        Bitmap bmp;
        synchronized (this) {
            bmp = frame;
        }
        canvas.drawColor(Color.BLACK);
        int w = getWidth(), h = getHeight();
        if (bmp == null || w == 0 || h == 0) {
            return;
        }
        float fit = Math.min(w / (float) bmp.getWidth(), h / (float) bmp.getHeight()) * zoom;
        int dw = (int) (bmp.getWidth() * fit), dh = (int) (bmp.getHeight() * fit);
        int left = (w - dw) / 2 + (int) offsetX, top = (h - dh) / 2 + (int) offsetY;
        canvas.drawBitmap(bmp, null, new Rect(left, top, left + dw, top + dh), paint);
    }

    @Override
    protected void onTap() {
        if (controlShown) {
            hideControl();
        } else {
            showControl();
        }
    }

    @Override
    protected void onPinch(int x, int y, float scale) {
        if (!scaleViewEnabled || !gestureEnabled) {
            return;
        }
        zoomAt(x, y, Math.max(1f, Math.min(MAX_SCALE, zoom * scale)));
    }

    @Override
    protected boolean onDrag(int xDiff, int yDiff) {
        if (zoom <= 1f || !gestureEnabled) {
            return false;
        }
        offsetX += xDiff;
        offsetY += yDiff;
        clampOffset();
        invalidate();
        return true;
    }

    private void zoomAt(float x, float y, float newZoom) {
        float cx = getWidth() / 2f + offsetX, cy = getHeight() / 2f + offsetY;
        float k = newZoom / zoom;
        offsetX = x + (cx - x) * k - getWidth() / 2f;
        offsetY = y + (cy - y) * k - getHeight() / 2f;
        zoom = newZoom;
        scaleMode = zoom > 1f ? 1 : 0;
        clampOffset();
        invalidate();
    }

    private void clampOffset() {
        float mx = getWidth() * (zoom - 1f) / 2f, my = getHeight() * (zoom - 1f) / 2f;
        offsetX = Math.max(-mx, Math.min(mx, offsetX));
        offsetY = Math.max(-my, Math.min(my, offsetY));
    }

    public boolean isDoubleTapEnabled() {
        return gestureEnabled;
    }

    /** doubles the picture around the tapped point, or back to its own size */
    public void doubleTap(float x, float y) {
        zoomAt(x, y, zoom > 1f ? 1f : 2f);
    }

    /** four-face panorama: the tapped quarter fills the view, a second tap shows all four */
    public void doubleTapFourFace(float x, float y) {
        float qx = x < getWidth() / 2f ? getWidth() / 4f : getWidth() * 3f / 4f;
        float qy = y < getHeight() / 2f ? getHeight() / 4f : getHeight() * 3f / 4f;
        if (zoom > 1f) {
            zoomAt(x, y, 1f);
        } else {
            zoom = 2f;
            offsetX = -(qx - getWidth() / 2f) * 2f;
            offsetY = -(qy - getHeight() / 2f) * 2f;
            scaleMode = 1;
            clampOffset();
            invalidate();
        }
    }

    public boolean getIsFourFace() {
        return panoramaMode == 4;
    }

    public void setOritation(int orientation) {
        this.orientation = orientation;
    }

    public void setShakeHeadPermission(boolean permission) {
        shakeHeadPermission = permission;
    }

    public boolean isPanorama() {
        return panoramaSubType != 0;
    }

    /** sub type of a panorama camera, 0 for a plain one */
    public void setPanorama(int subType) {
        panoramaSubType = subType;
    }

    public void setPanoramaMode(int mode) {
        panoramaMode = mode;
        invalidate();
    }

    public void setShapeType(int type) {
        shapeType = type;
        invalidate();
    }

    public int getShapeType() {
        return shapeType;
    }

    /** height of the black band above a 16:9 picture in portrait */
    public int getBlackHigh() {
        int band = (getHeight() - getWidth() * 9 / 16) / 2;
        return Math.max(0, band);
    }

    public void halfScreen() {
        displayMode = 0;
        zoomAt(getWidth() / 2f, getHeight() / 2f, 1f);
    }

    public void fullScreen() {
        displayMode = 1;
        invalidate();
    }

    /** views that hide and show with the picture's controls on tap */
    public void setLinkedView(View[] views) {
        linkedViews = views;
    }

    public void hideControl() {
        controlShown = false;
        setLinked(View.GONE);
    }

    public void showControl() {
        controlShown = true;
        setLinked(View.VISIBLE);
    }

    private void setLinked(int visibility) {
        if (linkedViews != null) {
            for (View v : linkedViews) {
                if (v != null) {
                    v.setVisibility(visibility);
                }
            }
        }
    }
}
