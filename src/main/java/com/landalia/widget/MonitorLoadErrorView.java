/*
 * Fills its parent with a black cover holding, from top to bottom, a progress ring, a refresh icon
 * and a message line. setLoading and setError decide which of the ring and the icon shows, and set
 * the text. Only these two methods set the isError flag, and the flag gates the cover's own click.
 * A tap therefore reaches refreshClickListener.onRefresh only between a setError call and the next
 * setLoading, and only once a listener has been set.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;

/**
 * Cover over the video while it is not playing: a progress ring while the device is being
 * called, or the error text with a refresh button after the call failed.
 */
public class MonitorLoadErrorView extends LinearLayout {

    private ProgressBar progressBar;
    private TextView tvMessage;
    private ImageView ivRefresh;
    private refreshClickListener listener;
    /**
     * Stays in step with which of progressBar and ivRefresh is visible: true only while the
     * refresh icon shows.
     */
    private boolean isError = false;

    public MonitorLoadErrorView(Context context) {
        super(context);
        init(context);
    }

    public MonitorLoadErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.BLACK);
        // MATCH_PARENT in both directions, so the cover hides the whole video area under it when
        // its parent is a RelativeLayout.
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ivRefresh = new ImageView(context);
        ivRefresh.setImageResource(R.drawable.monitor_load_refresh);
        addView(ivRefresh, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        tvMessage = new TextView(context);
        tvMessage.setTextColor(Color.WHITE);
        tvMessage.setGravity(Gravity.CENTER);
        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 10dp gap above the text, in pixels: 10 × density, so 30 px at density 3. The cast
        // truncates any fraction.
        textParams.topMargin = (int) (10 * context.getResources().getDisplayMetrics().density);
        addView(tvMessage, textParams);

        // In the error state a tap anywhere on the cover asks for a new call.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isError && listener != null) {
                    listener.onRefresh();
                }
            }
        });
        // A new cover starts in the loading state, so taps do nothing until setError is called.
        setLoading();
    }

    public void setLoading() {
        isError = false;
        progressBar.setVisibility(View.VISIBLE);
        ivRefresh.setVisibility(View.GONE);
        tvMessage.setText(R.string.loading);
    }

    /**
     * The text is shown as given. A null or empty error leaves only the refresh icon visible, but
     * the cover still answers taps.
     */
    public void setError(String error) {
        isError = true;
        progressBar.setVisibility(View.GONE);
        ivRefresh.setVisibility(View.VISIBLE);
        tvMessage.setText(error);
    }

    public void setRefreshClickListener(refreshClickListener listener) {
        this.listener = listener;
    }

    public interface refreshClickListener {
        void onRefresh();
    }
}
