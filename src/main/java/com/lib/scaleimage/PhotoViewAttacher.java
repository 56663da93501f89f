/*
 * Keeps an ImageView's picture fitted to the view and lets touches zoom and pan it through two
 * matrices. baseMatrix fits the drawable into the view, suppMatrix holds the user's zoom and
 * offset, and drawMatrix, their product, is handed to the view. onTouch feeds the scale, drag and
 * tap detectors in turn. A pinch or drag changes suppMatrix, then apply() pulls the picture back
 * over the view before it is redrawn.
 */
package com.lib.scaleimage;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Zoom and pan of one ImageView. The picture is first fitted into the view; a double tap steps
 * through the three scales, a pinch scales, a drag moves a zoomed picture. While the picture is
 * not zoomed the parent (the pager) may take the drag.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener, GestureListener,
        ScaleGestureDetector.OnScaleGestureListener {
    /**
     * These bound suppMatrix's scale, which is the zoom relative to the fitted picture; setScale
     * and onScale refuse any scale outside [minScale, maxScale].
     */
    public float minScale = 1f;
    public float midScale = 1.75f;
    public float maxScale = 3f;
    public OnPhotoTapListener photoTapListener;
    public OnViewTapListener viewTapListener;

    final PhotoGestureListener gestureListener;
    private final ImageView imageView;
    /**
     * Fit of the drawable into the view; only update() sets it.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan, applied after the fit; update() resets it to identity.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * A reused buffer that drawMatrix() rebuilds on every call, so its content is current only
     * right after that call.
     */
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private final GestureDetector tapDetector;
    private final ScaleGestureDetector scaleDetector;
    private final TouchDetector dragDetector;

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // With the MATRIX scale type the view draws with the matrix passed to setImageMatrix;
        // other scale types would ignore it.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        gestureListener = new PhotoGestureListener(this);
        // The default listener consumes nothing itself; double taps reach gestureListener, which
        // is attached on the next line.
        tapDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener());
        tapDetector.setOnDoubleTapListener(gestureListener);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), this);
        dragDetector = new MoveGestureDetector(imageView.getContext());
        dragDetector.setListener(this);
    }

    public ImageView getImageView() {
        return imageView;
    }

    /** fits the picture into the view again, unzoomed */
    public void update() {
        baseMatrix.reset();
        suppMatrix.reset();
        Drawable d = imageView.getDrawable();
        int vw = imageView.getWidth(), vh = imageView.getHeight();
        // With no drawable, a view not yet laid out (size 0) or a picture of unknown size,
        // baseMatrix stays identity; onLayoutChange calls update again once the size changes.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        imageView.setImageMatrix(drawMatrix());
    }

    public float getScale() {
        suppMatrix.getValues(values);
        // Only the x scale is read; suppMatrix is only ever scaled uniformly, so after a pinch
        // from 1 by a factor of 1.75 this returns 1.75.
        return values[Matrix.MSCALE_X];
    }

    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        if (scale < minScale || scale > maxScale) {
            return;
        }
        // setScale replaces all of suppMatrix, dropping the current pan; apply() then centres or
        // clamps the picture.
        suppMatrix.setScale(scale, scale, focalX, focalY);
        apply();
    }

    /** where the picture is drawn in the view, null without a picture */
    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix().mapRect(rect);
        return rect;
    }

    private Matrix drawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /** keeps the picture over the view (centred while smaller than it) and shows it */
    private void apply() {
        RectF r = getDisplayRect();
        if (r != null) {
            // Moves the picture by the correction offset() computes for each axis.
            suppMatrix.postTranslate(offset(r.left, r.right, imageView.getWidth()), offset(r.top, r.bottom, imageView.getHeight()));
        }
        imageView.setImageMatrix(drawMatrix());
    }

    /**
     * When the picture fits within size, it is centred: start 10, end 110, size 200 gives 90 - 10
     * = 40, so the picture lands at 50..150. When it is larger, a gap at an edge is closed: start
     * 30 returns -30, and start -150 with end 350 in a view of 400 returns 50. Otherwise the
     * result is 0.
     */
    private static float offset(float start, float end, int size) {
        float len = end - start;
        if (len <= size) {
            return (size - len) / 2 - start;
        }
        return start > 0 ? -start : end < size ? size - end : 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        if (imageView.getDrawable() == null) {
            return false;
        }
        ViewParent parent = v.getParent();
        if (parent != null && e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A zoomed picture stops the parent from intercepting, so the drag pans the picture;
            // at minimum scale the parent may take the drag.
            parent.requestDisallowInterceptTouchEvent(getScale() > minScale);
        }
        scaleDetector.onTouchEvent(e);
        // Drags are skipped during a pinch, so the two gestures never move the matrix at once.
        if (!scaleDetector.isInProgress()) {
            dragDetector.onTouchEvent(e);
        }
        tapDetector.onTouchEvent(e);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of size refits the picture; a move without a resize keeps the zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    @Override
    public void onDrag(float dx, float dy) {
        if (getScale() <= minScale) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        apply();
    }

    @Override
    public void onFling(float velocityX, float velocityY) {
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        // The check works on the product: a scale of 2.8 times a factor of 1.2 gives 3.36, above
        // maxScale, so that step is dropped rather than clipped.
        float next = getScale() * factor;
        if (next >= minScale && next <= maxScale) {
            suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            apply();
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true makes the detector go on to call onScale.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
