/*
 * Lets the user type a new device password twice, checks it locally, sends it with
 * P2PClient.setDevicePassword and then waits for broadcast answers. A RET_SET_DEVICE_PASSWORD
 * answer with result 0 stores the password on the Contact, updates FList and closes the screen. An
 * ACK answer other than 9997 ends the wait with an error toast. newPwd carries the typed password
 * from the click to the answer, and the receiver lives from onCreate to onDestroy.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.valtatro.R;
import com.landalia.data.Contact;
import com.landalia.global.FList;
import com.landalia.utils.T;
import com.p2p.core.P2PClient;

/**
 * Changes a device's password (for an NVR, "isModifyNvrPwd", its default password).
 */
public class ModifyNpcPasswordActivity extends BaseActivity implements View.OnClickListener {
    private Contact contact;
    private EditText etNew;
    private EditText etConfirm;
    /**
     * Set only when a request is sent, so a successful answer stores the password that was sent
     * most recently.
     */
    private String newPwd;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, which both branches treat as failure.
            int result = intent.getIntExtra("result", -1);
            if ("com.valtatro.RET_SET_DEVICE_PASSWORD".equals(intent.getAction())) {
                if (dialog != null) dialog.dismiss();
                if (result == 0) {
                    // contactPassword keeps the encrypted form, the same form sent as the current
                    // password in onClick, while userPassword keeps the plain text.
                    contact.contactPassword = P2PClient.encryptPassword(newPwd);
                    contact.userPassword = newPwd;
                    // Keeps the shared contact list in step, so later commands to this device use
                    // the new password.
                    FList.getInstance().update(contact);
                    T.showShort(ModifyNpcPasswordActivity.this, R.string.modify_success);
                    finish();
                } else {
                    T.showShort(ModifyNpcPasswordActivity.this, R.string.operator_error);
                }
            } else if ("com.valtatro.ACK_RET_SET_DEVICE_PASSWORD".equals(intent.getAction()) && result != 9997) {
                if (dialog != null) dialog.dismiss();
                T.showShort(ModifyNpcPasswordActivity.this,
                        result == 9996 ? R.string.insufficient_permissions : R.string.operator_error);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_npc_password);
        // Must be present, because onClick reads contactId and contactPassword from it.
        contact = (Contact) getIntent().getSerializableExtra("contact");
        etNew = (EditText) findViewById(R.id.et_new_pwd);
        etConfirm = (EditText) findViewById(R.id.et_re_new_pwd);
        ((Button) findViewById(R.id.bt_save)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.back_btn)).setOnClickListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.RET_SET_DEVICE_PASSWORD");
        filter.addAction("com.valtatro.ACK_RET_SET_DEVICE_PASSWORD");
        registerReceiver(receiver, filter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
            return;
        }
        // Trimmed, so leading and trailing spaces never become part of the password.
        String pwd = etNew.getText().toString().trim();
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(etConfirm.getText().toString().trim())) {
            T.showShort(this, R.string.not_empty);
        } else if (!pwd.equals(etConfirm.getText().toString().trim())) {
            T.showShort(this, R.string.pwd_inconsistence);
        } else if (pwd.length() > 30 || pwd.charAt(0) == '0') {
            T.showShort(this, R.string.device_password_invalid);
        } else {
            newPwd = pwd;
            showLoadingDialog();
            // Sends the id, the current encrypted password, the new encrypted password, the plain
            // new password twice, and the device IP.
            P2PClient.getInstance().setDevicePassword(contact.contactId, contact.contactPassword,
                    P2PClient.encryptPassword(pwd), pwd, pwd, contact.getDeviceIp());
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public int getActivityInfoId() {
        return 8;
    }
}
