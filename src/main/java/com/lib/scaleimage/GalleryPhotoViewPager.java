/*
 * Pages through photos like a normal ViewPager, but lets swipes through only when the shared
 * TouchImageView permits them. If allowsPaging() is true, every event goes to the pager. Otherwise
 * only drags toward a direction the image's canSwipeNext or canSwipePrevious flag opens are
 * forwarded. onTouchEvent and onInterceptTouchEvent run the same steps. On ACTION_DOWN they store
 * the press point in downX/downY and, through computeDragDelta, in lastTouchPoint. On MOVE and UP
 * the horizontal distance from that point picks the branch. Exceptions thrown by ViewPager's own
 * handlers are caught and printed, not passed on.
 */
package com.lib.scaleimage;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lib.imagesee.TouchImageView;

/**
 *
 * @ ViewPager+PhotoGallery
 *
 */
public class GalleryPhotoViewPager extends ViewPager {


    /**
     * Must be assigned before the first touch event arrives, because both touch handlers read its
     * paging flags without a null check.
     */
    public TouchImageView touchImageView;
    protected OnItemClickListener itemClickListener;
    /**
     * Press position from the most recent ACTION_DOWN, compared at ACTION_UP to tell a tap from a
     * drag.
     */
    private float downX, downY;


    public interface OnItemClickListener {
        //设置单击的监听器
    }


    public GalleryPhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the x/y distance of pointer 0 from the point stored at the last ACTION_DOWN, for
     * MOVE and UP only. DOWN and every other action yield null. Example: down at x=300, then a
     * move to x=250, gives delta[0] = -50, a leftward drag.
     */
    @TargetApi(5)
    private float[] computeDragDelta(MotionEvent e) {
        int actionCode = e.getAction();
        float[] delta = null;
        // ACTION_MASK strips the pointer-index bits, so only the action kind is compared.
        switch (actionCode & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchPoint = new PointF(e.getX(0),
                        +e.getY(0));
            }


            break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP: {
                PointF current = new PointF(e.getX(0),
                        +e.getY(0));
                delta = new float[]{current.x - lastTouchPoint.x,
                        current.y - lastTouchPoint.y};

            }


            break;
        }

        return delta;

    }

    /**
     * Position of pointer 0 at the last ACTION_DOWN; the base for every delta until the next
     * press.
     */
    PointF lastTouchPoint;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {

            float locationX = ev.getX();
            float locationY = ev.getY();
            if (isTapMovement(downX, locationX, downY, locationY)) {
                if (this.itemClickListener != null) {
                    this.getCurrentItem();
                }
            } else {
                try {
                    super.onTouchEvent(ev);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // The press point is stored after the UP check, so it is ready for the next gesture's
        // release comparison.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }

        float delta[] = computeDragDelta(ev);

        // When the image allows paging, the pager gets the event unchanged and its result is
        // returned.
        if (this.touchImageView.allowsPaging()) {
            try {
                handled = super.onTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (delta != null && this.touchImageView.canSwipeNext && delta[0] < 0) {
            try {
                return super.onTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (delta != null && this.touchImageView.canSwipePrevious && delta[0] > 0) {
            try {
                return super.onTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (delta == null && (this.touchImageView.canSwipePrevious || this.touchImageView.canSwipeNext)) {
            try {
                handled = super.onTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Stays false when no branch forwarded the event or when the forwarded call threw.
        return handled;
    }

    /**
     * Same branching as onTouchEvent, applied to interception: a true result lets the pager take
     * the gesture away from its child view.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        boolean handled = false;
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {

            float locationX = ev.getX();
            float locationY = ev.getY();

            if (isTapMovement(downX, locationX, downY, locationY)) {
                if (this.itemClickListener != null) {
                    this.getCurrentItem();
                }
            } else {
                try {
                    super.onInterceptTouchEvent(ev);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        float delta[] = computeDragDelta(ev);

        if (this.touchImageView.allowsPaging()) {
            try {
                handled = super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (delta != null && this.touchImageView.canSwipeNext && delta[0] < 0) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (delta != null && this.touchImageView.canSwipePrevious && delta[0] > 0) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (delta == null && (this.touchImageView.canSwipePrevious || this.touchImageView.canSwipeNext)) {
            try {
                handled = super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return handled;
    }

    /**
     * A release counts as a tap only if it stays within 5 pixels of the press on both axes.
     * Example: down (100,100), up (104,97) is a tap; up (106,100) is not.
     */
    private static boolean isTapMovement(float downX, float downX2, float downY,
                                         float downY2) {
        float ox = Math.abs(downX - downX2);
        float oy = Math.abs(downY - downY2);
        if ((ox > 5) || (oy > 5))
            return false;
        return true;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
