package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valtatro.R;

/**
 * Asks for a device password (type PASSWORD_DIALOG, the default) or, after settingDialog, for any
 * other text. OK hands the contact id and the trimmed input to the listener and leaves closing to
 * it. EDITOR_DIALOG also shows the device id.
 */
public class InputPasswordDialog extends Dialog {
    public static final int PASSWORD_DIALOG = 0;
    public static final int EDITOR_DIALOG = 1;

    private Context context;
    private TextView dialogtitle;
    private TextView tx_device_id;
    private EditText et_pwd;
    private TextView tx_cancel;
    private TextView tx_ok;
    private String contactId = "";
    private int type = PASSWORD_DIALOG;
    private InputPasswordClickListener inputPasswordClickListener;

    public InputPasswordDialog(Context context) {
        super(context, R.style.CustomnewInputDialog);
        this.context = context;
        setContentView(R.layout.dialog_input_password);
        dialogtitle = (TextView) findViewById(R.id.et_title);
        tx_device_id = (TextView) findViewById(R.id.tx_device_id);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        tx_cancel = (TextView) findViewById(R.id.tx_cancel);
        tx_ok = (TextView) findViewById(R.id.tx_ok);
        dialogtitle.setText(R.string.input_device_pwd);
        et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        tx_ok.setText(R.string.confirm);
        tx_cancel.setText(R.string.cancel);
        tx_device_id.setVisibility(View.GONE);

        tx_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard();
                if (inputPasswordClickListener != null) {
                    inputPasswordClickListener.onCancelClick();
                } else {
                    dismiss();
                }
            }
        });
        tx_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard();
                if (inputPasswordClickListener != null) {
                    inputPasswordClickListener.onOkClick(contactId, et_pwd.getText().toString().trim());
                }
            }
        });
    }

    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(et_pwd.getWindowToken(), 0);
        }
    }

    /**
     * PASSWORD_DIALOG or EDITOR_DIALOG; only the editor shows the device id line.
     */
    public void setType(int type) {
        this.type = type;
        tx_device_id.setVisibility(type == EDITOR_DIALOG ? View.VISIBLE : View.GONE);
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
        tx_device_id.setText("ID: " + contactId);
    }

    /**
     * Re-labels the dialog. Null texts keep the current ones; textlimit and inputType apply when
     * above 0.
     *
     * @param title       title text
     * @param textContent text put into the input
     * @param textHint    hint of the empty input
     * @param textlimit   most characters accepted
     * @param oktext      OK button text
     * @param canceltext  cancel button text
     * @param inputType   android.text.InputType flags of the input
     */
    public void settingDialog(String title, String textContent, String textHint, int textlimit,
                              String oktext, String canceltext, int inputType) {
        if (inputType > 0) {
            et_pwd.setInputType(inputType);
        }
        if (title != null) {
            dialogtitle.setText(title);
        }
        if (textlimit > 0) {
            et_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(textlimit)});
        }
        if (textContent != null) {
            if (textlimit > 0 && textContent.length() > textlimit) {
                textContent = textContent.substring(0, textlimit);
            }
            et_pwd.setText(textContent);
            et_pwd.setSelection(textContent.length());
        }
        if (textHint != null) {
            et_pwd.setHint(textHint);
        }
        if (oktext != null) {
            tx_ok.setText(oktext);
        }
        if (canceltext != null) {
            tx_cancel.setText(canceltext);
        }
    }

    public void setInputPasswordClickListener(InputPasswordClickListener inputPasswordClickListener) {
        this.inputPasswordClickListener = inputPasswordClickListener;
    }

    public interface InputPasswordClickListener {
        void onCancelClick();

        /**
         * @param contactId the id given with setContactId ("" when none)
         * @param pwd       the trimmed input
         */
        void onOkClick(String contactId, String pwd);
    }
}
