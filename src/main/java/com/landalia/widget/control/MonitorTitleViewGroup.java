package com.landalia.widget.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Title bar of the playback screen; its back button answers through onTitleClickListner.
 */
public class MonitorTitleViewGroup extends RelativeLayout {

    public MonitorTitleViewGroup(Context context) {
        super(context);
    }

    public MonitorTitleViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface onTitleClickListner {
        void onBackClick(View view);
    }
}
