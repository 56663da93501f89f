/*
 * Builds a dark, semi-transparent box for the middle of a RelativeLayout parent, holding a
 * microphone image and a "speak" label under it. Both constructors share init, which sizes the
 * image by orientation and starts its pulse at once. After that, setVisibility keeps the pulse in
 * step with visibility: it restarts when shown and is cleared when hidden.
 */
package com.landalia.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;

/**
 * Microphone sign in the middle of the video while the user talks to the device. The sign pulses
 * while it is shown.
 */
public class SpeakVoiceState extends LinearLayout {

    private ImageView ivVoice;
    private AlphaAnimation pulse;

    public SpeakVoiceState(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Views inflated from XML have no orientation argument, so they always get the portrait
        // size.
        init(context, Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * @param orientation Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE; the sign is
     *                    larger in landscape
     */
    public SpeakVoiceState(Context context, int orientation) {
        super(context);
        init(context, orientation);
    }

    private void init(Context context, int orientation) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(0x99000000);
        // These params only take effect when the parent is a RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);

        // At a density of 2, the image is 144 px square in landscape and 96 px in portrait.
        int size = (int) ((orientation == Configuration.ORIENTATION_LANDSCAPE ? 72 : 48) * density);
        ivVoice = new ImageView(context);
        ivVoice.setImageResource(R.drawable.monitor_speak_voice);
        addView(ivVoice, new LayoutParams(size, size));

        TextView tvSpeak = new TextView(context);
        tvSpeak.setTextColor(Color.WHITE);
        tvSpeak.setText(R.string.speak);
        addView(tvSpeak, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The alpha goes from 1.0 to 0.3 in 500 ms and then back again, so each full pulse takes
        // one second and repeats without end.
        pulse = new AlphaAnimation(1.0f, 0.3f);
        pulse.setDuration(500);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        ivVoice.startAnimation(pulse);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // ivVoice is only set in init, so this check stops a call made before init from failing.
        if (ivVoice == null) {
            return;
        }
        if (visibility == View.VISIBLE) {
            ivVoice.startAnimation(pulse);
        } else {
            ivVoice.clearAnimation();
        }
    }
}
