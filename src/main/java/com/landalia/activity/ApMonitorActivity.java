/*
 * Runs one live call to a device on its hotspot. onCreate reads the contact, resets the static
 * flags, attaches MonitorOneFragment and registers the receiver before calling. The receiver
 * drives the screen: accept opens audio and informs the control bar, display enables recording,
 * and reject shows the error and saves any recording. The static fields are shared with the
 * fragment, which calls back through setFileName and setIvRecordbackground. The isReject guard
 * means reject() and onDestroy release the call only once.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.P2PConnect;
import com.landalia.SettingListener;
import com.landalia.data.Contact;
import com.landalia.fragment.MonitorOneFragment;
import com.landalia.global.NpcCommon;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.p2p.core.BaseMonitorActivity;
import com.p2p.core.P2PClient;
import com.p2p.core.P2PView;

import java.util.List;

/**
 * Live view of a camera reached on its own hotspot (AP mode, no router or server): the device is
 * called on its hotspot address, and the talk / screenshot / record bar is MonitorOneFragment,
 * which reads the device and the screen's state from the static fields below.
 */
public class ApMonitorActivity extends BaseMonitorActivity implements View.OnClickListener {
    /** The device on screen. */
    public static Contact mContact;
    /** Doorbells that open a door talk hands-free (tap instead of hold). */
    public static boolean isSurpportOpenDoor = false;
    /** The picture is shown: the control bar may record. */
    public static boolean userCanClick = false;

