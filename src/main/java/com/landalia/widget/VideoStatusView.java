package com.landalia.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;

/**
 * Record sign over the video: a blinking red dot and either the running time of the phone's own
 * recording (state 2) or the note that the device's SD card records (state 1).
 */
public class VideoStatusView extends LinearLayout {

    /** The device records to its freshly formatted SD card. */
    private static final int STATE_SD_RECORD = 1;
    /** The phone records the stream. */
    private static final int STATE_LOCAL_RECORD = 2;

    private ImageView ivDot;
    private Chronometer chronometer;
    private TextView tvState;
    private int state;

    public VideoStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, Configuration.ORIENTATION_PORTRAIT, STATE_LOCAL_RECORD);
    }

    /**
     * @param orientation Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE; in landscape
     *                    the sign sits lower, below the title bar
     */
    public VideoStatusView(Context context, int orientation, int state) {
        super(context);
        init(context, orientation, state);
    }

    private void init(Context context, int orientation, int state) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (6 * density);
        setPadding(padding * 2, padding, padding * 2, padding);
        setBackgroundColor(0x66000000);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.topMargin = (int) ((orientation == Configuration.ORIENTATION_LANDSCAPE ? 56 : 10) * density);
        setLayoutParams(params);

        ivDot = new ImageView(context);
        ivDot.setImageResource(R.drawable.record_state_dot);
        addView(ivDot);

        chronometer = new Chronometer(context);
        chronometer.setTextColor(Color.WHITE);
        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = padding;
        addView(chronometer, textParams);

        tvState = new TextView(context);
        tvState.setTextColor(Color.WHITE);
        tvState.setText(R.string.sd_card_recording);
        addView(tvState, new LayoutParams(textParams));

        setState(state);
    }

    public void setState(int state) {
        this.state = state;
        if (state == STATE_LOCAL_RECORD) {
            chronometer.setVisibility(View.VISIBLE);
            tvState.setVisibility(View.GONE);
        } else {
            chronometer.setVisibility(View.GONE);
            tvState.setVisibility(View.VISIBLE);
        }
    }

    /** Starts the blinking, and for a phone recording the clock from 00:00. */
    public void startLoading() {
        AlphaAnimation blink = new AlphaAnimation(1.0f, 0.0f);
        blink.setDuration(500);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        ivDot.startAnimation(blink);
        if (state == STATE_LOCAL_RECORD) {
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != View.VISIBLE && ivDot != null) {
            ivDot.clearAnimation();
            chronometer.stop();
        }
    }
}
