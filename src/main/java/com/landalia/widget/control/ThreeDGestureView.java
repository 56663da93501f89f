package com.landalia.widget.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.landalia.widget.RelativeP2PView;
import com.p2p.core.Base3DGestureActivity;

/**
 * Turns the 3D gestures on the video into HXST camera commands and marks them on the picture: a
 * drawn rectangle zooms into (or out of) that area, a tap focuses on that point. Positions are
 * sent relative to the picture, 0..10000 on each axis, as 16-bit little-endian values.
 */
public class ThreeDGestureView extends View {

    private static final int SCALE = 10000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mark;
    private boolean isFocus = false;

    public ThreeDGestureView(Context context) {
        this(context, null);
    }

    public ThreeDGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * @param startX top-left corner of the drawn area (the caller orders the points)
     * @param ratio  width / height of the picture, which is centred in the parent
     */
    public void onZoomPicture(float startX, float startY, float endX, float endY, RelativeP2PView parent,
                              Base3DGestureActivity.PictureZoomType type, float ratio,
                              GestureMoveListener listener) {
        RectF picture = pictureRect(parent, ratio);
        if (picture == null || type == Base3DGestureActivity.PictureZoomType.USELESS) {
            listener.onFailure();
            return;
        }
        float left = Math.max(picture.left, Math.min(startX, endX));
        float top = Math.max(picture.top, Math.min(startY, endY));
        float right = Math.min(picture.right, Math.max(startX, endX));
        float bottom = Math.min(picture.bottom, Math.max(startY, endY));
        if (right <= left || bottom <= top) {
            listener.onFailure();
            return;
        }
        isFocus = false;
        mark = new RectF(left, top, right, bottom);
        paint.setColor(type == Base3DGestureActivity.PictureZoomType.ZOOM_IN_PICTURE ? Color.GREEN : Color.YELLOW);
        attach(parent);
        byte[] data = new byte[8];
        putPosition(data, 0, relative(left, picture.left, picture.width()));
        putPosition(data, 2, relative(top, picture.top, picture.height()));
        putPosition(data, 4, relative(right, picture.left, picture.width()));
        putPosition(data, 6, relative(bottom, picture.top, picture.height()));
        listener.onSuccess(type == Base3DGestureActivity.PictureZoomType.ZOOM_IN_PICTURE
                ? CameraSteeringWheelView.CommandOption.ZOOM_IN_AREA
                : CameraSteeringWheelView.CommandOption.ZOOM_OUT_AREA, data);
    }

    /** A tap on the picture (ratio: its width / height, centred in the parent): focus on that point. */
    public void showCameraFocus(RelativeP2PView parent, MotionEvent event, float ratio, GestureMoveListener listener) {
        RectF picture = pictureRect(parent, ratio);
        float x = event.getX();
        float y = event.getY();
        if (picture == null || !picture.contains(x, y)) {
            listener.onFailure();
            return;
        }
        float half = 30 * getResources().getDisplayMetrics().density;
        isFocus = true;
        mark = new RectF(x - half, y - half, x + half, y + half);
        paint.setColor(Color.GREEN);
        attach(parent);
        byte[] data = new byte[4];
        putPosition(data, 0, relative(x, picture.left, picture.width()));
        putPosition(data, 2, relative(y, picture.top, picture.height()));
        listener.onSuccess(CameraSteeringWheelView.CommandOption.FOCUS_POINT, data);
    }

    /** The area of the picture inside the parent, or null before the parent is laid out. */
    private static RectF pictureRect(ViewGroup parent, float ratio) {
        int width = parent.getWidth();
        int height = parent.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        if (ratio <= 0) {
            return new RectF(0, 0, width, height);
        }
        float pictureHeight = width / ratio;
        if (pictureHeight <= height) {
            float top = (height - pictureHeight) / 2;
            return new RectF(0, top, width, top + pictureHeight);
        }
        float pictureWidth = height * ratio;
        float left = (width - pictureWidth) / 2;
        return new RectF(left, 0, left + pictureWidth, height);
    }

    private static int relative(float value, float start, float length) {
        return Math.round((value - start) * SCALE / length);
    }

    private static void putPosition(byte[] data, int offset, int value) {
        data[offset] = (byte) (value & 0xFF);
        data[offset + 1] = (byte) ((value >> 8) & 0xFF);
    }

    private void attach(ViewGroup parent) {
        if (getParent() != parent) {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
            parent.addView(this);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mark == null) {
            return;
        }
        if (isFocus) {
            // corner brackets of a focus frame
            float len = mark.width() / 4;
            canvas.drawLine(mark.left, mark.top, mark.left + len, mark.top, paint);
            canvas.drawLine(mark.left, mark.top, mark.left, mark.top + len, paint);
            canvas.drawLine(mark.right, mark.top, mark.right - len, mark.top, paint);
            canvas.drawLine(mark.right, mark.top, mark.right, mark.top + len, paint);
            canvas.drawLine(mark.left, mark.bottom, mark.left + len, mark.bottom, paint);
            canvas.drawLine(mark.left, mark.bottom, mark.left, mark.bottom - len, paint);
            canvas.drawLine(mark.right, mark.bottom, mark.right - len, mark.bottom, paint);
            canvas.drawLine(mark.right, mark.bottom, mark.right, mark.bottom - len, paint);
        } else {
            canvas.drawRect(mark, paint);
        }
    }

    public interface GestureMoveListener {
        void onSuccess(CameraSteeringWheelView.CommandOption commandOption, byte[] data);

        void onFailure();
    }
}
