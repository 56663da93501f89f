package com.landalia.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the first-use guide overlays on the live view. A GuideListner hears when the overlay
 * is attached, removed, and when the screen turns (layout state = Configuration orientation,
 * 2 for landscape).
 */
public class GuideRelayout extends RelativeLayout {
    private GuideListner<GuideRelayout> guideListner;

    public GuideRelayout(Context context) {
        super(context);
    }

    public GuideRelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (guideListner != null) {
            guideListner.onGuideShow(this);
            guideListner.onLayoutState(this, getResources().getConfiguration().orientation);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (guideListner != null) {
            guideListner.onGuideDismiss(this);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (guideListner != null) {
            guideListner.onLayoutState(this, newConfig.orientation);
        }
    }

    public interface GuideListner<T extends GuideRelayout> {
        void onGuideShow(T guideLayout);

        void onGuideDismiss(T guideLayout);

        void onLayoutState(T guideLayout, int layoutState);
    }
}
