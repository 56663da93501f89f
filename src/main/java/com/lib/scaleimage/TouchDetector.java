package com.lib.scaleimage;

import android.view.MotionEvent;

/**
 * Turns touches into drags and flings for a GestureListener.
 */
public interface TouchDetector {
    boolean onTouchEvent(MotionEvent e);

    boolean isScaling();

    void setListener(GestureListener listener);
}
