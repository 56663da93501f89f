package com.landalia.widget.control;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valtatro.R;

/**
 * Control bar of a panorama camera in landscape: record (0), sound (1), screenshot (2), hold to
 * talk (3) and gyro tracking (4, value 0) or, on 180 degree panoramas, auto cruise (4, value 1).
 */
public class MonitorPanView extends LinearLayout {

    private static final int ITEM_RECORD = 0;
    private static final int ITEM_VOICE = 1;
    private static final int ITEM_SCREENSHOT = 2;
    private static final int ITEM_SPEAK = 3;
    private static final int ITEM_MOTION = 4;

    private final ImageView[] items = new ImageView[5];
    /** Value item 4 reports: 0 gyro tracking, 1 auto cruise. */
    private int motionValue;
    private onMonitorPanClickListner listner;

    public MonitorPanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, 0);
    }

    public MonitorPanView(Context context, int subType) {
        super(context);
        init(context, subType);
    }

    private void init(Context context, int subType) {
        // subtypes 34 and 36 are the 180 degree panoramas, which cruise instead of tracking
        motionValue = (subType == 34 || subType == 36) ? 1 : 0;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0x66000000);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(params);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);

        int[][] images = {
                {R.drawable.playback_recod, R.drawable.playback_recod_p},
                {R.drawable.monitor_l_pan_voice, R.drawable.monitor_l_pan_voice_p},
                {R.drawable.monitor_l_pan_screenshot, R.drawable.monitor_l_pan_screenshot_p},
                {R.drawable.monitor_l_pan_speak, R.drawable.monitor_l_pan_speak_p},
                motionValue == 1
                        ? new int[]{R.drawable.monitor_l_pan_auto, R.drawable.monitor_l_pan_auto_p}
                        : new int[]{R.drawable.monitor_l_pan_gyro, R.drawable.monitor_l_pan_gyro_p}};
        for (int i = 0; i < items.length; i++) {
            final int position = i;
            ImageView item = new ImageView(context);
            item.setPadding(padding, padding, padding, padding);
            items[i] = item;
            setItemImage(i, images[i]);
            if (i == ITEM_SPEAK) {
                item.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction() & MotionEvent.ACTION_MASK;
                        if (action == MotionEvent.ACTION_DOWN) {
                            v.setPressed(true);
                            if (listner != null) {
                                listner.onItemPress(v, position, true);
                            }
                        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                            v.setPressed(false);
                            if (listner != null) {
                                listner.onItemPress(v, position, false);
                            }
                        }
                        return true;
                    }
                });
            } else {
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listner != null) {
                            listner.onItemClick(v, position, position == ITEM_MOTION ? motionValue : 0);
                        }
                    }
                });
            }
            addView(item, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * @param images the normal and the pressed picture of the item
     */
    public void setItemImage(int position, int[] images) {
        if (position < 0 || position >= items.length) {
            return;
        }
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed},
                getResources().getDrawable(images[1]));
        drawable.addState(new int[]{}, getResources().getDrawable(images[0]));
        items[position].setImageDrawable(drawable);
    }

    public void setOnMonitorPanClickListner(onMonitorPanClickListner listner) {
        this.listner = listner;
    }

    /** Answers of the panorama control views (this bar and MonitorPanImConView). */
    public interface onMonitorPanClickListner {
        /**
         * @param value for this bar's item 4: 0 gyro, 1 auto cruise; for display modes: 0
         */
        void onItemClick(View view, int position, int value);

        void onItemPress(View view, int position, boolean isPress);

        /** The toggle of a control view was tapped. */
        void onControlClick(ViewGroup view, View controlView);
    }
}
