/*
 * Shows one device's settings hub, opening a settings screen per row and following its firmware
 * update through P2PClient broadcasts. onCreate reads the extras, initUI hides the optional rows,
 * regFilter registers the receiver, and queryDevice sends four requests. Their answers reach
 * receiver, which reveals rows, sets the version text or hands off to onUpdateChecked. An update
 * runs through showUpdatePrompt, the dialog's update click and onUpdateProgress, which records the
 * device in the static updatingDevices and updateTargets; onVersion clears both once the device
 * reports the target firmware. Because those two are static, an update started on one visit is
 * still recognised when the hub is reopened.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.activity.whitelight.WhiteLightModeActivity;
import com.landalia.data.Contact;
import com.landalia.utils.IntentUtils;
import com.landalia.utils.T;
import com.landalia.utils.UpdatingDeviceListManager;
import com.landalia.global.FList;
import com.landalia.widget.RemindUpdateFirmwareDialog;
import com.p2p.core.P2PClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings hub of one device ("contact", "type", "connectType", "isMonitor"). Each row opens one
 * settings screen; the rows of features the device reports it lacks (white light, garage light,
 * RTSP) stay hidden, and moving onto the home Wi-Fi is offered only to a device in AP mode. The
 * hub asks the device for its firmware and whether its update server offers a newer one; if so it
 * prompts (RemindUpdateFirmwareDialog) and runs the update. A password error reported by any
 * screen closes the hub; a screen closing (CONTROL_BACK) makes it read the device again. Opened
 * from a live view ("isMonitor"), leaving the hub goes back to that device's live view.
 */
