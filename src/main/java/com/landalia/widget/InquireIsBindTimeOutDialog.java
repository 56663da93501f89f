/*
 * Dialog that offers two choices after a bind inquiry times out, manual connect or retry, and
 * forwards each tap to a listener. The one-argument constructor applies the dialog style, sets the
 * layout and wires both text views. Taps go to whichever listener was set most recently and are
 * ignored while none is set.
 */
package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valtatro.R;

public class InquireIsBindTimeOutDialog extends Dialog {

    private TextView tx_manual_connect;
    private TextView tx_retry;

    private onItemClick listener;

    public InquireIsBindTimeOutDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_inquire_isbind_timeout);
        init();
    }

    public InquireIsBindTimeOutDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * This has to run after setContentView, because findViewById searches the dialog's content.
     * Neither handler dismisses the dialog, so closing it is left to the listener.
     */
    private void init() {
        tx_manual_connect = (TextView) findViewById(R.id.tx_manual_connect);
        tx_retry = (TextView) findViewById(R.id.tx_retry);

        tx_manual_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.manualConnectClick();
                }
            }
        });

        tx_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.retryClick();
                }
            }
        });
    }

    public void setOnItemClick(onItemClick listener) {
        this.listener = listener;
    }

    public interface onItemClick {
        void retryClick();

        void manualConnectClick();
    }

}
