/*
 * Adds a scanned device to the list only after the device itself accepts the typed password.
 * onCreate fills the form from the scanned data and registers the receiver. save() checks the
 * input, builds the Contact, opens the wait dialog and sends the password check. The receiver then
 * reads the device's reply and either stores the contact or shows an error. The contact and
 * checkDialog fields are shared by save() and the receiver. The static helpers showCheckDialog and
 * storeContact are also called by AddContactNextActivity.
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
import com.landalia.entity.QRcodeAddDevice;
import com.landalia.global.FList;
import com.landalia.global.NpcCommon;
import com.landalia.syncdevice.NetDeviceOptioner;
import com.landalia.utils.T;
import com.landalia.widget.NormalDialog;
import com.p2p.core.P2PClient;

/**
 * Adds a device from its own QR code ("qRcodeAddDevice": device ID, type and password). The user
 * names it and may correct the password; save checks the password with the device and, when the
 * device accepts it, stores the device in the list, sends it to the account server and announces
 * the new contact.
 */
public class AddContactActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private ImageView back_btn;
    private TextView tx_device_id;
    private EditText et_name, et_pwd;
    private Button bt_save;
    /**
     * Read once in onCreate; save() takes the device id and type from here, not from the text
     * view.
     */
    private QRcodeAddDevice qRcodeAddDevice;
    /**
     * Rebuilt on each save press, so the receiver compares replies against the latest attempt
     * only.
     */
    private Contact contact;
    /**
     * While this dialog is showing, a check is pending; replies arriving after a timeout or
     * dismissal are ignored.
     */
    private NormalDialog checkDialog;
    /**
     * Set by regFilter so onDestroy unregisters the receiver only if it was registered, and only
     * once.
     */
    private boolean isRegFilter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        context = this;
        // The caller must pass this extra: the lines below read it with no null check.
        qRcodeAddDevice = (QRcodeAddDevice) getIntent().getSerializableExtra("qRcodeAddDevice");
        back_btn = (ImageView) findViewById(R.id.back_btn);
        tx_device_id = (TextView) findViewById(R.id.tx_device_id);
        et_name = (EditText) findViewById(R.id.et_name);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        bt_save = (Button) findViewById(R.id.bt_save);
        back_btn.setOnClickListener(this);
        bt_save.setOnClickListener(this);
        tx_device_id.setText(qRcodeAddDevice.getDeviceId());
        // The name defaults to the device id, so saving without editing names the device by its
        // id.
        et_name.setText(qRcodeAddDevice.getDeviceId());
        et_pwd.setText(qRcodeAddDevice.getDevicePwd());
        regFilter();
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.ACK_RET_CHECK_PASSWORD");
        registerReceiver(receiver, filter);
        isRegFilter = true;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores replies when no check was started or the wait has already ended.
            if (contact == null || checkDialog == null || !checkDialog.isShowing()) {
                return;
            }
            // A reply for another device is dropped while the dialog keeps waiting.
            if (!contact.contactId.equals(intent.getStringExtra("deviceId"))) {
                return;
            }
            // A reply without a result extra reads as -1 and falls to the network-error toast.
            int result = intent.getIntExtra("result", -1);
            // The same check is sent again and the dialog stays open for the next reply.
            if (result == 9998) {
                P2PClient.getInstance().checkPassword(contact.contactId, contact.contactPassword, contact.getDeviceIp());
                return;
            }
            // Every other result ends the wait before the outcome is shown.
            checkDialog.dismiss();
            if (result == 9997) {
                // 9997 is the only result that stores the device.
                saveContact();
            } else if (result == 9999) {
                T.showShort(AddContactActivity.this, R.string.password_error);
            } else if (result == 9996) {
                T.showShort(AddContactActivity.this, R.string.insufficient_permissions);
            } else {
                T.showShort(AddContactActivity.this, R.string.net_error_operator_fault);
            }
        }
    };

    private void save() {
        // Both fields are trimmed, so input made only of spaces counts as empty.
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
        // One or more digits only: "1234" passes, while "12a4", "-5" or "12 34" get the
        // password-error toast.
        if (!pwd.matches("\\d+")) {
            // The device's P2P password is numeric.
            T.showShort(context, R.string.password_error);
            return;
        }
        contact = new Contact();
        contact.contactId = qRcodeAddDevice.getDeviceId();
        contact.contactName = name;
        contact.contactPassword = pwd;
        // Both password fields hold the typed digits unchanged.
        contact.userPassword = pwd;
        contact.contactType = qRcodeAddDevice.getDeviceType();
        // The device is tied to the signed-in account.
        contact.activeUser = NpcCommon.mThreeNum;
        contact.messageCount = 0;
        // The dialog is opened before the request, because the receiver acts only while it is
        // showing.
        checkDialog = showCheckDialog(context);
        P2PClient.getInstance().checkPassword(contact.contactId, contact.contactPassword, contact.getDeviceIp());
    }

    private void saveContact() {
        storeContact(context, contact);
        // These two broadcasts are sent only from this screen, after the ones storeContact sends;
        // AddContactNextActivity does not send them.
        sendBroadcast(new Intent("com.valtatro.GET_CONTACT_STATUS"));
        sendBroadcast(new Intent("com.valtatro.EXIT_ADD_DEVICE"));
        finish();
    }

    /** Loading dialog while the device checks a password; also used by AddContactNextActivity. */
    static NormalDialog showCheckDialog(final Context context) {
        NormalDialog dialog = new NormalDialog(context);
        dialog.showLoadingDialog();
        // The timeout is 20 × 1000 = 20000 ms, so 20 seconds.
        dialog.setTimeOut(20 * 1000);
        dialog.setOnNormalDialogTimeOutListner(new NormalDialog.OnNormalDialogTimeOutListner() {
            @Override
            public void onTimeOut() {
                // No answer: the device is offline or not reachable.
                T.showShort(context, R.string.other_was_checking);
            }
        });
        return dialog;
    }

    /** Stores an accepted device in the list and on the account server and announces it. */
    static void storeContact(Context context, Contact contact) {
        // The time is stored in whole seconds: 5000 ms becomes "5".
        contact.setModifyTime(String.valueOf(System.currentTimeMillis() / 1000));
        // A device that is already listed is updated instead of inserted, so adding it again does
        // not duplicate it.
        if (FList.getInstance().isContact(contact.contactId) != null) {
            FList.getInstance().update(contact);
        } else {
            FList.getInstance().insert(contact);
        }
        NetDeviceOptioner.getInstance().addDevice(contact);
        // Status is requested for this one device only.
        P2PClient.getInstance().getDevicesStatus(new String[]{contact.contactId});
        Intent added = new Intent("com.valtatro.ADD_CONTACT_SUCCESS");
        added.putExtra("contact", contact);
        context.sendBroadcast(added);
        Intent refresh = new Intent("com.valtatro.refresh.contants");
        refresh.putExtra("contact", contact);
        context.sendBroadcast(refresh);
        T.showShort(context, R.string.add_success);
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
        // Stops the dialog's timer so its timeout toast cannot fire after the screen is gone.
        if (checkDialog != null) {
            checkDialog.cancelTimer();
        }
        if (isRegFilter) {
            unregisterReceiver(receiver);
            isRegFilter = false;
        }
    }

    @Override
    public int getActivityInfoId() {
        return 128;
    }
}
