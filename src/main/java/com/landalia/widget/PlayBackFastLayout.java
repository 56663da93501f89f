package com.landalia.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtatro.R;

import java.util.Locale;

/**
 * Sign in the middle of the playback while it runs fast: the fast-forward mark and the position
 * it has reached.
 */
public class PlayBackFastLayout extends LinearLayout {

    private TextView tvTime;

    public PlayBackFastLayout(Context context) {
        this(context, null);
    }

    public PlayBackFastLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(0x99000000);

        ImageView ivFast = new ImageView(context);
        ivFast.setImageResource(R.drawable.playback_fast_sign);
        addView(ivFast);

        tvTime = new TextView(context);
        tvTime.setTextColor(Color.WHITE);
        addView(tvTime);
        setFastTime(0);
    }

    /**
     * @param time position in seconds, shown as mm:ss (h:mm:ss from one hour on)
     */
    public void setFastTime(int time) {
        int hours = time / 3600;
        int minutes = (time % 3600) / 60;
        int seconds = time % 60;
        if (hours > 0) {
            tvTime.setText(String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds));
        } else {
            tvTime.setText(String.format(Locale.US, "%02d:%02d", minutes, seconds));
        }
    }
}
