/*
 * Dialog for renaming or deleting a Contact, with the contact's current name shown in an editable
 * field and its id shown below it. A text watcher enables the edit button only while the trimmed
 * text is non-empty and differs from the stored name. The edit button reports the new name and
 * leaves the dialog open, while delete closes the dialog first and then reports. Both results go
 * to the listener set through setOnItemClickListener.
 */
package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.data.Contact;

public class EditDialog extends Dialog implements View.OnClickListener {

    private onItemClickListener listener;
    private Context context;
    EditText et_name;
    RelativeLayout rl_edit, rl_delete;
    TextView tx_deviceId;

    Contact contact;

    /**
     * Only applies the theme; it neither inflates the layout nor binds a contact.
     */
    public EditDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public EditDialog(Context context, Contact contact) {
        super(context, R.style.CustomnewInputDialog);
        this.context = context;
        this.contact = contact;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_edit);
        et_name = (EditText) findViewById(R.id.et_name);
        rl_edit = (RelativeLayout) findViewById(R.id.rl_edit);
        rl_delete = (RelativeLayout) findViewById(R.id.rl_delete);
        tx_deviceId = (TextView) findViewById(R.id.tx_deviceId);

        rl_edit.setOnClickListener(this);
        rl_delete.setOnClickListener(this);
        // Edit starts disabled because the field begins with the unchanged name.
        rl_edit.setClickable(false);

        et_name.setText(contact.contactName);
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String name = et_name.getText().toString().trim();
                // Trimmed comparison, so text that differs only by surrounding spaces keeps edit
                // disabled.
                if (!TextUtils.isEmpty(name) && !name.equals(contact.contactName)) {
                    rl_edit.setBackgroundResource(R.drawable.bg_blue_right_round);
                    rl_edit.setClickable(true);
                } else {
                    rl_edit.setBackgroundResource(R.drawable.bg_gray_right_round);
                    rl_edit.setClickable(false);
                }
            }
        });
        if (contact != null) {
            tx_deviceId.setText(context.getResources().getString(R.string.device_id) + ":" + contact.contactId);
        }
    }

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_edit:
                // Sends the trimmed text; closing the dialog is left to the listener.
                String name = et_name.getText().toString().trim();
                if (listener != null) {
                    listener.onEditClick(contact, name);
                }

                break;
            case R.id.rl_delete:
                // Closes before notifying, so the listener runs after the dialog is gone.
                this.dismiss();
                if (listener != null) {
                    listener.onDeleteClick(contact);
                }
                break;
        }
    }

    public interface onItemClickListener {
        void onEditClick(Contact contact, String name);

        void onDeleteClick(Contact contact);
    }
}
