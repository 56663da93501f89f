/*
 * Draws a standard SeekBar turned upright and sets its progress from the vertical touch position,
 * bottom meaning 0 and top meaning max. Measuring and sizing pass swapped width and height to the
 * superclass, and drawing rotates the canvas to match. onTouchEvent replaces the superclass
 * tracking with trackTouchEvent. Inside a scrolling container, dragging starts only after the
 * finger moves past the touch slop, and the single listener callback fires when the finger lifts.
 */
package com.landalia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.SeekBar;

import com.valtatro.R;

public class VerticalSeekBar extends SeekBar {
    /**
     * Set by the caller, not detected from the parent. It decides whether ACTION_DOWN starts
     * dragging at once.
     */
    private boolean isInScrollingContainer = false;
    /**
     * Added to progress only when the touch lies between the paddings. As a field, it starts at 0.
     */
    float mTouchProgressOffset;

    public VerticalSeekBar(Context context) {
        super(context);
        mScaledTouchSlop  = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaledTouchSlop  = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The touch slop is set in every constructor.
        mScaledTouchSlop  = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean isInScrollingContainer() {
        return isInScrollingContainer;
    }

    public void setInScrollingContainer(boolean isInScrollingContainer) {
        this.isInScrollingContainer = isInScrollingContainer;
    }

    /**
     * Swaps the dimensions so the superclass lays out its track for the upright orientation.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    /**
     * Measures as if horizontal, then swaps the result; for example, a 40x300 request is measured
     * as 300x40 and reported as 40x300.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    /**
     * Rotating by -90 after translating by -height maps a horizontal point (x, y) to (y, height -
     * x). Progress start lands at the bottom and max at the top, as trackTouchEvent expects.
     */
    @Override
    protected synchronized void onDraw(Canvas c) {
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    private OnVerticalSeekBarChangeListener seekBarListener;

    private float mTouchDownY;
    private boolean mIsDragging;
    private int mScaledTouchSlop;
    /**
     * Disabled bars consume nothing. Every other event returns true, so the gesture stays with
     * this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setThumb(getResources().getDrawable(R.drawable.circle_p));
                // In a scrolling container, only the down position is recorded, and dragging waits
                // for ACTION_MOVE to pass the slop.
                if(isInScrollingContainer()){
                    mTouchDownY = event.getY();
                }else{
                    setPressed(true);
                    invalidate();

                    onStartTrackingTouch();
                    trackTouchEvent(event);
                    // Stops parents from intercepting the rest of the gesture.
                    attemptClaimDrag();
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                }
                break;
            case MotionEvent.ACTION_MOVE:

                if(mIsDragging){
                    trackTouchEvent(event);
                }else{
                    final float y = event.getY();
                    if(Math.abs(y - mTouchDownY) > mScaledTouchSlop){
                        setPressed(true);
                        invalidate();
                        onStartTrackingTouch();
                        trackTouchEvent(event);
                        attemptClaimDrag();
                    }
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_UP:
                // Restores the normal thumb, ends dragging and reports to the listener once the
                // finger lifts.
                setThumb(getResources().getDrawable(R.drawable.circle));
                onStopTrackingTouch();
                setPressed(false);
                if (seekBarListener != null) {
                    seekBarListener.onStartTrackingTouch(this);
                }
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Height 200 with padding 10 and 10 gives available 180. y=100 gives scale (180-100+10)/180 =
     * 0.5, so max 100 gives 50 plus the offset. Above the top padding the progress is max; below
     * the bottom padding it is 0.
     */
    private void trackTouchEvent(MotionEvent event) {
        final int height = getHeight();
        final int top = getPaddingTop();
        final int bottom = getPaddingBottom();
        final int available = height - top - bottom;
        int y = (int)event.getY();
        float scale;
        float progress = 0;
        if(y > height - bottom){
            scale = 0.0f;
        }
        else if(y < top){
            scale = 1.0f;
        }else{
            scale = (float)(available - y + top) / (float)available;
            progress = mTouchProgressOffset;
        }

        final int max = getMax();

        progress += scale * max;

        setProgress((int)progress);
    }


    void onStartTrackingTouch() {
        mIsDragging = true;
    }

    void onStopTrackingTouch(){
        mIsDragging = false;
    }
    private void attemptClaimDrag(){
        ViewParent p = getParent();
        if(p != null){
            p.requestDisallowInterceptTouchEvent(true);
        }
    }
    /**
     * Re-runs the swapped size pass after every progress change, passing 0 as the old size.
     */
    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    public void setSeeckListen(OnVerticalSeekBarChangeListener l){
        this.seekBarListener = l;
    }

    public interface OnVerticalSeekBarChangeListener {
        abstract void onStartTrackingTouch(VerticalSeekBar seekBar);
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
    }
}
