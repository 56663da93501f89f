package com.p2p.core;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Watches the touches a layout dispatches and tells its callback about confirmed single taps.
 */
public class TouchGestureHelper {

    private final GestureDetector detector;
    private final GestureCallback callback;

    public TouchGestureHelper(Context context, GestureCallback callback) {
        this.callback = callback;
        this.detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return TouchGestureHelper.this.callback != null
                        && TouchGestureHelper.this.callback.onTap(e);
            }
        });
    }

    public boolean onTouchEvent(MotionEvent ev) {
        return detector.onTouchEvent(ev);
    }

    /** Subclasses override the gestures they want; the defaults consume nothing. */
    public static class GestureCallback {
        public boolean onTap(MotionEvent ev) {
            return false;
        }
    }
}
