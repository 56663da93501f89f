package com.p2p.core;

import android.view.MotionEvent;

/**
 * Sorts the touches on the video view into single taps and one-finger drags. A drag is reported
 * with its first (down) and last (up) event, a tap with its up event.
 */
public class P2PGestureDetector {

    /** Movement up to this many pixels still counts as a tap. */
    private static final int TAP_SLOP = 20;
    /** A press held longer than this is no tap. */
    private static final long TAP_TIMEOUT = 500;

    private final Callback callback;
    private MotionEvent downEvent;
    private boolean multiTouch = false;

    public P2PGestureDetector(Callback callback) {
        this.callback = callback;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                recycleDown();
                downEvent = MotionEvent.obtain(event);
                multiTouch = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // pinches belong to the view's own zoom, not to this detector
                multiTouch = true;
                break;
            case MotionEvent.ACTION_UP:
                if (downEvent != null && !multiTouch && callback != null) {
                    float dx = event.getX() - downEvent.getX();
                    float dy = event.getY() - downEvent.getY();
                    boolean still = Math.abs(dx) <= TAP_SLOP && Math.abs(dy) <= TAP_SLOP;
                    if (still) {
                        if (event.getEventTime() - downEvent.getEventTime() <= TAP_TIMEOUT) {
                            callback.onSingleTap(event);
                        }
                    } else {
                        callback.onZoomGesture(downEvent, event);
                    }
                }
                recycleDown();
                break;
            case MotionEvent.ACTION_CANCEL:
                recycleDown();
                break;
            default:
                break;
        }
        return true;
    }

    private void recycleDown() {
        if (downEvent != null) {
            downEvent.recycle();
            downEvent = null;
        }
    }

    public interface Callback {
        void onSingleTap(MotionEvent e);

        void onZoomGesture(MotionEvent start, MotionEvent end);
    }
}
