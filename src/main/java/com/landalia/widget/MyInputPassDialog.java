/*
 * Builds every view in the constructor from one layout, so the dialog is ready to show as soon as
 * it exists. The device id is shown with an "ID: " prefix, and the field masks what is typed. The
 * confirm click performs no check of its own and does not close the dialog. Whether the dialog
 * stays open after a wrong password depends only on what the listener does.
 */
package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtatro.R;

/**
 * Password prompt for one device, opened from an alarm. OK hands the raw input and the device id
 * to the listener, which closes the dialog once it accepts the password; cancel closes it.
 */
public class MyInputPassDialog extends Dialog {
    /**
     * Kept so the confirm click can report which device the password belongs to.
     */
    private String contactId;
    private EditText et_pwd;
    private OnCustomDialogListener customDialogListener;

    public MyInputPassDialog(Context context, String title, String contactId, String hint,
                             OnCustomDialogListener customDialogListener) {
        super(context, R.style.CustomnewInputDialog);
        this.contactId = contactId;
        this.customDialogListener = customDialogListener;
        setContentView(R.layout.dialog_my_input_pass);
        TextView tx_title = (TextView) findViewById(R.id.tx_title);
        TextView tx_device_id = (TextView) findViewById(R.id.tx_device_id);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        TextView tx_ok = (TextView) findViewById(R.id.tx_ok);
        TextView tx_cancel = (TextView) findViewById(R.id.tx_cancel);
        tx_title.setText(title);
        tx_device_id.setText("ID: " + contactId);
        et_pwd.setHint(hint);
        // TYPE_TEXT_VARIATION_PASSWORD takes effect only when combined with TYPE_CLASS_TEXT.
        // Together they mask the typed characters.
        et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        tx_ok.setText(R.string.confirm);
        tx_cancel.setText(R.string.cancel);
        tx_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, the confirm button does nothing and the dialog stays open.
                if (MyInputPassDialog.this.customDialogListener != null) {
                    // The text is passed untrimmed, and an empty field arrives as an empty string.
                    MyInputPassDialog.this.customDialogListener.check(et_pwd.getText().toString(), MyInputPassDialog.this.contactId);
                }
            }
        });
        tx_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface OnCustomDialogListener {
        void check(String password, String contactId);
    }
}