    protected Context context;
    private TextView tx_device_name, tx_status;
    private ImageView iv_recording;
    /**
     * Set by the control bar through setFileName; stopRecording copies this file to the gallery.
     */
    private String recordPath;
    /**
     * Mirrors the control bar's recording state, so closing or a reject ends the recording once.
     */
    private boolean isRecording = false;
    /**
     * Becomes true once the call is released, so reject() followed by onDestroy does not release
     * it twice.
     */
    private boolean isReject = false;
    private boolean isRegFilter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setKeepScreenOn(getWindow());
        setContentView(R.layout.activity_ap_monitor);
        context = this;
        mContact = (Contact) getIntent().getSerializableExtra("contact");
        isSurpportOpenDoor = getIntent().getBooleanExtra("isSurpportOpenDoor", false);
        // The static flags are reset because an earlier screen may have left them set.
        userCanClick = false;
        isSpeak = false;
        // The receiver acts on this view once the call answers.
        pView = (P2PView) findViewById(R.id.pView);
        tx_device_name = (TextView) findViewById(R.id.tx_device_name);
        tx_status = (TextView) findViewById(R.id.tx_status);
        iv_recording = (ImageView) findViewById(R.id.iv_recording);
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_set)).setOnClickListener(this);
        tx_device_name.setText(mContact.getContactName());
        tx_status.setText(R.string.connecting);
        iv_recording.setVisibility(View.GONE);
        FrameLayout fl_control = (FrameLayout) findViewById(R.id.fl_control);
        // commitNow attaches the fragment at once, before the receiver is registered and the call
        // starts.
        getSupportFragmentManager().beginTransaction().add(fl_control.getId(), new MonitorOneFragment()).commitNow();
        // The receiver is registered before the call, so an early accept or reject is not missed.
        regFilter();
        P2PConnect.setPlaying(true);
        callDevice();
    }

    /** The device is called on its hotspot address, so the call needs no server. */
    private void callDevice() {
        // The shared state marks this device as the call in progress with state 1; onDestroy sets
        // it back to "" and 0.
        SettingListener.setMonitorID(mContact.contactId);
        P2PConnect.setCurrent_state(1);
        P2PConnect.setCurrent_call_id(mContact.contactId);
        // The push text is the account number, a colon and the localized call message.
        String pushMessage = NpcCommon.mThreeNum + ":" + getResources().getString(R.string.p2p_call_push_mesg);
        // The hotspot address is passed as an int made by Utils.ipToIntValue from the contact's
        // address text.
        P2PClient.getInstance().P2PCall(mContact.getPassword(), true, 1, mContact.getIpContactId(), mContact.getIpMark(),
                pushMessage, 2, mContact.contactId, mContact.subType, mContact.videow, mContact.videoh,
                mContact.fishPos, Utils.ipToIntValue(mContact.ipadressAddress));
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.P2P_ACCEPT");
        filter.addAction("com.valtatro.P2P_READY");
        filter.addAction("com.valtatro.P2P_REJECT");
        filter.addAction("com.valtatro.RET_P2PDISPLAY");
        registerReceiver(receiver, filter);
        isRegFilter = true;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if ("com.valtatro.P2P_ACCEPT".equals(action)) {
                pView.b();
                // After accept, audio is opened and the control bar is told the device type and
                // the door flag.
                P2PClient.openAudio(1, 0);
                // the control bar picks its talk mode for this device
                Intent newMonitor = new Intent("com.valtatro.NEW_MONITOR");
                newMonitor.putExtra("deviceType", mContact.contactType);
                newMonitor.putExtra("isOpenDor", isSurpportOpenDoor);
                sendBroadcast(newMonitor);
            } else if ("com.valtatro.P2P_READY".equals(action)) {
                pView.f();
            } else if ("com.valtatro.RET_P2PDISPLAY".equals(action)) {
                // The first picture has arrived: recording is allowed and the status text is
                // hidden.
                userCanClick = true;
                tx_status.setVisibility(View.GONE);
            } else if ("com.valtatro.P2P_REJECT".equals(action)) {
                userCanClick = false;
                String error = intent.getStringExtra("error");
                // The device's own error text is shown if given; otherwise the generic
                // connection-failure text.
                tx_status.setText(TextUtils.isEmpty(error) ? getResources().getString(R.string.conn_fail) : error);
                tx_status.setVisibility(View.VISIBLE);
                // A rejected call stops any recording, and the file is kept.
                stopRecording();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                reject();
                break;
            case R.id.iv_set:
                // the settings reach the device on its hotspot address
                mContact.mode = Contact.MODE_AP;
                Intent intent = new Intent(context, MainControlActivity.class);
                intent.putExtra("contact", mContact);
                intent.putExtra("type", mContact.contactType);
                intent.putExtra("connectType", 1);
                intent.putExtra("isMonitor", true);
                startActivity(intent);
                // The call is ended after the settings screen starts, and this screen closes.
                reject();
                break;
        }
    }

    /** The control bar started (true) or stopped recording. */
    public void setIvRecordbackground(boolean isRecord) {
        isRecording = isRecord;
        iv_recording.setVisibility(isRecord ? View.VISIBLE : View.GONE);
    }

    /** The file the control bar records into; kept when the screen closes while recording. */
    public void setFileName(String pathName) {
        recordPath = pathName;
    }

    private void stopRecording() {
        if (isRecording) {
            setIvRecordbackground(false);
            // The file is copied to the gallery only when stopRecord returns a positive value.
            if (P2PClient.stopRecord() > 0) {
                Utils.saveImgToGallery(recordPath, 1);
            }
        }
    }

    @Override
    protected void onCaptureScreenResult(boolean isSuccess, int prepoint) {
        List<String> shots = Utils.getScreenShotImagePath(mContact.contactId, 1);
        // An empty list of paths counts as a failure even when the capture reported success. On
        // success, the first returned path is copied to the gallery.
        if (isSuccess && shots.size() > 0) {
            Utils.saveImgToGallery(shots.get(0));
            T.showShort(context, R.string.capture_success);
        } else {
            T.showShort(context, R.string.capture_failed);
        }
    }

    /** Ends the call once, keeping a recording in progress, then closes the screen. */
    protected void reject() {
        // Only the first call releases the call; every call still closes the screen.
        if (!isReject) {
            isReject = true;
            stopRecording();
            P2PClient.getInstance().release();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (isRegFilter) {
            unregisterReceiver(receiver);
            isRegFilter = false;
        }
        // The same release as reject(), for the screen closing by other means, such as the back
        // key or the system.
        if (!isReject) {
            isReject = true;
            stopRecording();
            P2PClient.getInstance().release();
        }
        // Resets the shared state so the control bar and later screens do not see this call as
        // active.
        userCanClick = false;
        SettingListener.setMonitorID("");
        P2PConnect.setCurrent_state(0);
        P2PConnect.setPlaying(false);
        super.onDestroy();
    }

    @Override
    public int getActivityInfoId() {
        return 140;
    }
}
