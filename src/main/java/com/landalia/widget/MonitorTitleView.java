/*
 * Builds a title bar in code. A 48dp back button sits on the left. On the right, a row holds the
 * watcher count and the stream rate, in white text. screenType switches between the landscape
 * look, with the back button over a dim background, and the portrait look, without the button over
 * a transparent one; init starts in portrait. The showBitRate flag is first set by the constructor
 * and then replaced by each setWatchNumber call, and it decides whether the rate label is visible.
 * setBitRate only changes the label's text, never its visibility.
 */
package com.landalia.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;

import java.util.Locale;

/**
 * Bar over the top of the video: the back arrow (landscape only), the number of people watching
 * and the bit rate of the stream.
 */
public class MonitorTitleView extends RelativeLayout {

    private ImageView ivBack;
    private TextView tvWatchNumber;
    private TextView tvBitRate;
    private backClickListener listener;
    /** Shared users do not see the bit rate. */
    private boolean showBitRate;

    public MonitorTitleView(Context context) {
        this(context, false);
    }

    /**
     * @param showBitRate whether the bit rate shows before the first viewer report says otherwise
     */
    public MonitorTitleView(Context context, boolean showBitRate) {
        super(context);
        // Must be set before init, because init reads it to decide whether the rate label starts
        // visible.
        this.showBitRate = showBitRate;
        init(context);
    }

    /**
     * This path leaves showBitRate false, so the rate stays hidden until setWatchNumber passes
     * true.
     */
    public MonitorTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (10 * density);
        setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_TOP);
        setLayoutParams(params);

        // A LabelImageView, so the content description set next is also drawn as text over the
        // arrow picture.
        ivBack = new LabelImageView(context);
        ivBack.setContentDescription(context.getString(R.string.label_back));
        ivBack.setScaleType(ImageView.ScaleType.FIT_XY);
        ivBack.setImageResource(R.drawable.back_white);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                (int) (48 * density), (int) (48 * density));
        backParams.addRule(ALIGN_PARENT_LEFT);
        backParams.addRule(CENTER_VERTICAL);
        addView(ivBack, backParams);
        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onback();
                }
            }
        });

        LinearLayout right = new LinearLayout(context);
        right.setOrientation(LinearLayout.HORIZONTAL);
        right.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(right, rightParams);

        tvWatchNumber = new TextView(context);
        tvWatchNumber.setTextColor(Color.WHITE);
        tvWatchNumber.setCompoundDrawablesWithIntrinsicBounds(R.drawable.monitor_watch_number, 0, 0, 0);
        // Hidden until setWatchNumber receives a count of zero or more.
        tvWatchNumber.setVisibility(View.GONE);
        right.addView(tvWatchNumber);

        tvBitRate = new TextView(context);
        tvBitRate.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams rateParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rateParams.leftMargin = padding;
        right.addView(tvBitRate, rateParams);
        tvBitRate.setVisibility(showBitRate ? View.VISIBLE : View.GONE);

        // Starts in the portrait look: back button gone and a transparent background.
        screenType(1);
    }

    /**
     * 0 is landscape (full screen, with the back arrow), 1 portrait.
     */
    public void screenType(int type) {
        if (type == 0) {
            ivBack.setVisibility(View.VISIBLE);
            // Black at alpha 0x66, which is 102 of 255 or about 40%, dims the video behind the bar
            // in full screen.
            setBackgroundColor(0x66000000);
        } else {
            ivBack.setVisibility(View.GONE);
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void setWatchNumber(int number, boolean showBitRate) {
        this.showBitRate = showBitRate;
        // A negative count hides the watcher figure, while zero still shows as "0".
        if (number < 0) {
            tvWatchNumber.setVisibility(View.GONE);
        } else {
            tvWatchNumber.setText(String.valueOf(number));
            tvWatchNumber.setVisibility(View.VISIBLE);
        }
        // The flag passed with each report replaces the one given at construction.
        tvBitRate.setVisibility(showBitRate ? View.VISIBLE : View.GONE);
    }

    /** Shows the stream rate, e.g. 153600 bytes per second as "150KB/s". */
    public void setBitRate(int bytesPerSec) {
        // Integer division truncates: 1023 bytes per second shows as "0KB/s", and 2047 as "1KB/s".
        tvBitRate.setText(String.format(Locale.US, "%dKB/s", bytesPerSec / 1024));
    }

    public void setBackClickListener(backClickListener listener) {
        this.listener = listener;
    }

    public interface backClickListener {
        void onback();
    }
}
