/*
 * Reads the contact and flags from the intent, builds the controls, registers for call broadcasts,
 * marks playback on and calls the device, in that order. From then on the receiver drives the
 * screen: accept and ready prepare the view, the display broadcast sets isMonitoring and may start
 * auto-recording, and a reject shows the error, ends any recording and may ask for a new password.
 * The screenshot, record-start and talk buttons act only while isMonitoring is set. Both reject
 * and onDestroy hold the call teardown, and the isReject flag lets only the first of them run it.
 */
package com.landalia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.activity.MainControlActivity;
import com.landalia.data.Contact;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.global.FList;
import com.landalia.global.NpcCommon;
import com.landalia.syncdevice.NetDeviceOptioner;
import com.landalia.utils.IntentUtils;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.InputPasswordDialog;
import com.p2p.core.BaseMonitorActivity;
import com.p2p.core.P2PClient;
import com.p2p.core.P2PView;

/**
 * Live view of a plain camera or doorbell ("contact", "connectType": 1 for an RTSP / hotspot
 * call, "requestRecord": record as soon as the picture shows when auto-record is on). Calls the
 * device, shows its video and offers screenshot, recording, talk and the settings hub. An alarm
 * from another device offers to switch to it. A password the device rejects is asked for again.
 * Leaving the screen ends the call.
 */
