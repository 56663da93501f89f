/*
 * Three-choice dialog: accept alarms, do not accept, or cancel. Every tap closes it, and only the
 * two real choices reach the ChooseTypeListener, as TYPE_ACCEPT or TYPE_NO_ACCEPT.
 */
package com.landalia.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valtatro.R;

/**
 * Asks whether this phone takes a device's alarms: type 0 accept, 1 do not accept.
 */
public class ChooseTypeDialog extends BaseDialog implements View.OnClickListener {
    public static final int TYPE_ACCEPT = 0;
    public static final int TYPE_NO_ACCEPT = 1;

    private ChooseTypeListener chooseTypeListener;
    private TextView tx_accept_alarm, tx_no_accept_alarm, tx_cancel;

    public ChooseTypeDialog(Context context) {
        this(context, R.style.dialog);
    }

    public ChooseTypeDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_choose_type);
        tx_accept_alarm = (TextView) findViewById(R.id.tx_accept_alarm);
        tx_no_accept_alarm = (TextView) findViewById(R.id.tx_no_accept_alarm);
        tx_cancel = (TextView) findViewById(R.id.tx_cancel);
        // Texts set here replace whatever the layout holds.
        tx_accept_alarm.setText(R.string.accept_alarm);
        tx_no_accept_alarm.setText(R.string.no_accept_alarm);
        tx_accept_alarm.setOnClickListener(this);
        tx_no_accept_alarm.setOnClickListener(this);
        tx_cancel.setOnClickListener(this);
    }

    public void setChooseTypeListener(ChooseTypeListener chooseTypeListener) {
        this.chooseTypeListener = chooseTypeListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dismissing comes before every other step, so the listener always sees a closed dialog,
        // and cancel or a missing listener needs nothing more.
        dismiss();
        if (chooseTypeListener == null || id == R.id.tx_cancel) {
            return;
        }
        // Any id other than tx_accept_alarm maps to TYPE_NO_ACCEPT. Only the three text views get
        // this listener and cancel has already returned, so that id is tx_no_accept_alarm.
        chooseTypeListener.onItemClick(id == R.id.tx_accept_alarm ? TYPE_ACCEPT : TYPE_NO_ACCEPT);
    }

    public interface ChooseTypeListener {
        void onItemClick(int type);
    }
}
