/*
 * Wait dialog that ignores outside touches and shows a percentage that rises by one every 200 ms,
 * then reports a timeout once it passes 100. The countdown starts in the one-argument constructor,
 * not in show, and runs on a Handler tied to the looper of the thread that built the dialog.
 * dismiss cancels the countdown.
 */
package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.valtatro.R;

public class IsBindWaitDialog extends Dialog {
    private Context context;
    private TextView tx_inquire_device_info;
    private TextView tx_progress;
    private Handler handler = new Handler();
    private int progress;

    private timeOutListener listener;

    public IsBindWaitDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        setContentView(R.layout.dialog_isbind_wait);
        init();
    }

    public IsBindWaitDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    private void init() {
        tx_inquire_device_info = (TextView) findViewById(R.id.tx_inquire_device_info);
        tx_progress = (TextView) findViewById(R.id.tx_progress);

        tx_inquire_device_info.setText(context.getResources().getString(R.string.inquire_device_info) + "...");
        setCanceledOnTouchOutside(false);
        handler.postDelayed(runnable, 200);
    }

    /**
     * Tick n runs about 200·n ms after construction: ticks 1 to 100 show 1% to 100%, and tick 101,
     * about 20.2 s in, calls timeOut and then dismisses.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            progress++;
            if (progress <= 100) {
                tx_progress.setText(progress + "%");
                handler.postDelayed(runnable, 200);
            } else {
                if (listener != null) {
                    listener.timeOut();
                }
                dismiss();
            }
        }
    };


    /**
     * Removing the runnable stops all further ticks, whether the dialog closes by timeout or by
     * any other dismiss call.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public void setTimeOutListener(timeOutListener listener) {
        this.listener = listener;
    }


    public interface timeOutListener {
        void timeOut();
    }
}
