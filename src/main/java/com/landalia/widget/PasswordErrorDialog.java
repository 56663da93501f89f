/*
 * Builds a fixed notice dialog: the layout is inflated under the dialog theme, and the title and
 * button texts come from string resources. The button's only action is to close the dialog.
 */
package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valtatro.R;

/**
 * Tells the user the device password is wrong; its button closes it.
 */
public class PasswordErrorDialog extends Dialog {

    public PasswordErrorDialog(Context context) {
        super(context, R.style.dialog);
        // The content must be set before the findViewById calls below, which would otherwise
        // return null.
        setContentView(R.layout.dialog_password_error);
        TextView tx_title = (TextView) findViewById(R.id.tx_title);
        TextView tx_know = (TextView) findViewById(R.id.tx_know);
        tx_title.setText(R.string.password_error);
        tx_know.setText(R.string.i_get_it);
        tx_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
