/*
 * Shows and toggles a device's automatic and scheduled white-light modes over P2P. On creation it
 * registers statusReceiver and then asks the device for its settings with
 * MediaPlayer.iGetNPCSettings. The device's replies arrive as broadcasts, which set autoModeState
 * and scheduledModeState and repaint the two SwitchViews. A click on a switch sends the opposite
 * of the stored state, and the stored state flips only when an acknowledgement broadcast carries
 * 9997. The setTv row opens WhiteLightActivity with the current schedule bytes, onActivityResult
 * stores the bytes it returns, and onDestroy unregisters the receiver.
 */
package com.landalia.activity.whitelight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.activity.BaseActivity;
import com.landalia.activity.WhiteLightActivity;
import com.landalia.data.Contact;
import com.landalia.utils.T;
import com.landalia.widget.SwitchView;
import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PClient;
import com.p2p.core.constants.P2PConstants;

public class WhiteLightModeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView setTv;
    private SwitchView autoMode;
    private SwitchView scheduledMode;
    /**
     * Last state reported or confirmed by the device, where 0 is off and 1 is on; as an int field
     * it starts at 0 until a reply arrives, and scheduledModeState follows the same rule.
     */
    private int autoModeState;
    private int scheduledModeState;
    private LinearLayout autolightll;
    private View lineView;
    private Contact mContact;
    private String contactId;
    private String password;
    /**
     * Raw schedule bytes from the caller's "data" extra; they are passed unchanged to
     * WhiteLightActivity and replaced by that screen's "updateData" result.
     */
    private byte[] whitelightdata;
    /**
     * Lets onDestroy unregister statusReceiver only after regFilter has registered it.
     */
    private boolean isRegFilter = false;
    private final static int REQUEST_UPDATE_CODE = 101;//设置白光请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whitelight_mode);
        // initView runs first, so the views the receiver writes to are already assigned when
        // replies arrive.
        initView();
        initData();
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.back_btn);
        ivBack.setOnClickListener(this);
        setTv = (TextView) findViewById(R.id.setTv);
        setTv.setOnClickListener(this);
        autoMode = (SwitchView) findViewById(R.id.auto_mode_sv);
        scheduledMode = (SwitchView) findViewById(R.id.schedule_mode_sv);

        autolightll = (LinearLayout) findViewById(R.id.auto_light_ll);
        lineView = findViewById(R.id.auto_light_view);

        autoMode.setOnClickListener(this);
        scheduledMode.setOnClickListener(this);
    }

    private void initData() {
        // The receiver is registered before the request goes out, so the device's reply to that
        // request is not missed.
        regFilter();
        // The caller must pass a Contact under "mContact", and its ID and password must be decimal
        // integer strings because every request parses them with Integer.parseInt.
        mContact = (Contact) getIntent().getSerializableExtra("mContact");
        whitelightdata = getIntent().getByteArrayExtra("data");
        // 设备的ID
        this.contactId = mContact.getRealContactID();
        this.password = mContact.getPassword();
        //获取白光设置自动模式状态和白光设置时间方案板数据
        P2PClient client = P2PClient.getInstance();
        String contactId = this.contactId;
        String password = this.password;
        int deviceIp = mContact.getDeviceIp();
        Log.e(client.tag, "P2PHANDLER:getWarmLight");
        // 消息ID超出范围时回退
        if (P2PClient.getNpcSettingsMsgId >= P2PConstants.MsgId.GET_WARM_LIGHT) {
            P2PClient.getNpcSettingsMsgId = P2PConstants.MsgId.GET_WARM_LIGHT - 1000;
        }
        MediaPlayer.iGetNPCSettings(Integer.parseInt(contactId), Integer.parseInt(password), P2PClient.getNpcSettingsMsgId, deviceIp);
        // The counter is a static field on P2PClient, so any code that uses getNpcSettingsMsgId
        // shares it, and incrementing after the send gives the next request a fresh ID.
        P2PClient.getNpcSettingsMsgId++;
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.ACK_RET_WARM_LIGHT_SET");
        filter.addAction("com.valtatro.RET_WARM_LIGHT");
        filter.addAction("com.valtatro.RET_WHITE_LIGHT_SCHEDULE");
        filter.addAction("com.valtatro.RET_SET_WHITELIGHT_SCHEDULE");
        // onReceive compares against these same action strings, so a renamed action must be
        // changed in both places.
        registerReceiver(statusReceiver, filter);
        isRegFilter = true;
    }

    @Override
    public int getActivityInfoId() {
        return 147;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.auto_mode_sv://自动模式状态
                // The click is ignored while the switch reports mode 0, because this screen only
                // ever sets the switch to 1 or 2, and it does so in the receiver.
                if (autoMode.getModeStatde() != 0) {
                    if (autoModeState == 0) {//当前为关，则开启
                        // The switch image is not changed here; it changes only when the
                        // acknowledgement broadcast arrives.
                        setWhiteLightMode(1);
                    } else if (autoModeState == 1) {//当前为开，则关闭
                        setWhiteLightMode(0);
                    }
                }
                break;
            case R.id.schedule_mode_sv://定时模式状态
                if (scheduledMode.getModeStatde() != 0) {
                    if (scheduledModeState == 0) {//当前为关，则开启
                        setWhiteLightSchedule(1);
                    } else if (scheduledModeState == 1) {//当前为开，则关闭
                        setWhiteLightSchedule(0);
                    }
                }
                break;
            case R.id.setTv://设置具体时间方案，跳转
                // WhiteLightActivity gets the same contact and schedule bytes this screen
                // received, and it is started for a result so that the edited bytes come back in
                // onActivityResult.
                Intent data = new Intent();
                data.putExtra("mContact", mContact);
                data.putExtra("data", whitelightdata);
                data.setClass(this, WhiteLightActivity.class);
                startActivityForResult(data, REQUEST_UPDATE_CODE);
                break;
        }
    }

    /**
     * Every branch except the visibility change for RET_WARM_LIGHT is skipped unless the
     * broadcast's deviceId equals this screen's contactId.
     */
    BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String contactId = intent.getStringExtra("deviceId");
            // A missing result extra gives -1, which matches none of the branches below. The two
            // status cases still store it, and after that clicks send nothing because the state is
            // neither 0 nor 1.
            int state = intent.getIntExtra("result", -1);
            switch (intent.getAction()) {
                case "com.valtatro.ACK_RET_WARM_LIGHT_SET"://白光设置失败或成功
                    Log.e("WhiteLightMode", "ACK_RET_WARM_LIGHT_SET result = " + state);
                    // This compares against the field, because the local contactId holds the
                    // device ID from the broadcast.
                    if (WhiteLightModeActivity.this.contactId.equals(contactId)) {
                        switch (state) {
                            case 9997://自动模式该变状态成功
                                // The request asked for the opposite of autoModeState, so a 9997
                                // reply flips both the state and the switch: 0 becomes 1 and the
                                // switch shows 1, while 1 becomes 0 and the switch shows 2.
                                if (autoModeState == 0) {
                                    autoModeState = 1;
                                    showAutoModeReverse(1);//开
                                } else if (autoModeState == 1) {
                                    autoModeState = 0;
                                    showAutoModeReverse(2);//关
                                }
                                break;
                            case 9998://自动模式设置失败
                                //重新设置
                                if (autoModeState == 0) {
                                    setWhiteLightMode(1);
                                } else if (autoModeState == 1) {
                                    setWhiteLightMode(0);
                                }
                                T.showShort(context, R.string.other_was_checking);
                                break;
                        }
                    }
                    break;

                case "com.valtatro.RET_WARM_LIGHT"://自动模式状态信息
                    // The automatic-mode row and its divider become visible on any RET_WARM_LIGHT
                    // broadcast, before the device ID is checked.
                    autolightll.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                    Log.e("WhiteLightMode", "RET_WARM_LIGHT state = " + state);
                    if (WhiteLightModeActivity.this.contactId.equals(contactId)) {
                        // The reported value is stored unchanged, and only 0 or 1 repaints the
                        // switch.
                        autoModeState = state;
                        if (autoModeState == 1) {
                            showAutoModeReverse(1);
                        } else if (autoModeState == 0) {
                            showAutoModeReverse(2);
                        }
                    }
                    break;

                case "com.valtatro.RET_WHITE_LIGHT_SCHEDULE"://定时模式状态信息
                    Log.e("WhiteLightMode", "RET_WHITE_LIGHT_SCHEDULE state = " + state);
                    if (WhiteLightModeActivity.this.contactId.equals(contactId)) {
                        scheduledModeState = state;
                        if (scheduledModeState == 1) {
                            showScheduleModeReverse(1);
                            // The schedule settings entry is visible only while the scheduled mode
                            // is on.
                            setTv.setVisibility(View.VISIBLE);
                        } else if (scheduledModeState == 0) {
                            showScheduleModeReverse(2);
                            setTv.setVisibility(View.GONE);
                        }
                    }
                    break;

                case "com.valtatro.RET_SET_WHITELIGHT_SCHEDULE"://设置定时模式返回状态（每次设置定时模式都后返回）
                    Log.e("WhiteLightMode", "RET_SET_WHITELIGHT_SCHEDULE state = " + state + "conactId = " + WhiteLightModeActivity.this.contactId + "," + contactId);
                    if (WhiteLightModeActivity.this.contactId.equals(contactId)) {
                        switch (state) {
                            case 9997: //设置成功
                                Log.e("WhiteLightMode", "RET_SET_WHITELIGHT_SCHEDULE" + scheduledModeState);
                                // As with the automatic-mode acknowledgement, success flips the
                                // stored schedule state, and setTv stays visible only when the new
                                // state is 1.
                                if (scheduledModeState == 1) {
                                    scheduledModeState = 0;
                                    showScheduleModeReverse(2);
                                    setTv.setVisibility(View.GONE);
                                } else if (scheduledModeState == 0) {
                                    scheduledModeState = 1;
                                    showScheduleModeReverse(1);
                                    setTv.setVisibility(View.VISIBLE);
                                }
                                break;
                            case 9998://设置失败，重新设置
                                if (scheduledModeState == 0) {
                                    setWhiteLightSchedule(1);
                                } else if (scheduledModeState == 1) {
                                    setWhiteLightSchedule(0);
                                }
                                T.showShort(context, R.string.other_was_checking);
                                break;
                        }
                    }
                    break;
            }
        }
    };


    /**
     * The switch takes 1 for on and 2 for off, so callers map state 1 to 1 and state 0 to 2.
     */
    private void showAutoModeReverse(int mode) {
        autoMode.setModeStatde(mode);
    }

    private void showScheduleModeReverse(int mode) {
        scheduledMode.setModeStatde(mode);
    }

    /**
     * 白光自动模式设置
     */
    private void setWhiteLightMode(int mode) {
        Log.e("WhiteLightMode", "setWhiteLightMode mode = " + mode);
        //设置自动模式0的意思为关，1开启
        P2PClient client = P2PClient.getInstance();
        String contactId = this.contactId;
        String password = this.password;
        int deviceIp = mContact.getDeviceIp();
        Log.e(client.tag, "P2PHANDLER:setWarmLight");
        // This is the same wraparound as in initData, but on its own counter, setWarmLightMsgId,
        // kept below SET_WARM_LIGHT.
        if (P2PClient.setWarmLightMsgId >= P2PConstants.MsgId.SET_WARM_LIGHT) {
            P2PClient.setWarmLightMsgId = P2PConstants.MsgId.SET_WARM_LIGHT - 1000;
        }
        // This call matches the one in setWhiteLightSchedule except for the message-ID counter and
        // the fixed argument that follows the ID.
        MediaPlayer.iSetNPCSettings(Integer.parseInt(contactId), Integer.parseInt(password), P2PClient.setWarmLightMsgId, 79, mode, deviceIp);
        P2PClient.setWarmLightMsgId++;
    }

    /**
     * 白光定时模式设置
     */
    private void setWhiteLightSchedule(int mode) {
        Log.e("WhiteLightMode", "setWhiteLightSchedule scheduleMode = " + mode);
        //设置定时模式的时候，0的意思为关，1开启
        P2PClient client = P2PClient.getInstance();
        String contactId = this.contactId;
        String password = this.password;
        int deviceIp = mContact.getDeviceIp();
        Log.e(client.tag, "P2PHANDLER:setWhiteSchedule");
        // This is the same wraparound again, on setWhiteScheduleMsgId, kept below
        // SET_WHITE_SCHEDULE.
        if (P2PClient.setWhiteScheduleMsgId >= P2PConstants.MsgId.SET_WHITE_SCHEDULE) {
            P2PClient.setWhiteScheduleMsgId = P2PConstants.MsgId.SET_WHITE_SCHEDULE - 1000;
        }
        MediaPlayer.iSetNPCSettings(Integer.parseInt(contactId), Integer.parseInt(password), P2PClient.setWhiteScheduleMsgId, 58, mode, deviceIp);
        P2PClient.setWhiteScheduleMsgId++;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //获取设置页面传过来的数据
        if (requestCode == REQUEST_UPDATE_CODE) {
            whitelightdata = data.getByteArrayExtra("updateData");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws IllegalArgumentException, and
        // the flag prevents that.
        if (isRegFilter) {
            unregisterReceiver(statusReceiver);
            isRegFilter = false;
        }
    }
}
