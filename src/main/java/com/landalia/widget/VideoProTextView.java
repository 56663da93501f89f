/*
 * Shows a short seek message that hides itself: the view starts hidden, setCurText makes it
 * visible with the text and, while arrows are enabled, a left or right drawable, then a Timer
 * hides it again after two seconds. Each call cancels the previous timer so only the latest
 * message's countdown runs, and the timer thread hands the hide back to the UI thread through
 * post.
 */
package com.landalia.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.valtatro.R;

import java.util.Timer;
import java.util.TimerTask;

public class VideoProTextView extends AppCompatTextView {
    /**
     * Pending hide timer, replaced on every setCurText call so an older countdown cannot hide a
     * newer message early.
     */
    private Timer timer;
    private boolean isShowArrow = true;

    public VideoProTextView(Context context) {
        this(context, null);
    }

    public VideoProTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoProTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stays hidden until setCurText shows a message.
        setVisibility(View.GONE);
    }

    public void setCurText(boolean isRight, String text) {
        if(isShowArrow) {
            checkLeftDrap(isRight);
        }
        else {
            setCompoundDrawables(null, null, null, null);
        }
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        setVisibility(View.VISIBLE);
        setText(text);
        // Kept as a final local so the task cancels its own Timer, ending that timer's thread,
        // even after the field points to a newer one.
        final Timer curTimer = new Timer();
        timer = curTimer;
        curTimer.schedule(new TimerTask() {
            @Override
            public void run() {
               curTimer.cancel();
               // TimerTask runs on the Timer's background thread, so the visibility change is
               // posted to the UI thread.
               post(new Runnable() {
                   @Override
                   public void run() {
                       setVisibility(View.GONE);
                   }
               });
            }
        }, 2 * 1000);
    }

    public void setShowArrow(boolean isShowArrow) {
        this.isShowArrow = isShowArrow;
    }

    /**
     * isRight false puts seekto_left in the left slot, true puts seekto_right in the right slot;
     * the other slots are cleared.
     */
    private void checkLeftDrap(boolean isRight) {
        if(!isRight) {
            Drawable drawable = getResources().getDrawable(R.drawable.seekto_left);
            // setCompoundDrawables draws with the bounds as given, so they are set to the
            // drawable's minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            setCompoundDrawables(drawable, null ,null, null);
        }
        else {
            Drawable drawable = getResources().getDrawable(R.drawable.seekto_right);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            setCompoundDrawables(null, null ,drawable, null);
        }
    }
}