public class MainControlActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code of the RTSP screen; onActivityResult reads a result only under this code.
     */
    private static final int REQUEST_RTSP = 1;
    /** vRetCheckDeviceUpdate: a newer firmware is offered */
    private static final int UPDATE_AVAILABLE = 1;
    /** vRetDoDeviceUpdate: downloading (value = percent), then installed and restarting */
    private static final int UPDATE_DOWNLOADING = 1;
    /**
     * Compared only in onUpdateProgress; a result that is neither this nor UPDATE_DOWNLOADING
     * shows the failure dialog.
     */
    private static final int UPDATE_INSTALLING = 65;
    /**
     * Third byte of a garage light answer that hides the row; a byte of 1 shows it, and any other
     * value leaves the row as it is.
     */
    private static final int GARAGE_NOT_SUPPORTED = 253;
    /**
     * Only this white light result shows the row; any other result hides it.
     */
    private static final int WHITE_LIGHT_SUPPORTED = 3;

    /** devices whose update is running; it lives as long as the app, across visits of the hub */
    private static UpdatingDeviceListManager updatingDevices;
    /** firmware each updating device is moving to, kept across visits of the hub */
    private static final Map<String, String> updateTargets = new HashMap<>();

    private Context context;
    private ImageView back_btn;
    private TextView tx_device_name, tx_firmware_version;
    private RelativeLayout rl_alarm_set, rl_guard_set, rl_guard_plan, rl_white_light, rl_garage_light,
            rl_rtsp, rl_network, rl_share_visitor, rl_firmware;
    /**
     * onVersion writes its cur_version, so screens opened afterwards receive the newly reported
     * version with the contact.
     */
    private Contact contact;
    /**
     * Defaults to the contact's contactType; only the alarm screen receives it.
     */
    private int type;
    /**
     * Passed to the alarm screen and to the live view that back reopens; 0 when the extra is
     * absent.
     */
    private int connectType;
    /**
     * True when a live view opened the hub; back then reopens that view before finishing.
     */
    private boolean isMonitor;
    /** RTSP state as the device reports it or ModifyRTSPPasswordActivity returned it; -1 unknown */
    private int rtspState = -1;
    /**
     * curVersion is what the device last reported. upgVersion is the offered firmware, empty when
     * none is known, and onClick uses it to choose between prompting and asking again.
     */
    private String curVersion = "", upgVersion = "";
    /**
     * Created on the first prompt and reused afterwards; while it is null, the progress,
     * acknowledgement and timeout branches do nothing.
     */
    private RemindUpdateFirmwareDialog updateDialog;
    /**
     * Keeps onDestroy from unregistering a receiver that was never registered.
     */
    private boolean isRegFilter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_control);
        context = this;
        // The "contact" extra is required, since the default for "type" is read from it.
        contact = (Contact) getIntent().getSerializableExtra("contact");
        type = getIntent().getIntExtra("type", contact.contactType);
        connectType = getIntent().getIntExtra("connectType", 0);
        isMonitor = getIntent().getBooleanExtra("isMonitor", false);
        // Created once per process and shared by later visits; it is built with the application
        // context, so it does not hold this activity.
        if (updatingDevices == null) {
            updatingDevices = new UpdatingDeviceListManager(getApplicationContext());
        }
        // Views come first, then the receiver, then the queries, so every answer finds its view
        // and no answer arrives before the receiver listens.
        initUI();
        regFilter();
        queryDevice();
    }

    private void initUI() {
        back_btn = (ImageView) findViewById(R.id.back_btn);
        tx_device_name = (TextView) findViewById(R.id.tx_device_name);
        tx_firmware_version = (TextView) findViewById(R.id.tx_firmware_version);
        rl_alarm_set = (RelativeLayout) findViewById(R.id.rl_alarm_set);
        rl_guard_set = (RelativeLayout) findViewById(R.id.rl_guard_set);
        rl_guard_plan = (RelativeLayout) findViewById(R.id.rl_guard_plan);
        rl_white_light = (RelativeLayout) findViewById(R.id.rl_white_light);
        rl_garage_light = (RelativeLayout) findViewById(R.id.rl_garage_light);
        rl_rtsp = (RelativeLayout) findViewById(R.id.rl_rtsp);
        rl_network = (RelativeLayout) findViewById(R.id.rl_network);
        rl_share_visitor = (RelativeLayout) findViewById(R.id.rl_share_visitor);
        rl_firmware = (RelativeLayout) findViewById(R.id.rl_firmware);
        back_btn.setOnClickListener(this);
        rl_alarm_set.setOnClickListener(this);
        rl_guard_set.setOnClickListener(this);
        rl_guard_plan.setOnClickListener(this);
        rl_white_light.setOnClickListener(this);
        rl_garage_light.setOnClickListener(this);
        rl_rtsp.setOnClickListener(this);
        rl_network.setOnClickListener(this);
        rl_share_visitor.setOnClickListener(this);
        rl_firmware.setOnClickListener(this);
        tx_device_name.setText(contact.getContactName());
        // shown once the device tells that it has them
        rl_white_light.setVisibility(View.GONE);
        rl_garage_light.setVisibility(View.GONE);
        rl_rtsp.setVisibility(View.GONE);
        // only a camera on its own hotspot is moved onto the home Wi-Fi
        rl_network.setVisibility(contact.mode == Contact.MODE_AP ? View.VISIBLE : View.GONE);
        // Only the owner shares the device and manages its visitors.
        if (contact.getAddType() == Contact.ADD_TYPE_VISITOR) {
            rl_share_visitor.setVisibility(View.GONE);
        }
        // The version stored in the contact is shown until the device reports its current one.
        tx_firmware_version.setText(contact.cur_version);
    }

    /** what the device has (lights, RTSP), its firmware and whether a newer one is offered */
    private void queryDevice() {
        // Every request uses the real id, the password and the IP; the answers come back only as
        // broadcasts to receiver.
        String id = contact.getRealContactID(), pwd = contact.getPassword();
        int ip = contact.getDeviceIp();
        P2PClient.getDeviceConfig(id, pwd, ip);
        P2PClient.getInstance().getGarageLightStatus(id, pwd, ip);
        P2PClient.getInstance().getDeviceInfo(id, pwd, ip);
        // Its answer goes to onUpdateChecked, which may open the update prompt at once.
        P2PClient.getInstance().checkDeviceUpdate(id, pwd, ip);
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.CONTROL_SETTING_PWD_ERROR");
        filter.addAction("com.valtatro.CONTROL_BACK");
        filter.addAction("com.valtatro.RET_GET_WHITELIGHT_SUPPORT");
        filter.addAction("com.valtatro.RET_GARAGE_LIGHT_STATUE");
        filter.addAction("com.valtatro.RET_GET_RTSP_TYPE");
        filter.addAction("com.valtatro.RET_GET_DEVICE_INFO");
        filter.addAction("com.valtatro.RET_CHECK_DEVICE_UPDATE");
        filter.addAction("com.valtatro.ACK_RET_DO_DEVICE_UPDATE");
        filter.addAction("com.valtatro.RET_DO_DEVICE_UPDATE");
        filter.addAction(UpdatingDeviceListManager.UPDATE_DEVICE_TIME_OUT_ACTION);
        // Registered in onCreate and released only in onDestroy, so answers are still handled
        // while another settings screen is on top.
        registerReceiver(receiver, filter);
        isRegFilter = true;
    }

    /**
     * Broadcasts are app-wide and may concern another device, so each device-specific branch
     * compares the id first; a null id never matches.
     */
    private boolean isThisDevice(String id) {
        return contact.getRealContactID().equals(id);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // -1 when the broadcast carries no result, which fails every positive check below.
            int result = intent.getIntExtra("result", -1);
            // Finishes without reopening the live view, unlike back.
            if ("com.valtatro.CONTROL_SETTING_PWD_ERROR".equals(action)) {
                T.showShort(MainControlActivity.this, R.string.password_error);
                finish();
            } else if ("com.valtatro.CONTROL_BACK".equals(action)) {
                // A settings screen closed, so all four queries run again to pick up its changes.
                queryDevice();
            } else if ("com.valtatro.RET_GET_WHITELIGHT_SUPPORT".equals(action)) {
                // This branch does not compare the device id, so the last answer received decides
                // the row.
                rl_white_light.setVisibility(result == WHITE_LIGHT_SUPPORTED ? View.VISIBLE : View.GONE);
            } else if ("com.valtatro.RET_GARAGE_LIGHT_STATUE".equals(action)) {
                // Answers for another device, or with fewer than three bytes, leave the row
                // unchanged.
                byte[] data = intent.getByteArrayExtra("data");
                if (isThisDevice(intent.getStringExtra("deviceId")) && data != null && data.length > 2
                        && (data[2] & 0xff) == 1) {
                    rl_garage_light.setVisibility(View.VISIBLE);
                } else if (isThisDevice(intent.getStringExtra("deviceId")) && data != null && data.length > 2
                        && (data[2] & 0xff) == GARAGE_NOT_SUPPORTED) {
                    rl_garage_light.setVisibility(View.GONE);
                }
            } else if ("com.valtatro.RET_GET_RTSP_TYPE".equals(action)) {
                // A negative result leaves the row hidden and rtspState unknown; any non-negative
                // state is kept and later passed to the RTSP screen.
                if (isThisDevice(intent.getStringExtra("deviceId")) && result >= 0) {
                    rtspState = result;
                    rl_rtsp.setVisibility(View.VISIBLE);
                }
            } else if ("com.valtatro.RET_GET_DEVICE_INFO".equals(action)) {
                // Only a result of 1 carries a usable version.
                if (isThisDevice(intent.getStringExtra("contactId")) && result == 1) {
                    onVersion(intent.getStringExtra("cur_version"));
                }
            } else if ("com.valtatro.RET_CHECK_DEVICE_UPDATE".equals(action)) {
                if (isThisDevice(intent.getStringExtra("contactId"))) {
                    onUpdateChecked(result, intent.getStringExtra("upg_version"));
                }
            } else if ("com.valtatro.ACK_RET_DO_DEVICE_UPDATE".equals(action)) {
                // 9997 is skipped without touching the dialog. Any other acknowledgement dismisses
                // the dialog and shows password_error for 9999, insufficient_permissions for 9996,
                // and operator_error otherwise.
                if (result != 9997 && updateDialog != null) {
                    updateDialog.dismiss();
                    T.showShort(context, result == 9999 ? R.string.password_error
                            : result == 9996 ? R.string.insufficient_permissions : R.string.operator_error);
                }
            } else if ("com.valtatro.RET_DO_DEVICE_UPDATE".equals(action)) {
                if (isThisDevice(intent.getStringExtra("contactId"))) {
                    // value is the download percent when result is UPDATE_DOWNLOADING, and 0 when
                    // absent.
                    onUpdateProgress(result, intent.getIntExtra("value", 0));
                }
            } else if (UpdatingDeviceListManager.UPDATE_DEVICE_TIME_OUT_ACTION.equals(action)) {
                // The timeout shows the failure state only if the dialog was created on this
                // visit.
                if (isThisDevice(intent.getStringExtra("deviceId")) && updateDialog != null) {
                    updateDialog.showUpdateFailureDialog();
                }
            }
        }
    };

    /**
     * Handles every version report, including the one requested after installing. For example,
     * with target "V2" stored, a report of "V2" ends the update, while "V1" leaves the device
     * marked as updating.
     */
    private void onVersion(String version) {
        // A null version becomes empty, so equals and the text never see null.
        curVersion = version == null ? "" : version;
        contact.cur_version = curVersion;
        tx_firmware_version.setText(curVersion);
        // the device restarted with the firmware it was updating to
        if (updatingDevices.isUpdating(contact.getRealContactID())
                && curVersion.equals(updateTargets.get(contact.getRealContactID()))) {
            updatingDevices.deleteUpdatedDevice(contact.getRealContactID());
            updateTargets.remove(contact.getRealContactID());
            upgVersion = "";
            // FList receives the installed version and an empty upgrade version, keyed by
            // contactId rather than the real id.
            FList.getInstance().setUpdate(contact.contactId, 0, curVersion, "");
            T.showShort(context, R.string.update_success);
        }
    }

    private void onUpdateChecked(int result, String upg) {
        // Only UPDATE_AVAILABLE is acted on; for any other result upgVersion keeps its earlier
        // value.
        if (result != UPDATE_AVAILABLE) {
            return;
        }
        upgVersion = upg == null ? "" : upg;
        // For example "V1 -> V2"; the left side is still empty if the device info answer has not
        // arrived yet.
        tx_firmware_version.setText(curVersion + " -> " + upgVersion);
        // While an update is recorded for this device, no second prompt opens.
        if (updatingDevices.isUpdating(contact.getRealContactID())) {
            T.showShort(context, R.string.nowing_update_device);
        } else {
            showUpdatePrompt();
        }
    }

    private void showUpdatePrompt() {
        // The dialog and its listener are built once; later calls only show it again with the
        // current upgVersion.
        if (updateDialog == null) {
            updateDialog = new RemindUpdateFirmwareDialog(context);
            updateDialog.setClickListener(new RemindUpdateFirmwareDialog.OnDialogClickListener() {
                @Override
                public void onUpdateClick() {
                    // Switches to the downloading state before sending the request, so progress
                    // broadcasts have a view to fill.
                    updateDialog.showDownloadingStateDialog();
                    P2PClient.getInstance().doDeviceUpdate(contact.getRealContactID(), contact.getPassword(),
                            contact.getDeviceIp());
                }

                @Override
                public void onBackgroudDownloadClick() {
                    // Only dismisses the dialog: the update already requested continues, and later
                    // progress broadcasts still reach the dialog.
                    updateDialog.dismiss();
                }

                @Override
                public void onConfirmClick() {
                    updateDialog.dismiss();
                }

                @Override
                public void onCancelClick() {
                    updateDialog.dismiss();
                }
            });
        }
        updateDialog.show();
        // For example the new_firmware_version text, a space and "V2".
        updateDialog.setContentMsg(getString(R.string.new_firmware_version) + " " + upgVersion);
    }

    private void onUpdateProgress(int result, int value) {
        // No dialog means no update was started on this visit, so progress is ignored.
        if (updateDialog == null) {
            return;
        }
        if (result == UPDATE_DOWNLOADING) {
            updateDialog.setDownloadProgress(value);
        } else if (result == UPDATE_INSTALLING) {
            updateDialog.showUpdatingStateDialog();
            // Recorded only once installing starts, with the offered version as the target
            // onVersion waits for.
            updatingDevices.addUpdatingDevice(contact.getRealContactID());
            updateTargets.put(contact.getRealContactID(), upgVersion);
            // the device answers again once it has restarted
            P2PClient.getInstance().getDeviceInfo(contact.getRealContactID(), contact.getPassword(),
                    contact.getDeviceIp());
        } else {
            updateDialog.showUpdateFailureDialog();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each row passes the contact under the extra name its screen reads, either "mContact" or
        // "contact".
        switch (v.getId()) {
            case R.id.back_btn:
                back();
                break;
            case R.id.rl_alarm_set:
                intent = new Intent(context, PushSetActivity.class);
                intent.putExtra("mContact", contact);
                intent.putExtra("type", type);
                intent.putExtra("connectType", connectType);
                startActivity(intent);
                break;
            case R.id.rl_guard_set:
                intent = new Intent(context, GuardSetActivity.class);
                intent.putExtra("mContact", contact);
                startActivity(intent);
                break;
            case R.id.rl_guard_plan:
                intent = new Intent(context, GuardPlanActivity.class);
                intent.putExtra("mContact", contact);
                startActivity(intent);
                break;
            case R.id.rl_white_light:
                intent = new Intent(context, WhiteLightModeActivity.class);
                intent.putExtra("mContact", contact);
                startActivity(intent);
                break;
            case R.id.rl_garage_light:
                intent = new Intent(context, GarageLightSetActivity.class);
                intent.putExtra("contact", contact);
                startActivity(intent);
                break;
            case R.id.rl_rtsp:
                intent = new Intent(context, ModifyRTSPPasswordActivity.class);
                intent.putExtra("contact", contact);
                intent.putExtra("rtspState", rtspState);
                // Started for a result so the returned state replaces rtspState.
                startActivityForResult(intent, REQUEST_RTSP);
                break;
            case R.id.rl_network:
                intent = new Intent(context, ApToSettingWifiActivity.class);
                intent.putExtra("contact", contact);
                intent.putExtra("isSetting", 1);
                startActivity(intent);
                break;
            case R.id.rl_share_visitor:
                intent = new Intent(context, ShareAndVisitorListActivity.class);
                intent.putExtra("contact", contact);
                startActivity(intent);
                break;
            case R.id.rl_firmware:
                // Same order as onUpdateChecked: a running update blocks, a known offer prompts at
                // once, and otherwise the device is asked, whose answer may then prompt.
                if (updatingDevices.isUpdating(contact.getRealContactID())) {
                    T.showShort(context, R.string.nowing_update_device);
                } else if (upgVersion.length() > 0) {
                    showUpdatePrompt();
                } else {
                    P2PClient.getInstance().checkDeviceUpdate(contact.getRealContactID(), contact.getPassword(),
                            contact.getDeviceIp());
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ModifyRTSPPasswordActivity returns the device's RTSP state as its result code. State 0
        // cannot be told from a plain back press (RESULT_CANCELED), so then the screen asks the
        // device again next time.
        if (requestCode == REQUEST_RTSP) {
            // For example, resultCode 2 stores 2, while 0, -1 or any other code stores -1.
            rtspState = (resultCode == 1 || resultCode == 2) ? resultCode : -1;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts, not auto-repeats, so holding the key does not reopen the
        // live view several times.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** The live view closed itself when it opened the hub, so it is opened again. */
    private void back() {
        if (isMonitor) {
            reopenMonitor(context, contact, connectType);
        }
        finish();
    }

    /** Opens the device's live view again (also for SettingSystemActivity, opened from a live view). */
    static void reopenMonitor(Context context, Contact contact, int connectType) {
        // IntentUtils fills this intent in place, with an AP-mode variant for devices on their own
        // hotspot; the extras put afterwards are always set.
        Intent intent = new Intent();
        if (contact.mode == Contact.MODE_AP) {
            IntentUtils.getInstance().changeApModeMoniterIntent(context, contact, intent);
        } else {
            IntentUtils.getInstance().changeMoniterIntent(context, contact, intent);
        }
        intent.putExtra("contact", contact);
        intent.putExtra("connectType", connectType);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag guards against unregistering twice.
        if (isRegFilter) {
            unregisterReceiver(receiver);
            isRegFilter = false;
        }
        // Dismissed so the dialog window does not outlive the activity.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
    }

    @Override
    public int getActivityInfoId() {
        return 153;
    }
}