public class MonitorActivity extends BaseMonitorActivity implements View.OnClickListener {
    protected Context context;
    protected Contact contact;
    /**
     * 1 makes callDevice use the fixed "0" password and "1" ids and keeps a rejection from
     * prompting for a password; any other value, including the default 0 when the extra is
     * missing, uses the contact's stored credentials.
     */
    protected int connectType;
    /**
     * Cleared after the first auto-record, so a later display broadcast does not start another
     * recording.
     */
    private boolean isRequestRecord;
    private ImageView iv_back, iv_screenshot, iv_record, iv_speak, iv_set;
    private TextView tx_device_name, tx_status;
    /**
     * Set by the display broadcast and cleared by a reject; it gates screenshot, record start and
     * talk.
     */
    private boolean isMonitoring = false;
    private boolean isRecording = false;
    /**
     * Set by whichever of reject and onDestroy runs first, so the call is released only once.
     */
    private boolean isReject = false;
    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, so
     * onDestroy unregisters only when this is set.
     */
    private boolean isRegFilter = false;
    private ConfirmOrCancelDialog alarmDialog;
    private InputPasswordDialog inputPwdDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setKeepScreenOn(getWindow());
        setContentView(R.layout.activity_monitor);
        context = this;
        // The contact extra is required: initUI and callDevice dereference it at once.
        contact = (Contact) getIntent().getSerializableExtra("contact");
        connectType = getIntent().getIntExtra("connectType", 0);
        isRequestRecord = getIntent().getBooleanExtra("requestRecord", false);
        initUI();
        // The receiver is registered before the call starts; a broadcast sent before registration
        // would never reach it.
        regFilter();
        P2PConnect.setPlaying(true);
        callDevice();
    }

    private void initUI() {
        pView = (P2PView) findViewById(R.id.pView);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_screenshot = (ImageView) findViewById(R.id.iv_screenshot);
        iv_record = (ImageView) findViewById(R.id.iv_record);
        iv_speak = (ImageView) findViewById(R.id.iv_speak);
        iv_set = (ImageView) findViewById(R.id.iv_set);
        tx_device_name = (TextView) findViewById(R.id.tx_device_name);
        tx_status = (TextView) findViewById(R.id.tx_status);
        iv_back.setOnClickListener(this);
        iv_screenshot.setOnClickListener(this);
        iv_record.setOnClickListener(this);
        iv_speak.setOnClickListener(this);
        iv_set.setOnClickListener(this);
        tx_device_name.setText(contact.getContactName());
        tx_status.setText(R.string.connecting);
        tx_status.setVisibility(View.VISIBLE);
    }

    /** The monitor id and state are set before the call, so alarms of this device stay here. */
    protected void callDevice() {
        SettingListener.setMonitorID(contact.contactId);
        P2PConnect.setCurrent_state(1);
        P2PConnect.setCurrent_call_id(contact.contactId);
        // The push text is mThreeNum, a colon, then the localized p2p_call_push_mesg string.
        String pushMessage = NpcCommon.mThreeNum + ":" + getResources().getString(R.string.p2p_call_push_mesg);
        // Both call branches use video mode 0.
        int videoMode = 0;
        if (connectType == 1) {
            // This branch sends the fixed "0" password and "1" for both id arguments instead of
            // the contact's values; the contact's IP string goes in as an int.
            P2PClient.call("0", true, 1, "1", "1", pushMessage, videoMode, contact.contactId, contact.subType,
                    contact.videow, contact.videoh, contact.fishPos, Utils.ipToIntValue(contact.ipadressAddress));
        } else {
            P2PClient.call(contact.getPassword(), true, 1, contact.getIpContactId(), contact.getIpMark(), pushMessage,
                    videoMode, contact.contactId, contact.subType, contact.videow, contact.videoh, contact.fishPos,
                    Utils.ipToIntValue(contact.ipadressAddress));
        }
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.P2P_ACCEPT");
        filter.addAction("com.valtatro.P2P_READY");
        filter.addAction("com.valtatro.P2P_REJECT");
        filter.addAction("com.valtatro.RET_P2PDISPLAY");
        filter.addAction("com.valtatro.ACK_RET_CHECK_PASSWORD");
        filter.addAction("com.valtatro.MONITOR_NEWDEVICEALARMING");
        registerReceiver(receiver, filter);
        isRegFilter = true;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if ("com.valtatro.P2P_ACCEPT".equals(action)) {
                int[] displayType = intent.getIntArrayExtra("type");
                // The two values are stored only when at least two arrive; otherwise the earlier
                // values stay. They are static, so every P2PView shares them.
                if (displayType != null && displayType.length >= 2) {
                    P2PView.q = displayType[0];
                    P2PView.r = displayType[1];
                }
                setPanorama(0);
                pView.b();
                P2PClient.openAudio(1, 0);
            } else if ("com.valtatro.P2P_READY".equals(action)) {
                pView.f();
            } else if ("com.valtatro.RET_P2PDISPLAY".equals(action)) {
                isMonitoring = true;
                tx_status.setVisibility(View.GONE);
                // Auto-record needs both the requestRecord extra and the stored
                // alarm_monitor_auto_record setting.
                if (isRequestRecord && SharedPreferencesManager.getInstance().getSystemSet(context, "alarm_monitor_auto_record")) {
                    isRequestRecord = false;
                    startRecording();
                }
            } else if ("com.valtatro.P2P_REJECT".equals(action)) {
                isMonitoring = false;
                String error = intent.getStringExtra("error");
                // A missing or empty error extra falls back to the conn_fail text.
                tx_status.setText(TextUtils.isEmpty(error) ? getResources().getString(R.string.conn_fail) : error);
                tx_status.setVisibility(View.VISIBLE);
                if (isRecording) {
                    stopRecording();
                }
                // code defaults to 9 when absent, so only an explicit 0 brings up the password
                // prompt, and never for connectType 1.
                if (intent.getIntExtra("code", 9) == 0 && connectType != 1) {
                    showPasswordInput();
                }
            } else if ("com.valtatro.ACK_RET_CHECK_PASSWORD".equals(action)) {
                String deviceId = intent.getStringExtra("deviceId");
                // Password answers for other devices are ignored. Either contactId or ipMark may
                // match, and a null deviceId matches neither.
                if (!contact.contactId.equals(deviceId) && !contact.getIpMark().equals(deviceId)) {
                    return;
                }
                int result = intent.getIntExtra("result", -1);
                // 9997 opens the settings, 9998 sends the same check again, 9996 and 9999 show a
                // message, and any other result is ignored.
                if (result == 9997) {
                    openSettings();
                } else if (result == 9998) {
                    P2PClient.getInstance().checkPassword(contact.getRealContactID(), contact.getPassword(), contact.getDeviceIp());
                } else if (result == 9996) {
                    T.showShort(context, R.string.insufficient_permissions);
                } else if (result == 9999) {
                    T.showShort(context, R.string.password_error);
                }
            } else if ("com.valtatro.MONITOR_NEWDEVICEALARMING".equals(action)) {
                String alarmId = intent.getStringExtra("contactId");
                // Empty ids and alarms from the device already on screen are ignored.
                if (!TextUtils.isEmpty(alarmId) && !alarmId.equals(contact.contactId)) {
                    showOtherDeviceAlarm(alarmId);
                }
            }
        }
    };

    /** Another device alarms while this one is watched: the user may switch to it. */
    private void showOtherDeviceAlarm(String alarmId) {
        final Contact alarmContact = FList.getInstance().isContact(alarmId);
        // An id missing from FList does nothing, and while one alarm dialog is showing, further
        // alarms are dropped.
        if (alarmContact == null || (alarmDialog != null && alarmDialog.isShowing())) {
            return;
        }
        alarmDialog = new ConfirmOrCancelDialog(context);
        alarmDialog.setTitle(String.format(getResources().getString(R.string.device_alarming_watch), alarmContact.getContactName()));
        alarmDialog.setTextYes(getResources().getString(R.string.check));
        alarmDialog.setTextNo(getResources().getString(R.string.cancel));
        alarmDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmDialog.dismiss();
                Intent intent = new Intent();
                // changeMoniterIntent fills in the intent first; then the contact and connectType
                // 0 are added, so the new screen calls with stored credentials.
                IntentUtils.getInstance().changeMoniterIntent(context, alarmContact, intent);
                intent.putExtra("contact", alarmContact);
                intent.putExtra("connectType", 0);
                // This call is released and the screen finished before the next screen is
                // launched.
                reject();
                startActivity(intent);
            }
        });
        alarmDialog.setOnNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmDialog.dismiss();
            }
        });
        alarmDialog.show();
    }

    /** The device rejected the stored password: the one typed is kept (list and account) and called with. */
    private void showPasswordInput() {
        if (inputPwdDialog != null && inputPwdDialog.isShowing()) {
            return;
        }
        inputPwdDialog = new InputPasswordDialog(this);
        inputPwdDialog.setContactId(contact.contactId);
        inputPwdDialog.setInputPasswordClickListener(new InputPasswordDialog.InputPasswordClickListener() {
            @Override
            public void onOkClick(String id, String pwd) {
                if (TextUtils.isEmpty(pwd)) {
                    T.showShort(context, R.string.input_device_pwd);
                    return;
                } else if (pwd.length() > 30) {
                    T.showShort(context, R.string.device_password_invalid);
                    return;
                }
                inputPwdDialog.dismiss();
                contact.userPassword = pwd;
                // userPassword keeps the typed text, and contactPassword the output of
                // encryptPassword.
                contact.contactPassword = P2PClient.encryptPassword(pwd);
                contact.defenceState = 2;
                contact.setModifyTime(String.valueOf(System.currentTimeMillis() / 1000));
                // The local list and the server are updated only for a contact that is in FList;
                // otherwise the new password lives only in this screen's contact object.
                if (FList.getInstance().isContact(contact.contactId) != null) {
                    FList.getInstance().update(contact);
                    NetDeviceOptioner.getInstance().modifyDevice(contact);
                }
                tx_status.setText(R.string.connecting);
                // The call is placed again with the updated contact.
                callDevice();
            }

            @Override
            public void onCancelClick() {
                inputPwdDialog.dismiss();
            }
        });
        inputPwdDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                reject();
                break;
            case R.id.iv_screenshot:
                if (isMonitoring) {
                    captureScreen(-1);
                }
                break;
            case R.id.iv_record:
                // Stopping is always allowed, but a new recording starts only while the picture is
                // live.
                if (isRecording) {
                    stopRecording();
                } else if (isMonitoring) {
                    startRecording();
                }
                break;
            case R.id.iv_speak:
                // isSpeak comes from BaseMonitorActivity; talk can be turned off at any time but
                // turned on only while monitoring.
                if (isSpeak) {
                    noSpeak();
                } else if (isMonitoring) {
                    speak();
                }
                break;
            case R.id.iv_set:
                onSettingsClick();
                break;
        }
    }

    /** The settings open only after the device accepts the password (ACK 9997). */
    protected void onSettingsClick() {
        P2PClient.getInstance().checkPassword(contact.getRealContactID(), contact.getPassword(), contact.getDeviceIp());
    }

    protected void openSettings() {
        // connectType and isMonitor go along so the hub knows it was opened from a live view and
        // over which connection.
        Intent intent = new Intent(context, MainControlActivity.class);
        intent.putExtra("contact", contact);
        intent.putExtra("type", contact.contactType);
        intent.putExtra("connectType", connectType);
        intent.putExtra("isMonitor", true);
        startActivity(intent);
        // The hub opens the live view again when it is left.
        reject();
    }

    private void startRecording() {
        String pathName;
        try {
            // A NoSuchFieldException from the name lookup is treated as missing storage, and
            // recording does not start.
            pathName = Utils.getVideoRecodeName(NpcCommon.mThreeNum, contact);
        } catch (NoSuchFieldException e) {
            T.show(context, R.string.sd_no_exist, 2000);
            return;
        }
        // The flag and icon change only when startRecord reports success.
        if (P2PClient.startRecord(pathName)) {
            isRecording = true;
            iv_record.setImageResource(R.drawable.bg_button_localrecode_on);
            T.showShort(context, R.string.recoder_start);
        } else {
            T.showShort(context, R.string.recoder_error);
        }
    }

    private void stopRecording() {
        // The flag and icon are reset before asking the library, so the button shows stopped even
        // when the result reports a failure.
        isRecording = false;
        iv_record.setImageResource(R.drawable.bg_button_localrecode);
        // stopRecord answers the number of frames written; none means the recording failed.
        if (P2PClient.stopRecord() == 0) {
            T.showLong(context, R.string.recoder_error);
        } else {
            T.showShort(context, R.string.recoder_stop);
        }
    }

    @Override
    public void speak() {
        // The icon is updated after the base class changes the talk state.
        super.speak();
        iv_speak.setImageResource(R.drawable.portrait_speak_p);
    }

    @Override
    public void noSpeak() {
        super.noSpeak();
        iv_speak.setImageResource(R.drawable.portrait_speak);
    }

    @Override
    protected void onCaptureScreenResult(boolean isSuccess, int prepoint) {
        if (isSuccess) {
            T.showShort(context, R.string.capture_success);
        } else {
            T.showShort(context, R.string.capture_failed);
        }
    }

    /** Ends the call once, then closes the screen. */
    protected void reject() {
        if (!isReject) {
            isReject = true;
            // A running recording is stopped first, so its result is reported before the call is
            // released.
            if (isRecording) {
                stopRecording();
            }
            P2PClient.getInstance().release();
            // Clearing the monitor id and setting state 0 undo what callDevice set.
            SettingListener.setMonitorID("");
            P2PConnect.setCurrent_state(0);
            P2PConnect.setPlaying(false);
        }
        // finish runs on every call, even when the teardown has already happened.
        finish();
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before the call is released, so no late broadcast touches the
        // views of a screen that is being destroyed.
        if (isRegFilter) {
            unregisterReceiver(receiver);
            isRegFilter = false;
        }
        // Covers exits that skip reject, such as the system back key; the shared flag keeps the
        // release from running a second time.
        if (!isReject) {
            isReject = true;
            P2PClient.getInstance().release();
            SettingListener.setMonitorID("");
            P2PConnect.setCurrent_state(0);
            P2PConnect.setPlaying(false);
        }
        super.onDestroy();
    }

    @Override
    public int getActivityInfoId() {
        return 34;
    }
}
