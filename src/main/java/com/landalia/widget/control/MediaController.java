package com.landalia.widget.control;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valtatro.R;
import com.pili.pldroid.player.IMediaController;

import java.util.Locale;

/**
 * Controls of a video player, laid over the bottom of the player: play/pause, the position bar
 * with the elapsed and total time, and the speed (normal, faster, slower in turn).
 */
public class MediaController extends FrameLayout implements IMediaController {
    private static final int REFRESH_MS = 1000;
    private MediaPlayerControl player;
    private OnClickSpeedAdjustListener speedListener;
    private final ImageView ivPlay;
    private final SeekBar sbProgress;
    private final TextView tvCurrent;
    private final TextView tvTotal;
    private final TextView tvSpeed;
    private int speedStep = 0;
    private boolean showing;

    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refreshProgress();
            if (showing) {
                postDelayed(this, REFRESH_MS);
            }
        }
    };

    public interface OnClickSpeedAdjustListener {
        void onClickNormal();

        void onClickFaster();

        void onClickSlower();
    }

    public MediaController(Context context) {
        super(context);
        View content = LayoutInflater.from(context).inflate(R.layout.media_controller, this, true);
        ivPlay = (ImageView) content.findViewById(R.id.iv_media_play);
        sbProgress = (SeekBar) content.findViewById(R.id.sb_media_progress);
        tvCurrent = (TextView) content.findViewById(R.id.tv_media_current);
        tvTotal = (TextView) content.findViewById(R.id.tv_media_total);
        tvSpeed = (TextView) content.findViewById(R.id.tv_media_speed);
        ivPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                refreshProgress();
            }
        });
        tvSpeed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                speedStep = (speedStep + 1) % 3;
                if (speedListener != null) {
                    if (speedStep == 1) {
                        speedListener.onClickFaster();
                    } else if (speedStep == 2) {
                        speedListener.onClickSlower();
                    } else {
                        speedListener.onClickNormal();
                    }
                }
                tvSpeed.setText(speedStep == 1 ? "2X" : speedStep == 2 ? "0.5X" : "1X");
            }
        });
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && player != null) {
                    player.seekTo(progress);
                    refreshProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        tvSpeed.setText("1X");
    }

    public void setOnClickSpeedAdjustListener(OnClickSpeedAdjustListener listener) {
        this.speedListener = listener;
    }

    /** the play button, the bar and the times as the player stands now */
    public void refreshProgress() {
        if (player == null) {
            return;
        }
        long duration = player.getDuration();
        long position = player.getCurrentPosition();
        sbProgress.setMax((int) duration);
        sbProgress.setProgress((int) position);
        tvCurrent.setText(time(position));
        tvTotal.setText(time(duration));
        ivPlay.setImageResource(player.isPlaying() ? R.drawable.selector_playback_pause : R.drawable.selector_playback_play);
    }

    private static String time(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
    }

    @Override
    public void setAnchorView(View view) {
        if (getParent() == null && view instanceof ViewGroup) {
            ((ViewGroup) view).addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    @Override
    public void show() {
        showing = true;
        setVisibility(VISIBLE);
        removeCallbacks(refresher);
        post(refresher);
    }

    @Override
    public void hide() {
        showing = false;
        removeCallbacks(refresher);
        setVisibility(GONE);
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(refresher);
        super.onDetachedFromWindow();
    }
}
