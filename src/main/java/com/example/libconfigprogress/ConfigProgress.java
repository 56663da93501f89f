package com.example.libconfigprogress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A progress from 0 to 100 that reports its end once.
 * Type 0 (default) runs by itself: start() fills it over the run length (setDuratime) and then it
 * finishes with status 0; updateProgress(progress, status) plus startProgress() instead runs it
 * quickly to that progress and finishes with that status. Type 1 follows a download:
 * updateProgress(current, total) shows current/total and finishes with 0 when complete.
 * setProgressAndStatus jumps there at once in either type.
 */
public abstract class ConfigProgress extends View {
    private static final int QUICK_TIME = 1000;

    protected int progress;
    protected int duratime = 60 * 1000;
    protected int progrssType = 0;
    protected int textType = 0;
    private int targetProgress = 100;
    private int status;
    private boolean finished;
    private ValueAnimator animator;
    private ConfigProgressCallback listener;

    public ConfigProgress(Context context) {
        super(context);
    }

    public ConfigProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set while detached, onStart follows on attach; set while attached, it follows at once.
     */
    @SuppressWarnings("unchecked")
    public void setProgressListner(ConfigProgressCallback listener) {
        this.listener = listener;
        if (listener != null && getWindowToken() != null) {
            listener.onStart(this);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onStart(this);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility != VISIBLE && listener != null) {
            listener.onPause(this);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDetachedFromWindow() {
        if (listener != null) {
            listener.onClear(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Run length of type 0, in milliseconds.
     */
    public void setDuratime(int duratime) {
        this.duratime = duratime;
    }

    public void setProgrssType(int progrssType) {
        this.progrssType = progrssType;
    }

    /**
     * 0 shows the percentage, 1 the seconds left of the run (type 0 only).
     */
    public void setTextType(int textType) {
        this.textType = textType;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Type 0: runs from the current progress to 100 over the rest of the run length. Does
     * nothing while a run is going on.
     */
    public void start() {
        if (progrssType != 0 || finished || animator != null) {
            return;
        }
        long time = (long) duratime * (100 - progress) / 100;
        runTo(100, time, 0);
    }

    /**
     * Stops and returns to 0.
     */
    public void clear() {
        cancelAnimator();
        progress = 0;
        targetProgress = 100;
        status = 0;
        finished = false;
        invalidate();
    }

    public void updateProgress(int value, int second) {
        if (finished) {
            return;
        }
        if (progrssType == 1) {
            if (second <= 0) {
                return;
            }
            progress = (int) Math.min(100, (long) value * 100 / second);
            invalidate();
            if (value >= second) {
                finish(0);
            }
        } else {
            targetProgress = Math.max(0, Math.min(100, value));
            status = second;
        }
    }

    /**
     * Type 0: runs quickly to the progress given to updateProgress and finishes there.
     */
    public void startProgress() {
        if (progrssType != 0 || finished) {
            return;
        }
        runTo(targetProgress, QUICK_TIME, status);
    }

    public void setProgressAndStatus(int progress, int status) {
        if (finished) {
            return;
        }
        cancelAnimator();
        this.progress = Math.max(0, Math.min(100, progress));
        this.status = status;
        invalidate();
        if (this.progress >= 100) {
            finish(status);
        }
    }

    private void runTo(int to, long time, final int endStatus) {
        cancelAnimator();
        animator = ValueAnimator.ofInt(progress, to);
        animator.setDuration(Math.max(0, time));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    finish(endStatus);
                }
            }
        });
        animator.start();
    }

    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @SuppressWarnings("unchecked")
    private void finish(int endStatus) {
        if (finished) {
            return;
        }
        finished = true;
        cancelAnimator();
        if (listener != null) {
            listener.onFinish(this, endStatus);
        }
    }

    /**
     * Seconds left of a type 0 run.
     */
    protected int getSecondsLeft() {
        return (int) Math.ceil((long) duratime * (100 - progress) / 100 / 1000.0);
    }
}
