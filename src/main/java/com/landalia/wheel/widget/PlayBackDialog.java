/*
 * Shows a loading dialog with the dialog_load_record layout that can close itself after a timeout.
 * setTimeOut schedules a Timer task, which sends a message to mHandler, and handleMessage
 * dismisses the dialog if it is still showing. dismiss and cancel stop the timer so that a pending
 * timeout is dropped. The theme constructor does not call init, so it sets no content view.
 */
package com.landalia.wheel.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;

import com.valtatro.R;

import java.util.Timer;
import java.util.TimerTask;

public class PlayBackDialog extends Dialog{
    
    private Timer timeOutTimer;
    AnimationDrawable anim = null;
    public PlayBackDialog(Context context) {
        super(context, R.style.add_dialog);
       
        init();
    }

    public PlayBackDialog(Context context, int theme) {
        super(context, theme);
    }

    private void init() {
        
        setContentView(R.layout.dialog_load_record);
        findViewById(R.id.load_record_img);
        
    }

    /**
     * The Timer task runs on its own thread, so it goes through this Handler to reach the thread
     * that built the dialog before dismissing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            
            if(isShowing()){
                dismiss();
            }
        };
    };
    
    public void setTimeOut(long timeOut) {

        // Any earlier timer is cancelled first, so only the latest timeout applies.
        if (timeOutTimer != null) {
            timeOutTimer.cancel();
            timeOutTimer = null;
        }
        timeOutTimer = new Timer();

        timeOutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(0);
                }
            }

        }, timeOut);
    }

    @Override
    public void dismiss() {
        if (timeOutTimer != null) {
            timeOutTimer.cancel();
        }
        super.dismiss();
    }

    @Override
    public void cancel() {
        if (timeOutTimer != null) {
            timeOutTimer.cancel();
        }
        super.cancel();
    }
}
