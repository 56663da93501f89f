package com.landalia.widget.control;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.landalia.data.Contact;
import com.landalia.widget.LabelImageView;
import com.valtatro.R;

/**
 * Chooser of the panorama display mode: a toggle button that opens or closes the row of the five
 * modes. A chosen mode is marked and reported as onItemClick(view, position, 0).
 */
public class MonitorPanImConView extends LinearLayout {

    private static final int MODE_COUNT = 5;

    private ImageView ivControl;
    private LinearLayout modeLayout;
    private final ImageView[] modes = new ImageView[MODE_COUNT];
    private int selected = -1;
    private MonitorPanView.onMonitorPanClickListner listner;

    public MonitorPanImConView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, 0);
    }

    public MonitorPanImConView(Context context, Contact contact) {
        this(context, contact, 0);
    }

    /**
     * @param contact the panorama device (every panorama offers the same five modes)
     * @param type    0 for live video (the chooser sits at the right edge), 1 for a local file (at the
     *             bottom)
     */
    public MonitorPanImConView(Context context, Contact contact, int type) {
        super(context);
        init(context, type);
    }

    private void init(Context context, int type) {
        boolean vertical = type == 0;
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
        setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (vertical) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        setLayoutParams(params);

        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        ivControl = new LabelImageView(context);
        ivControl.setContentDescription(context.getString(R.string.label_display_mode));
        ivControl.setScaleType(ImageView.ScaleType.FIT_XY);
        ivControl.setImageResource(R.drawable.monitor_pan_mode_control);
        ivControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listner != null) {
                    listner.onControlClick(MonitorPanImConView.this, v);
                }
            }
        });
        addView(ivControl, new LayoutParams(size, size));

        modeLayout = new LinearLayout(context);
        modeLayout.setOrientation(vertical ? VERTICAL : HORIZONTAL);
        modeLayout.setBackgroundColor(0x66000000);
        int[] images = {R.drawable.monitor_pan_mode_0, R.drawable.monitor_pan_mode_1,
                R.drawable.monitor_pan_mode_2, R.drawable.monitor_pan_mode_3, R.drawable.monitor_pan_mode_4};
        for (int i = 0; i < MODE_COUNT; i++) {
            final int position = i;
            ImageView mode = new LabelImageView(context);
            mode.setContentDescription(context.getString(R.string.label_pan_mode, i + 1));
            mode.setScaleType(ImageView.ScaleType.FIT_XY);
            mode.setImageResource(images[i]);
            mode.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelect(position);
                    if (listner != null) {
                        listner.onItemClick(v, position, 0);
                    }
                }
            });
            modes[i] = mode;
            modeLayout.addView(mode, new LayoutParams(size, size));
        }
        modeLayout.setVisibility(View.GONE);
        addView(modeLayout);
    }

    public void setOnMonitorPanClickListner(MonitorPanView.onMonitorPanClickListner listner) {
        this.listner = listner;
    }

    /** Marks the mode at position as the current one. */
    public void setSelect(int position) {
        selected = position;
        for (int i = 0; i < MODE_COUNT; i++) {
            modes[i].setBackgroundColor(i == selected ? 0x8800A0FF : Color.TRANSPARENT);
        }
    }

    /** Opens the row of modes when it is closed, closes it when it is open. */
    public void changeControl() {
        modeLayout.setVisibility(modeLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /** Closes the row of modes. */
    public void hindControl() {
        modeLayout.setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void dissMiss() {
        hindControl();
        setVisibility(View.GONE);
    }
}
