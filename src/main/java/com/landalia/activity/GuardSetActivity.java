/*
 * Shows and edits a device's per-mode guard settings. On creation it asks the device, through
 * P2PClient, for the settings of mode 1 and then waits for broadcasts. The receiver passes each
 * settings reply to parseDate, which hides the features the device marks unsupported and sets the
 * switches and the sensitivity slider from bytes 7 to 13. Acknowledgement broadcasts turn result
 * codes into toasts or a password dialog. Tapping a tab resets the switches and requests the other
 * mode's settings, and tapping save builds a 14-byte packet from the stored reply and the current
 * controls and sends it back. currentMode and guardSettingData are shared by the receiver,
 * parseDate and onClick.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.data.Contact;
import com.landalia.utils.T;
import com.landalia.widget.PasswordErrorDialog;
import com.landalia.widget.SwitchView;
import com.p2p.core.P2PClient;
import com.p2p.core.constants.Constants2;

/**
 * Handles its own clicks through onClick, which initView registers on the tabs, the back button,
 * the save text and the feature rows.
 */
public class GuardSetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created lazily on the first 9999 acknowledgement for a contact with add type 0 and reused
     * after that; onDestroy dismisses it if it is still showing.
     */
    PasswordErrorDialog passwordErrorDialog;
    private SeekBar seebar_alarm;
    private TextView tx_save;
    private TextView tx_sensitivity_hint;
    private TextView tx_out;
    private TextView tx_home;
    private TextView tx_detection_sensitivity;

    private ImageView img_out;
    private ImageView img_home;

    private RelativeLayout rl_motion_detection; //移动侦测
    private RelativeLayout rl_sensitivity; //灵敏度
    private RelativeLayout rl_detection_sensitivity; //侦测敏感度
    private RelativeLayout rl_object_track; //物体追踪
    private RelativeLayout rl_human_infrared; //人体红外
    private RelativeLayout rl_wired_alarm_input; //有线报警(输入)
    private RelativeLayout rl_wired_alarm_output; //有线报警(输出)
    private RelativeLayout rl_out_sensor; //外接传感器
    private RelativeLayout ll_content;
    private RelativeLayout ll_save;

    private SwitchView sw_motion_detection; //移动侦测
    private SwitchView sw_object_track; //物体追踪
    private SwitchView sw_human_infrared; //人体红外
    private SwitchView sw_wired_alarm_input; //有线报警(输入)
    private SwitchView sw_wired_alarm_output; //有线报警(输出)
    private SwitchView sw_out_sensor; //外接传感器

    private LinearLayout ll_detection_sensitivity; //侦测敏感度
    private LinearLayout ll_out;
    private LinearLayout ll_home;

    /**
     * Device being configured, read from the "mContact" extra in onCreate. Its id filters
     * acknowledgements, and its real id, password and IP go with every request and with the save
     * packet.
     */
    private Contact mContact;

    private ImageView back_btn;
    private Context mContext;
    /**
     * Set by regFilter and cleared in onDestroy, so the receiver is unregistered at most once.
     */
    private boolean isRegFilter = false;

    /**
     * Handles the two actions registered in regFilter. In the cases it handles it dismisses the
     * loading dialog, so a reply ends the wait before the timeout.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.valtatro.RET_GUARD_SET")) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The content and save bar are shown, and the data kept, only for a full settings
                // reply for the mode currently shown.
                byte[] data = intent.getByteArrayExtra("data");
                // A reply for the previous mode that arrives after a tab switch fails the data[3]
                // check, so the hidden content stays hidden until the new mode's reply comes in.
                if (data != null && data.length >= 14 && data[2] == 1 && data[3] == currentMode) {
                    ll_content.setVisibility(View.VISIBLE);
                    sw_content.setVisibility(View.VISIBLE);
                    ll_save.setVisibility(View.VISIBLE);
                    guardSettingData = data;
                }
                // Called for every reply, including null, short and non-settings data. parseDate
                // does its own length and mode checks, so those replies only produce their toasts.
                parseDate(data);

            } else if (intent.getAction().equals("com.valtatro.ACK_RET_GUARD_SETTING")) {
                // Acknowledgements for other devices fail the contactId check below. A missing
                // result extra gives -1, which matches no branch.
                String contactId = intent.getStringExtra("deviceId");
                int result = intent.getIntExtra("result", -1);
                if (mContact.contactId.equals(contactId)) {
                    // Only the four codes below are handled. Any other result leaves the loading
                    // dialog up until its timeout.
                    if (result == 9998) {
                        T.showShort(context, getString(R.string.net_error));
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else if (result == 9999) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // With add type 0 the password error dialog is shown; it is created once
                        // and not shown again while it is visible. Other contacts only get the
                        // permission toast.
                        if (mContact.getAddType() == 0) {
                            if (null == passwordErrorDialog) {
                                passwordErrorDialog = new PasswordErrorDialog(context);
                            }
                            if (!passwordErrorDialog.isShowing()) {
                                passwordErrorDialog.show();
                            }
                        } else
                            T.showShort(context, getString(R.string.insufficient_permissions));
                    } else if (result == 9995) {
                        T.showShort(context, getString(R.string.offline));
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else if (result == 9996) {
                        T.showShort(context, getString(R.string.insufficient_permissions));
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guard_set);
        // initData and the receiver read mContact without a check, so the launching intent has to
        // carry this extra.
        mContact = (Contact) getIntent().getSerializableExtra("mContact");
        mContext = this;
        // initView binds every view that parseDate and onClick write to, so it runs before the
        // receiver is registered and the first request is sent.
        initView();
        regFilter();
        initData();
        // The dialog is shown after the request is sent and given a 15 s timeout, longer than the
        // 10 s used for mode switches. The receiver is registered before the request, so an early
        // reply is not missed.
        showLoadingDialog();
        dialog.setTimeOut(15000);

    }

    /**
     * Listens for settings replies and acknowledgements. From Android 13 (TIRAMISU) the receiver
     * is registered as not exported, so broadcasts from other apps are not delivered to it; older
     * versions use the plain registration.
     */
    public void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.RET_GUARD_SET");
        filter.addAction("com.valtatro.ACK_RET_GUARD_SETTING");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
        isRegFilter = true;
    }


    /**
     * Last full settings reply for the shown mode (type 1, at least 14 bytes). Save and the motion
     * detection toggle read bytes 7 to 13 as the device's support flags. A tab switch does not
     * clear it, so until the new reply arrives it still holds the previous mode's bytes.
     */
    byte[] guardSettingData;
    /**
     * Sent as byte 3 of each request and of the save packet, and compared with byte 3 of each
     * reply.
     */
    int currentMode = 1; //1 外出模式 2 居家模式

    /**
     * Takes the message type from byte 2: 0 gives a success toast, -126 an error toast, and 1
     * fills the controls; data shorter than 5 bytes is dropped. For type 1 it stops unless byte 3
     * is the shown mode and at least 14 bytes came, then walks from byte 7 on. Indices past 13
     * have no case and change nothing.
     */
    private void parseDate(byte[] data) {
        int messageType = 0;
        if (data == null || data.length < 5) {
            return;
        }
        messageType = data[2];

        if (messageType == 0) {
            T.showShort(mContext, getResources().getString(R.string.set_wifi_success));
        } else if (messageType == 1) {
            if (data[3] != currentMode || data.length < 14) {
                return;
            }
            // Index 8 holds the sensitivity level. Every other index is a feature state, where 0
            // hides the row, 1 turns the switch on and 2 turns it off.
            for (int i = 7; i < data.length; i++) {
                if (i == 8) {
                    if (data[i] == 7) {
                        ll_detection_sensitivity.setVisibility(View.GONE);//屏蔽侦测敏感度
                    } else {

                        // Levels fold onto the three slider stops: 0-2 go to 0, 3-4 to 50, 5-6 to
                        // 100. For example, level 4 sets progress 50 and the middle texts, and a
                        // later save sends it back as 3. Values outside 0..7 leave the slider and
                        // texts as they were.
                        if (data[i] >= 0 && data[i] < 3) {
                            seebar_alarm.setProgress(0);
                            tx_sensitivity_hint.setText(getResources().getString(R.string.sensitivity_low_hint));//低灵敏度
                            tx_detection_sensitivity.setText(getResources().getString(R.string.pir_numberlevel1));//1档
                        } else if (data[i] >= 3 && data[i] < 5) {
                            seebar_alarm.setProgress(50);
                            tx_sensitivity_hint.setText(getResources().getString(R.string.sensitivity_middle_hint));//中灵敏度
                            tx_detection_sensitivity.setText(getResources().getString(R.string.center));//中
                        } else if (data[i] >= 5 && data[i] < 7) {
                            seebar_alarm.setProgress(100);
                            tx_sensitivity_hint.setText(getResources().getString(R.string.sensitivity_high_hint));//高灵敏度
                            tx_detection_sensitivity.setText(getResources().getString(R.string.pir_numberlevel3));//3档
                        }
                    }
                } else {
                    if (data[i] == 0) { // 不支持
                        switch (i) {
                            case 7: // 移动侦测
                                rl_motion_detection.setVisibility(View.GONE);
                                break;
                            case 9: // 物体追踪
                                rl_object_track.setVisibility(View.GONE);
                                break;
                            case 10: // 人体红外
                                rl_human_infrared.setVisibility(View.GONE);
                                break;
                            case 11: // 有线报警(输入)
                                rl_wired_alarm_input.setVisibility(View.GONE);
                                break;
                            case 12: // 有线报警(输出)
                                rl_wired_alarm_output.setVisibility(View.GONE);
                                break;
                            case 13: // 外接传感器
                                rl_out_sensor.setVisibility(View.GONE);
                                break;
                        }

                    } else if (data[i] == 1) { // 支持并且开启
                        switch (i) {
                            case 7: // 移动侦测
                                sw_motion_detection.setModeStatde(1);
                                // The length check above lets these lookups read the array
                                // directly. If byte 9 is 0, the object tracking row is not shown
                                // here and is hidden again when index 9 is reached.
                                if (data[8] != 7) {
                                    ll_detection_sensitivity.setVisibility(View.VISIBLE);//显示侦测敏感度
                                }
                                if (data[9] != 0) {
                                    rl_object_track.setVisibility(View.VISIBLE);
                                }
                                break;
                            case 9: // 物体追踪
                                sw_object_track.setModeStatde(1);
                                break;
                            case 10: // 人体红外
                                sw_human_infrared.setModeStatde(1);
                                break;
                            case 11: // 有线报警(输入)
                                sw_wired_alarm_input.setModeStatde(1);
                                break;
                            case 12: // 有线报警(输出)
                                sw_wired_alarm_output.setModeStatde(1);
                                break;
                            case 13: // 外接传感器
                                sw_out_sensor.setModeStatde(1);
                                break;
                        }

                    } else if (data[i] == 2) { // 支持并且关闭
                        switch (i) {
                            case 7: // 移动侦测
                                sw_motion_detection.setModeStatde(2);
                                // With motion detection off, sensitivity and object tracking are
                                // hidden whatever bytes 8 and 9 say. Index 9 later only sets the
                                // switch, so the row stays hidden.
                                ll_detection_sensitivity.setVisibility(View.GONE);
                                rl_object_track.setVisibility(View.GONE);
                                break;
                            case 9: // 物体追踪
                                sw_object_track.setModeStatde(2);
                                break;
                            case 10: // 人体红外
                                sw_human_infrared.setModeStatde(2);
                                break;
                            case 11: // 有线报警(输入)
                                sw_wired_alarm_input.setModeStatde(2);
                                break;
                            case 12: // 有线报警(输出)
                                sw_wired_alarm_output.setModeStatde(2);
                                break;
                            case 13: // 外接传感器
                                sw_out_sensor.setModeStatde(2);
                                break;
                        }

                    }
                }
            }
        } else if (messageType == -126) {
            T.showShort(mContext, getResources().getString(R.string.operator_error));
        }

    }

    /**
     * Scroll view around the settings. It is hidden on a tab switch and shown again by the
     * receiver with the next matching reply.
     */
    private ScrollView sw_content;

    /**
     * Requests the settings for currentMode, which is still 1 when called from onCreate. The reply
     * arrives as a RET_GUARD_SET broadcast.
     */
    private void initData() {
        P2PClient.getInstance().requestGuardSetting(mContact.getRealContactID(), mContact.getPassword(), (byte) currentMode, mContact.getDeviceIp());
    }

    private void initView() {
        seebar_alarm = (SeekBar) findViewById(R.id.seebar_alarm);
        img_out = (ImageView) findViewById(R.id.img_out);
        img_home = (ImageView) findViewById(R.id.img_home);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        tx_out = (TextView) findViewById(R.id.tx_out);
        tx_home = (TextView) findViewById(R.id.tx_home);
        tx_save = (TextView) findViewById(R.id.tx_save);
        tx_sensitivity_hint = (TextView) findViewById(R.id.tx_sensitivity_hint);
        tx_detection_sensitivity = (TextView) findViewById(R.id.tx_detection_sensitivity);
        ll_out = (LinearLayout) findViewById(R.id.ll_out);
        ll_home = (LinearLayout) findViewById(R.id.ll_home);
        ll_detection_sensitivity = (LinearLayout) findViewById(R.id.ll_detection_sensitivity);
        ll_content = (RelativeLayout) findViewById(R.id.ll_content);
        ll_save = (RelativeLayout) findViewById(R.id.ll_save);


        rl_motion_detection = (RelativeLayout) findViewById(R.id.rl_motion_detection);
        rl_object_track = (RelativeLayout) findViewById(R.id.rl_object_track);
        rl_sensitivity = (RelativeLayout) findViewById(R.id.rl_sensitivity);
        rl_detection_sensitivity = (RelativeLayout) findViewById(R.id.rl_detection_sensitivity);
        rl_human_infrared = (RelativeLayout) findViewById(R.id.rl_human_infrared);
        rl_wired_alarm_input = (RelativeLayout) findViewById(R.id.rl_wired_alarm_input);
        rl_wired_alarm_output = (RelativeLayout) findViewById(R.id.rl_wired_alarm_output);
        rl_out_sensor = (RelativeLayout) findViewById(R.id.rl_out_sensor);

        sw_out_sensor = (SwitchView) findViewById(R.id.sw_out_sensor);
        sw_wired_alarm_output = (SwitchView) findViewById(R.id.sw_wired_alarm_output);
        sw_wired_alarm_input = (SwitchView) findViewById(R.id.sw_wired_alarm_input);
        sw_human_infrared = (SwitchView) findViewById(R.id.sw_human_infrared);
        sw_object_track = (SwitchView) findViewById(R.id.sw_object_track);
        sw_motion_detection = (SwitchView) findViewById(R.id.sw_motion_detection);
        sw_content = (ScrollView) findViewById(R.id.sw_content);

        // State 0 is the value used before any reply, and the tab handlers set it again. parseDate
        // replaces it with 1 or 2 for supported features. The row click handlers only flip between
        // 1 and 2, so tapping a row still at 0 does nothing.
        sw_motion_detection.setModeStatde(0);
        sw_out_sensor.setModeStatde(0);
        sw_wired_alarm_output.setModeStatde(0);
        sw_wired_alarm_input.setModeStatde(0);
        sw_human_infrared.setModeStatde(0);
        sw_object_track.setModeStatde(0);
        sw_motion_detection.setModeStatde(0);
        ll_home.setOnClickListener(this);
        ll_out.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        tx_save.setOnClickListener(this);
        rl_sensitivity.setOnClickListener(this);

        rl_motion_detection.setOnClickListener(this);
        rl_out_sensor.setOnClickListener(this);
        rl_object_track.setOnClickListener(this);
        rl_wired_alarm_output.setOnClickListener(this);
        rl_wired_alarm_input.setOnClickListener(this);
        rl_human_infrared.setOnClickListener(this);
        // Only the release of a drag matters: the progress snaps to one of three stops and the
        // hint and level texts follow. At the boundaries, 25 snaps to 0, 26 to 50, 75 to 50 and 76
        // to 100.
        seebar_alarm.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();

                // 吸附到 0 / 50 / 100 三档
                if (progress <= 25) {
                    progress = 0;
                    tx_sensitivity_hint.setText(getResources().getString(R.string.sensitivity_low_hint));//低灵敏度
                    tx_detection_sensitivity.setText(getResources().getString(R.string.pir_numberlevel1));//1档
                } else if (progress > 25 && progress <= 75) {
                    progress = 50;
                    tx_sensitivity_hint.setText(getResources().getString(R.string.sensitivity_middle_hint));//中灵敏度
                    tx_detection_sensitivity.setText(getResources().getString(R.string.center));//中
                } else if (progress > 75) {
                    progress = 100;
                    tx_sensitivity_hint.setText(getResources().getString(R.string.sensitivity_high_hint));//高灵敏度
                    tx_detection_sensitivity.setText(getResources().getString(R.string.pir_numberlevel3));//3档
                }
                seebar_alarm.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });
    }

    @Override
    public int getActivityInfoId() {
        return 144;
    }

    /**
     * Dispatches on the view id: back closes the screen, the two tabs switch mode, save sends the
     * packet, and each feature row flips its switch between on (1) and off (2).
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;

            case R.id.ll_out:
                // Tapping the tab already shown does nothing. Otherwise the tabs are restyled, the
                // switches go back to 0, and the content and save bar are hidden. The user cannot
                // edit again until the reply for mode 1 arrives and the receiver shows them; the
                // dialog for this wait times out after 10 s.
                if (currentMode != 1) {
                    tx_out.setTextColor(mContext.getResources().getColor(R.color.bg_protocol_blue));
                    tx_home.setTextColor(mContext.getResources().getColor(R.color.title_black));
                    img_home.setVisibility(View.INVISIBLE);
                    img_out.setVisibility(View.VISIBLE);
                    sw_motion_detection.setModeStatde(0);
                    sw_out_sensor.setModeStatde(0);
                    sw_wired_alarm_output.setModeStatde(0);
                    sw_wired_alarm_input.setModeStatde(0);
                    sw_human_infrared.setModeStatde(0);
                    sw_object_track.setModeStatde(0);
                    sw_motion_detection.setModeStatde(0);
                    if (currentMode == 2) {
                        currentMode = 1;
                        showLoadingDialog();
                        dialog.setTimeOut(10000);
                        sw_content.setVisibility(View.INVISIBLE);
                        ll_save.setVisibility(View.INVISIBLE);
                        P2PClient.getInstance().requestGuardSetting(mContact.getRealContactID(), mContact.getPassword(), (byte) 1, mContact.getDeviceIp());
                    }

                }
                break;
            case R.id.ll_home:
                // Mirror of the outside tab, for mode 2.
                if (currentMode != 2) {
                    tx_out.setTextColor(mContext.getResources().getColor(R.color.title_black));
                    tx_home.setTextColor(mContext.getResources().getColor(R.color.bg_protocol_blue));
                    img_home.setVisibility(View.VISIBLE);
                    img_out.setVisibility(View.INVISIBLE);
                    sw_motion_detection.setModeStatde(0);
                    sw_out_sensor.setModeStatde(0);
                    sw_wired_alarm_output.setModeStatde(0);
                    sw_wired_alarm_input.setModeStatde(0);
                    sw_human_infrared.setModeStatde(0);
                    sw_object_track.setModeStatde(0);
                    sw_motion_detection.setModeStatde(0);
                    if (currentMode == 1) {
                        currentMode = 2;
                        showLoadingDialog();
                        dialog.setTimeOut(10000);
                        sw_content.setVisibility(View.INVISIBLE);
                        ll_save.setVisibility(View.INVISIBLE);
                        P2PClient.getInstance().requestGuardSetting(mContact.getRealContactID(), mContact.getPassword(), (byte) 2, mContact.getDeviceIp());
                    }
                }
                break;
            case R.id.tx_save:
                // Builds a fresh 14-byte packet: head and command in bytes 0 and 1, mode in byte
                // 3, and feature values in bytes 7 to 13. Bytes 2, 4, 5 and 6 keep the zero a new
                // byte array starts with. The support flags come from guardSettingData, so a
                // settings reply must have been stored first.
                byte[] settingData = null;
                int len = 14;
                settingData = new byte[len];
                settingData[0] = (byte) Constants2.PacketHead.START;
                settingData[1] = Constants2.PacketCmd.GUARD_SETTING;
                settingData[3] = (byte) currentMode;

                // For each feature, a 0 (unsupported) from the device is sent back as 0. Otherwise
                // the switch's current state is sent, 1 for on or 2 for off.
                if (guardSettingData[7] == 0) {//移动侦测 0不支持 1开 2关
                    settingData[7] = 0;
                } else {
                    settingData[7] = (byte) sw_motion_detection.getModeStatde();
                }

                if (guardSettingData[8] == 7) {//侦测敏感度 7不支持
                    settingData[8] = (byte) 7;
                } else {
                    // Slider stops map to device levels 0, 3 and 6 for low, middle and high, and
                    // any other progress sends 0. Each value lies inside a range that parseDate
                    // reads back, so a saved level reloads to the same stop.
                    settingData[8] = (seebar_alarm.getProgress() == 0) ? (byte) 0 : ((seebar_alarm.getProgress() == 50) ? (byte) 3 : ((seebar_alarm.getProgress() == 100) ? (byte) 6 : (byte) 0)); //低 中 高
                }

                if (guardSettingData[9] == 0) {//物体追踪 0不支持 1开 2关
                    settingData[9] = 0;
                } else {
                    settingData[9] = (byte) sw_object_track.getModeStatde();
                }

                if (guardSettingData[10] == 0) {//人体红外 0不支持 1开 2关
                    settingData[10] = 0;
                } else {
                    settingData[10] = (byte) sw_human_infrared.getModeStatde();
                }

                if (guardSettingData[11] == 0) {//有线报警(输入) 0不支持 1开 2关
                    settingData[11] = 0;
                } else {
                    settingData[11] = (byte) sw_wired_alarm_input.getModeStatde();
                }

                if (guardSettingData[12] == 0) {//有线报警(输出) 0不支持 1开 2关
                    settingData[12] = 0;
                } else {
                    settingData[12] = (byte) sw_wired_alarm_output.getModeStatde();
                }

                if (guardSettingData[13] == 0) {//外接传感器 0不支持 1开 2关
                    settingData[13] = 0;
                } else {
                    settingData[13] = (byte) sw_out_sensor.getModeStatde();
                }
                // This loading dialog keeps its default timeout. It is dismissed by the next
                // RET_GUARD_SET broadcast or by a handled acknowledgement code; a type-0 reply
                // also shows the success toast in parseDate.
                P2PClient.getInstance().setGuardSetting(mContact.getRealContactID(), mContact.getPassword(), settingData, mContact.getDeviceIp());
                showLoadingDialog();

                break;


            // Turning motion detection off hides the sensitivity and object tracking rows, as
            // parseDate does. Turning it on shows them only if the stored reply marked them
            // supported (byte 8 not 7, byte 9 not 0).
            case R.id.rl_motion_detection:  //移动侦测
                if (sw_motion_detection.getModeStatde() == 1) {
                    sw_motion_detection.setModeStatde(2);
                    ll_detection_sensitivity.setVisibility(View.GONE);//屏蔽侦测敏感度
                    rl_object_track.setVisibility(View.GONE);
                    break;
                } else if (sw_motion_detection.getModeStatde() == 2) {
                    sw_motion_detection.setModeStatde(1);
                    if (guardSettingData[8] != 7) {
                        ll_detection_sensitivity.setVisibility(View.VISIBLE);//显示侦测敏感度
                    }
                    if (guardSettingData[9] != 0) {
                        rl_object_track.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // The remaining rows only flip between 1 and 2; a switch at 0 is left alone.
            case R.id.rl_object_track:  //物体追踪
                if (sw_object_track.getModeStatde() == 1) {
                    sw_object_track.setModeStatde(2);
                    break;
                } else if (sw_object_track.getModeStatde() == 2) {
                    sw_object_track.setModeStatde(1);
                }
                break;
            case R.id.rl_human_infrared: // 人体红外
                if (sw_human_infrared.getModeStatde() == 1) {
                    sw_human_infrared.setModeStatde(2);
                    break;
                } else if (sw_human_infrared.getModeStatde() == 2) {
                    sw_human_infrared.setModeStatde(1);
                }
                break;
            case R.id.rl_wired_alarm_input: // 有线报警(输入)
                if (sw_wired_alarm_input.getModeStatde() == 1) {
                    sw_wired_alarm_input.setModeStatde(2);
                    break;
                } else if (sw_wired_alarm_input.getModeStatde() == 2) {
                    sw_wired_alarm_input.setModeStatde(1);
                }
                break;
            case R.id.rl_wired_alarm_output: //有线报警(输出)
                if (sw_wired_alarm_output.getModeStatde() == 1) {
                    sw_wired_alarm_output.setModeStatde(2);
                    break;
                } else if (sw_wired_alarm_output.getModeStatde() == 2) {
                    sw_wired_alarm_output.setModeStatde(1);
                }
                break;
            case R.id.rl_out_sensor: //外接传感器
                if (sw_out_sensor.getModeStatde() == 1) {
                    sw_out_sensor.setModeStatde(2);
                    break;
                } else if (sw_out_sensor.getModeStatde() == 2) {
                    sw_out_sensor.setModeStatde(1);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (isRegFilter) {
            isRegFilter = false;
            this.unregisterReceiver(mReceiver);
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (passwordErrorDialog != null && passwordErrorDialog.isShowing()) {
            passwordErrorDialog.dismiss();
        }
    }

}
