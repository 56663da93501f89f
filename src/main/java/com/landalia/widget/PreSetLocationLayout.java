package com.landalia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Row of the lock screen's preset positions; the screen answers through PreSetLocationListener.
 */
public class PreSetLocationLayout extends LinearLayout {

    public PreSetLocationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface PreSetLocationListener {
        /** Save the current camera position as the next free preset. */
        void addPresetLocation();

        /** Turn the camera to preset position. */
        void lookPresetLocation(int position);
    }
}
