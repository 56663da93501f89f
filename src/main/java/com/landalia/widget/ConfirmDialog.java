/*
 * Message dialog with one button, whose text view takes the place of the window title through both
 * setTitle overrides.
 */
package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valtatro.R;

/**
 * Message with a single confirm button. Without a confirm listener the button just closes the
 * dialog; with one, the listener decides.
 */
public class ConfirmDialog extends Dialog {
    private TextView tx_title;
    private TextView tx_button;
    private View.OnClickListener confirmListener;

    public ConfirmDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_confirm);
        tx_title = (TextView) findViewById(R.id.tx_title);
        tx_button = (TextView) findViewById(R.id.tx_button);
        tx_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, the dialog stays open and the listener must dismiss it
                // itself.
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        tx_title.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        tx_title.setText(titleId);
    }

    /**
     * Gravity of the message text, e.g. Gravity.CENTER.
     */
    public void setGravity(int gravity) {
        tx_title.setGravity(gravity);
    }

    public void setTxButton(String text) {
        tx_button.setText(text);
    }

    /**
     * Passing null brings back the default of closing on tap.
     */
    public void setOnComfirmClickListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }
}
