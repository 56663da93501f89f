/*
 * Takes a mailbox and its password, fills in the SMTP settings from either the chosen provider or
 * the form, and sends everything to the device in one setAlarmEmail request. initUI picks the
 * provider or SMTP layout from the extras and, when changing a bound address, prefills the form
 * from alarmEmailResult. save validates the input, stores the values in fields and sends them.
 * receiver then builds the new AlarmEmailResult from those same fields, so a success answer is
 * only meaningful after save has run.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.data.Contact;
import com.landalia.entity.AlarmEmailResult;
import com.landalia.utils.T;
import com.p2p.core.P2PClient;

/**
 * Binds the mailbox a device sends its alarm mails to, and through which it sends them.
 * <p>
 * Extras: "contact", "alarmEmailResult" (the device's current settings), and either "emailEnd" (a
 * listed provider such as "@gmail.com": the user types the account name, the provider's SMTP server
 * is used), "isManualSet" (any mailbox with its own SMTP server and port) or "email" (the bound
 * address, to change it with its current SMTP settings). On success the caller gets BOUND_SUCCESS
 * with the new "alarmEmailResult".
 */
public class ModifyBoundEmailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Result code the caller receives on success; a back press leaves the default result.
     */
    public static final int BOUND_SUCCESS = 3;
    /**
     * Fixed port for providers and the prefilled port for the SMTP form.
     */
    private static final int SSL_PORT = 465;
    /** option of setAlarmEmail: receiving address and SMTP settings together */
    private static final byte OPTION_EMAIL_AND_SMTP = 3;

    private Context context;
    private Contact contact;
    private AlarmEmailResult alarmEmailResult;
    /**
     * Suffix starting with "@" that is appended to the typed account name.
     */
    private String emailEnd;
    /**
     * Forces the SMTP form even when emailEnd is given.
     */
    private boolean isManualSet;

    private ImageView back_btn;
    private EditText et_email, et_pwd, et_smtp_server, et_smtp_port;
    private TextView tx_email_end;
    private LinearLayout ll_smtp;
    private CheckBox cb_ssl;
    private Button btn_save;
    private boolean isRegFilter = false;

    /**
     * Set by save and read again by receiver, so the returned result matches what was sent rather
     * than the form's current text.
     */
    private String email, smtpServer, smtpPwd;
    /**
     * smtpPort is -1 when the port text is not a number; encrypt is 1 for SSL and 0 otherwise.
     */
    private int smtpPort, encrypt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_bound_email);
        context = this;
        contact = (Contact) getIntent().getSerializableExtra("contact");
        alarmEmailResult = (AlarmEmailResult) getIntent().getSerializableExtra("alarmEmailResult");
        emailEnd = getIntent().getStringExtra("emailEnd");
        isManualSet = getIntent().getBooleanExtra("isManualSet", false);
        initUI();
        regFilter();
    }

    /** a listed provider: only the account name and its password are asked */
    private boolean isProvider() {
        // For example, emailEnd "@gmail.com" without isManualSet is a provider; an empty or
        // missing emailEnd is not.
        return !isManualSet && !TextUtils.isEmpty(emailEnd);
    }

    private void initUI() {
        back_btn = (ImageView) findViewById(R.id.back_btn);
        et_email = (EditText) findViewById(R.id.et_email);
        tx_email_end = (TextView) findViewById(R.id.tx_email_end);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        ll_smtp = (LinearLayout) findViewById(R.id.ll_smtp);
        et_smtp_server = (EditText) findViewById(R.id.et_smtp_server);
        et_smtp_port = (EditText) findViewById(R.id.et_smtp_port);
        cb_ssl = (CheckBox) findViewById(R.id.cb_ssl);
        btn_save = (Button) findViewById(R.id.btn_save);
        back_btn.setOnClickListener(this);
        btn_save.setOnClickListener(this);

        if (isProvider()) {
            tx_email_end.setVisibility(View.VISIBLE);
            tx_email_end.setText(emailEnd);
            ll_smtp.setVisibility(View.GONE);
        } else {
            tx_email_end.setVisibility(View.GONE);
            ll_smtp.setVisibility(View.VISIBLE);
            // Defaults to SSL on 465; only values the device already holds overwrite them below.
            cb_ssl.setChecked(true);
            et_smtp_port.setText(String.valueOf(SSL_PORT));
            if (!isManualSet && alarmEmailResult != null && alarmEmailResult.isBound()) {
                // changing the bound mailbox: start from what the device holds
                et_email.setText(alarmEmailResult.getReceiveEmail());
                String[] smtp = alarmEmailResult.getSmtpMessage();
                if (smtp != null && smtp.length > 0 && smtp[0] != null) {
                    et_smtp_server.setText(smtp[0]);
                }
                // A port of 0 or less keeps the 465 default.
                if (alarmEmailResult.getSmtpPort() > 0) {
                    et_smtp_port.setText(String.valueOf(alarmEmailResult.getSmtpPort()));
                }
                // Any non-zero encrypt value counts as SSL.
                cb_ssl.setChecked(alarmEmailResult.getEncrypt() != 0);
            }
        }
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.ACK_RET_SET_ALARM_EMAIL");
        filter.addAction("com.valtatro.RET_SET_ALARM_EMAIL");
        // Released in onDestroy.
        registerOwnReceiver(receiver, filter);
        isRegFilter = true;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int result = intent.getIntExtra("result", -1);
            if ("com.valtatro.ACK_RET_SET_ALARM_EMAIL".equals(intent.getAction())) {
                // 9997 leaves the loading dialog open to wait for the result broadcast; any other
                // acknowledgement ends the wait and goes to showAckError.
                if (result == 9997) {
                    return;
                }
                hideLoadingDialog();
                showAckError(result);
            } else if ("com.valtatro.RET_SET_ALARM_EMAIL".equals(intent.getAction())) {
                hideLoadingDialog();
                // an even result is a finished set
                if ((result & 0x01) == 0) {
                    String bound = intent.getStringExtra("email");
                    String[] old = alarmEmailResult == null ? null : alarmEmailResult.getSmtpMessage();
                    // Slots 3 and 4 keep the device's earlier subject and content; the rest come
                    // from what save sent, giving {server, address, password, subject, content,
                    // contactId}.
                    String[] smtp = new String[]{smtpServer, email, smtpPwd,
                            old != null && old.length > 3 ? old[3] : "", old != null && old.length > 4 ? old[4] : "",
                            contact.getContactId()};
                    // With no earlier settings the result field is 1 and manual support is 0; an
                    // empty "email" extra falls back to the address that was sent.
                    AlarmEmailResult newResult = new AlarmEmailResult(
                            alarmEmailResult == null ? 1 : alarmEmailResult.getResult(),
                            TextUtils.isEmpty(bound) ? email : bound, smtp, smtpPort, encrypt,
                            alarmEmailResult != null && alarmEmailResult.isSupportManual() ? 1 : 0);
                    T.showShort(context, R.string.set_wifi_success);
                    Intent data = new Intent();
                    data.putExtra("alarmEmailResult", newResult);
                    ModifyBoundEmailActivity.this.setResult(BOUND_SUCCESS, data);
                    finish();
                } else {
                    T.showShort(context, R.string.operator_error);
                }
            }
        }
    };

    private void save() {
        // The form is copied into fields before validating, so the checks and the later result use
        // the same values.
        String input = et_email.getText().toString().trim();
        smtpPwd = et_pwd.getText().toString();
        if (isProvider()) {
            email = input + emailEnd;
            // the provider's own server, e.g. smtp.gmail.com for @gmail.com
            smtpServer = "smtp." + emailEnd.substring(emailEnd.indexOf('@') + 1);
            smtpPort = SSL_PORT;
            encrypt = 1;
        } else {
            email = input;
            smtpServer = et_smtp_server.getText().toString().trim();
            try {
                smtpPort = Integer.parseInt(et_smtp_port.getText().toString().trim());
            } catch (NumberFormatException e) {
                // -1 fails the port range check below.
                smtpPort = -1;
            }
            encrypt = cb_ssl.isChecked() ? 1 : 0;
        }
        // An empty account name is rejected whatever the pattern says.
        if (TextUtils.isEmpty(input) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            T.showShort(context, R.string.email_format_error);
            return;
        }
        if (TextUtils.isEmpty(smtpPwd)) {
            T.showShort(context, R.string.input_email_pwd);
            return;
        }
        // Providers skip this check, since their server and port were fixed above.
        if (!isProvider() && (TextUtils.isEmpty(smtpServer) || smtpPort <= 0 || smtpPort > 65535)) {
            T.showShort(context, R.string.smtp_server_error);
            return;
        }
        String[] old = alarmEmailResult == null ? null : alarmEmailResult.getSmtpMessage();
        // The subject and content already on the device are sent back unchanged, or empty when
        // unknown.
        String subject = old != null && old.length > 3 && old[3] != null ? old[3] : "";
        String content = old != null && old.length > 4 && old[4] != null ? old[4] : "";
        showLoadingDialog();
        // The address is sent both as the receiving mailbox and as the SMTP user name.
        P2PClient.getInstance().setAlarmEmail(contact.getRealContactID(), contact.getPassword(), OPTION_EMAIL_AND_SMTP,
                email, smtpPort, smtpServer, email, smtpPwd, subject, content, (byte) encrypt, contact.getDeviceIp());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.btn_save:
                save();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed in case no answer arrived before the activity ends.
        hideLoadingDialog();
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(receiver);
        }
    }

    @Override
    public int getActivityInfoId() {
        return 170;
    }
}
