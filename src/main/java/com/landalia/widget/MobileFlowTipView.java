/*
 * Shows a mobile-data notice that hides itself a few seconds later. show() makes it visible and
 * queues hideRunnable after SHOW_TIME. The close mark and detachment from the window both drop
 * that queued call. Every path removes the pending hide before doing anything else, so at most one
 * hide is queued, and one left over from an earlier show() cannot cut a new showing short.
 */
package com.landalia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtatro.R;

/**
 * Hidden notice on the live view that the video is using mobile data. show() displays it for
 * a few seconds; its close mark hides it at once.
 */
public class MobileFlowTipView extends LinearLayout {
    /**
     * Five seconds, in milliseconds, counted from the latest show() call to the automatic hide.
     */
    private static final long SHOW_TIME = 5000;

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public MobileFlowTipView(Context context) {
        super(context);
        init(context);
    }

    public MobileFlowTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_mobile_flow_tip, this);
        TextView tx_tip = (TextView) findViewById(R.id.tx_mobile_flow_tip);
        ImageView iv_close = (ImageView) findViewById(R.id.iv_close_tip);
        tx_tip.setText(R.string.monitor_mobile_flow_tip);
        iv_close.setImageResource(R.drawable.icon_close_tip);
        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCallbacks(hideRunnable);
                setVisibility(View.GONE);
            }
        });
        // Starts hidden, so the notice appears only after show() is called.
        setVisibility(View.GONE);
    }

    public void show() {
        // Dropping the earlier hide restarts the count: show() at 0 s and again at 3 s hides the
        // notice at 8 s, not at 5 s.
        removeCallbacks(hideRunnable);
        setVisibility(View.VISIBLE);
        postDelayed(hideRunnable, SHOW_TIME);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops any queued hide so it does not run after the view has left its window.
        removeCallbacks(hideRunnable);
        super.onDetachedFromWindow();
    }
}
