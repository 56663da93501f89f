/*
 * Stores a LAN-found device only after the device confirms the password. onCreate reads the
 * contact, the create-mode flag and the LAN address, then registers for two replies. save() checks
 * the input, fills the contact and opens the shared wait dialog. It then sends either a
 * set-initial-password request or a password check. The receiver handles both replies. A set reply
 * of 43 becomes a password check, so in that case the create flow ends in the check branch.
 * Success goes to AddContactActivity.storeContact.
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
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.data.Contact;
import com.landalia.global.NpcCommon;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.NormalDialog;
import com.p2p.core.P2PClient;

/**
 * Second step of adding a device found on the LAN ("contact" with its id and type, "ip"): the user
 * names it and, with "isCreatePassword", gives the device its first password (typed twice, sent to
 * the device at its LAN address); otherwise types the device's password, which the device checks.
 * On success the device is stored in the list, sent to the account server and announced.
 */
public class AddContactNextActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private EditText et_name, et_pwd, et_pwd2;
    /**
     * Comes from the caller with its id and type; save() fills in the name and passwords.
     */
    private Contact contact;
    private boolean isCreatePassword;
    /**
     * Kept as text and converted by Utils.ipToIntValue for every request, so every request goes to
     * this LAN address.
     */
    private String ip;
    /**
     * Showing means a request is pending; the receiver ignores replies otherwise.
     */
    private NormalDialog waitDialog;
    private boolean isRegFilter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact_next);
        context = this;
        contact = (Contact) getIntent().getSerializableExtra("contact");
        isCreatePassword = getIntent().getBooleanExtra("isCreatePassword", false);
        ip = getIntent().getStringExtra("ip");
        ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
        TextView tx_device_id = (TextView) findViewById(R.id.tx_contactId);
        et_name = (EditText) findViewById(R.id.et_contactName);
        et_pwd = (EditText) findViewById(R.id.et_contactPwd);
        et_pwd2 = (EditText) findViewById(R.id.et_pwd2);
        Button bt_save = (Button) findViewById(R.id.bt_save);
        back_btn.setOnClickListener(this);
        bt_save.setOnClickListener(this);
        tx_device_id.setText(contact.contactId);
        et_name.setText(contact.contactId);
        // The confirm box exists only when a new password is being created.
        et_pwd2.setVisibility(isCreatePassword ? View.VISIBLE : View.GONE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.RET_SET_INIT_PASSWORD");
        filter.addAction("com.valtatro.ACK_RET_CHECK_PASSWORD");
        // Registered for the screen's whole life, so both replies are caught whichever mode is
        // active.
        registerReceiver(receiver, filter);
        isRegFilter = true;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Late replies after a timeout or after the dialog closed are ignored.
            if (waitDialog == null || !waitDialog.isShowing()) {
                return;
            }
            int result = intent.getIntExtra("result", -1);
            if ("com.valtatro.RET_SET_INIT_PASSWORD".equals(intent.getAction())) {
                // 43: the device already had a password; check that it is the one just typed
                if (result == 43) {
                    // The answer to this check comes back as ACK_RET_CHECK_PASSWORD and is handled
                    // by the branch below, with the dialog still open.
                    P2PClient.getInstance().checkPassword(contact.contactId, contact.contactPassword, Utils.ipToIntValue(ip));
                    return;
                }
                waitDialog.dismiss();
                // Only result 0 of the set request stores the device; any other result ends with
                // an error toast.
                if (result == 0) {
                    saveContact();
                } else {
                    T.showShort(AddContactNextActivity.this, R.string.operator_error);
                }
            } else if (contact.contactId.equals(intent.getStringExtra("deviceId"))) {
                // The same check is sent again while the dialog keeps waiting.
                if (result == 9998) {
                    P2PClient.getInstance().checkPassword(contact.contactId, contact.contactPassword, Utils.ipToIntValue(ip));
                    return;
                }
                waitDialog.dismiss();
                if (result == 9997) {
                    saveContact();
                } else if (result == 9999) {
                    T.showShort(AddContactNextActivity.this, R.string.password_error);
                } else {
                    T.showShort(AddContactNextActivity.this, R.string.net_error_operator_fault);
                }
            }
        }
    };

    private void save() {
        String name = et_name.getText().toString().trim();
        String pwd = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            T.showShort(context, R.string.input_contact_name);
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            T.showShort(context, R.string.input_password);
            return;
        }
        // This applies only in create mode: "1234" against "1243" is refused before anything is
        // sent.
        if (isCreatePassword && !pwd.equals(et_pwd2.getText().toString().trim())) {
            T.showShort(context, R.string.differentpassword);
            return;
        }
        contact.contactName = name;
        // userPassword keeps the typed text, while contactPassword holds the encryptPassword
        // result, which is what both requests send.
        contact.userPassword = pwd;
        contact.contactPassword = P2PClient.encryptPassword(pwd);
        contact.activeUser = NpcCommon.mThreeNum;
        // The same 20-second dialog as AddContactActivity; its timeout shows a toast only.
        waitDialog = AddContactActivity.showCheckDialog(context);
        if (isCreatePassword) {
            // The typed text goes twice as the new user password, next to the encrypted form.
            P2PClient.getInstance().setDeviceInitPassword(contact.contactId, contact.contactPassword,
                    contact.userPassword, contact.userPassword, Utils.ipToIntValue(ip));
        } else {
            P2PClient.getInstance().checkPassword(contact.contactId, contact.contactPassword, Utils.ipToIntValue(ip));
        }
    }

    private void saveContact() {
        // Unlike AddContactActivity, no further broadcasts follow the shared store step.
        AddContactActivity.storeContact(context, contact);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.bt_save:
                save();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dialog timer so its timeout toast cannot appear after the screen is gone.
        if (waitDialog != null) {
            waitDialog.cancelTimer();
        }
        if (isRegFilter) {
            unregisterReceiver(receiver);
            isRegFilter = false;
        }
    }

    @Override
    public int getActivityInfoId() {
        return 113;
    }
}
