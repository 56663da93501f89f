/*
 * Inflates a layout holding an alarm icon, a close mark and a progress bar, and places itself at
 * the top right of a RelativeLayout with 10 dp margins. A tap on the alarm icon passes the device
 * id and the recorded state to the registered listener. The caller then records the next state
 * with setState and shows it with startLoading.
 */
package com.landalia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.valtatro.R;

/**
 * Mute control for a device that is sounding an alarm. State 0 shows the alarm icon with its
 * close mark, 1 a progress wheel while the mute command runs, 2 nothing (muted). setState only
 * records the state; startLoading (also run on attach) shows it.
 */
public class AlarmCloseVoice extends RelativeLayout {
    public final static int state_nurmal = 0;
    public final static int state_loading = 1;
    public final static int state_closed = 2;

    private ImageView alarming, img_close;
    private ProgressBar progress_close;
    private int state = state_nurmal;
    /**
     * Stays null when the view is built from XML, and the listener then receives null as the id.
     */
    private String deviceId;
    private closeClickListener listener;

    public AlarmCloseVoice(Context context, String deviceId) {
        super(context);
        this.deviceId = deviceId;
        initViews(context);
    }

    public AlarmCloseVoice(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.alarm_voice_close, this);
        alarming = (ImageView) findViewById(R.id.alarming);
        img_close = (ImageView) findViewById(R.id.img_close);
        progress_close = (ProgressBar) findViewById(R.id.progress_close);
        alarming.setImageResource(R.drawable.alarm_voice);
        img_close.setImageResource(R.drawable.alarm_voice_close);
        // These params replace any from XML, so the control sits at the top right with 10 dp
        // margins until setMargin widens the right one.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.topMargin = dp(10);
        params.rightMargin = dp(10);
        setLayoutParams(params);
        // Only the icon is clickable. Because setState does not change visibility, the reported
        // state may not be the one shown, e.g. 1 after setState(1) without startLoading.
        alarming.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onclose(deviceId, state);
                }
            }
        });
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Moves the control further from the right edge, clear of the side menu of the live view.
     */
    public void setMargin() {
        // Relies on the params set in initViews; only the right margin changes and the top stays
        // at 10 dp.
        LayoutParams params = (LayoutParams) getLayoutParams();
        params.rightMargin = dp(66);
        setLayoutParams(params);
    }

    public void setState(int alarmstate) {
        state = alarmstate;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A state recorded before the view is added is therefore shown without a separate call.
        startLoading();
    }

    public void startLoading() {
        switch (state) {
            case state_nurmal:
                progress_close.setVisibility(View.GONE);
                alarming.setVisibility(View.VISIBLE);
                img_close.setVisibility(View.VISIBLE);
                break;
            case state_loading:
                progress_close.setVisibility(View.VISIBLE);
                alarming.setVisibility(View.GONE);
                img_close.setVisibility(View.GONE);
                break;
            case state_closed:
                progress_close.setVisibility(View.GONE);
                alarming.setVisibility(View.GONE);
                img_close.setVisibility(View.GONE);
                break;
            // Any other value leaves the visibility as it was.
            default:
                break;
        }
        invalidate();
    }

    public void setcloseClickListener(closeClickListener listener) {
        this.listener = listener;
    }

    public interface closeClickListener {
        void onclose(String deviceId, int state);
    }
}
