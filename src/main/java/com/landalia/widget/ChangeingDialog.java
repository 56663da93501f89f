/*
 * Full-screen progress dialog with a settable message that reports a timeout if it stays open too
 * long. show() posts runnable to handler after TIME_OUT (12 seconds), and dismiss() removes it.
 * The listener's timeout() therefore fires only if the dialog is still up at that point. The
 * second constructor does not use its int argument and always applies Dialog_Fullscreen.
 */
package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.TextView;

import com.valtatro.R;

public class ChangeingDialog extends Dialog {

    Handler handler = new Handler();
    public static final long TIME_OUT = 12*1000;//超时时间
    private timeOutListener listener;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Without a listener, the timeout passes silently.
            if(listener != null){
                listener.timeout();
            }
        }
    };

    public interface timeOutListener{
        void timeout();
    }


    public ChangeingDialog(Context context) {
        this(context, R.style.Dialog_Fullscreen);
    }

    TextView tx_loading;

    public ChangeingDialog(Context context, int layoutResourceId) {
        super(context, R.style.Dialog_Fullscreen);
        setContentView(R.layout.dialog_changeing);
        initUI();
    }

    public void initUI() {
        tx_loading = (TextView) findViewById(R.id.tx_loading);
    }

    public void setLoadingTxt(String txt) {
        tx_loading.setText(txt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void show() {
        super.show();
        handler.postDelayed(runnable, TIME_OUT);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removing the callback stops a pending timeout from firing after the dialog has closed.
        handler.removeCallbacks(runnable);
    }

    public void setTimeOutListener(timeOutListener listener){
        this.listener = listener;
    }
}
