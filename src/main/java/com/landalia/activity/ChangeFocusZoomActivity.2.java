package com.landalia.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import com.valtatro.R;
import com.landalia.data.Contact;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.entity.AlarmMessage;
import com.landalia.entity.LocalDevice;
import com.landalia.entity.Sensor;
import com.landalia.global.AppConfig;
import com.landalia.global.FList;
import com.landalia.utils.T;
import com.landalia.utils.UpdatePwdManger;
import com.landalia.utils.Utils;
import com.landalia.widget.AlarmCloseVoice;
import com.landalia.widget.HeaderView;
import com.landalia.widget.LockPopWindow;
import com.landalia.widget.MonitorLoadErrorView;
import com.landalia.widget.MonitorTitleView;
import com.landalia.widget.NormalDialog;
import com.landalia.widget.RememberPontPopWindow;
import com.landalia.widget.SwitchPopwindow;
import com.landalia.widget.control.CameraSteeringWheelView;
import com.landalia.widget.menulist.MenuItemView;
import com.landalia.widget.menulist.MenuRecycleView;
import com.p2p.core.Base3DGestureActivity;
import com.p2p.core.P2PView;
import com.p2p.core.b_2;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class ChangeFocusZoomActivity extends Base3DGestureActivity implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener, UpdatePwdManger.OnUpdatePwdDialogListener, CameraSteeringWheelView.DirectionCallBack {
    AlarmCloseVoice alarmClose;
    AlarmMessage alarmMessage;
    int connectType;
    private Contact contact;
    private Context context;
    // 控制列表
    MenuRecycleView control_list;
    HeaderView header_view;
    private MenuItemView lampItem;
    int lightSupport;
    NormalDialog loadDialog;
    MonitorLoadErrorView loadErrorView;
    OrientationEventListener mOrientationEventListener;
    private int screenOrientation;
    MonitorTitleView titleView;
    MenuItemView whitelight;
    Handler whitelightHandler;
    boolean isReject = false;
    boolean connectSenconde = false;
    boolean isMonitoring = false;
    /**
     * -1 means unknown until the device reports it.
     */
    private int defenceState = -1;
    boolean isDefencePermission = true;
    boolean isCallAnother = false;
    boolean isSurpportOpenDoor = false;
    // 布防状态
    ImageView iv_defence_state;
    /**
     * 0 means idle, 1 means the first request was sent, and 2 means a retry was sent.
     */
    private int isSend;// 图片发送状态
    /**
     * Counts retries after failed downloads and is reset after the last one.
     */
    private int sendCount;// 图片发送的次数
    private String imgPath;
    private LockPopWindow lockPop; // 开锁弹框
    SwitchPopwindow switchPop;
    private RememberPontPopWindow prepointPop; // 预置点弹框

    /**
     * Holds info[3] from the preset reply. It stays -1 until a successful reply arrives.
     */
    public byte PrePointInfo = -1;
    //是否支持预置点
    private boolean isSupportPrepoint = false;
    //是否支持聚焦缩放
    boolean isSupportFoucusZoom = false;
    //当前镜头的值
    int currentPosition = 0;

    /**
     * 请求是否要录像的时段
     */
    boolean isRequestRecord = false;
    /**
     * 上锁状态
     */
    int lockState = -1;
    private int lockIndex = -1;
    /**
     * 白光灯状态
     */
    int lightState = -1;
    /**
     * 传感器界面显示状态
     */
    private int SwitchPopState = 0;


    /**
     * Every control-list item sends its clicks to controlType.
     */
    MenuItemView.OnClickMenuItemViewListener itemViewListener = new MenuItemView.OnClickMenuItemViewListener() {
        @Override
        public void onClick(MenuItemView itemView) {
            controlType(itemView);
        }
    };

    /**
     * Handles device replies for this screen. Most replies are checked against the shown device's
     * id before they change any state.
     */
    BroadcastReceiver br = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("get_location_action", "------------action----------------" + intent.getAction());
            if (intent.getAction().equals("com.valtatro.P2P_ACCEPT")) {
                frushFishEyeShape();
                int[] displayType = intent.getIntArrayExtra("type");
                // Panoramic devices always use display type 1 and 2 together with their subtype.
                // Other devices take both values from the "type" array, which needs at least two
                // entries.
                if (contact.isPanorama()) {
                    P2PView.q = 1;
                    P2PView.r = 2;
                    setPanorama(contact.getSubType());
                } else {
                    P2PView.q = displayType[0];
                    P2PView.r = displayType[1];
                    setPanorama(0);
                }
                // The ratio and display types must be set before pView.b() initialises the view.
                // Flip settings are applied after that.
                getRatio(displayType);
                pView.b();//初始化显示界面
                boolean isSupportRotation = SharedPreferencesManager.getInstance().getBooleanData(context, "gesture_horizontal_flip");
                boolean isSupportFlip = SharedPreferencesManager.getInstance().getBooleanData(context, "gesture_vertical_flip");
                gestureFlip(isSupportRotation, isSupportFlip);

                openAudio();

            } else if (intent.getAction().equals("com.valtatro.P2P_READY")) {
                pView.f();
                // 开启流量统计
                StartGetBitRate();

                if (isSurpportOpenDoor) {
                    speak();
                }

            } else if (intent.getAction().equals("com.valtatro.RET_P2PDISPLAY")) {
                // Orientation tracking is switched on only once the first picture is displayed.
                mOrientationEventListener.enable();
                pView.setBackgroundColor(getResources().getColor(
                        R.color.alpha));
                connectSenconde = true;
                isMonitoring = true;
                isCallAnother = false; // 置false
                header_view.setVisibility(View.GONE);
                initDisplay();
                showDisplay();
                initTimeTextView();
                if (loadErrorView != null) {
                    loadErrorView.setVisibility(View.GONE);
                }
                boolean isAutoRecord = SharedPreferencesManager.getInstance().getSystemSet(context, "alarm_monitor_auto_record");
                // Recording starts only when the alarm asked for it and the auto-record setting is
                // on.
                if (isRequestRecord && isAutoRecord) {
                    delayStartRecord();
                }
                showGuideLayout(0);
                setSettingIsHide(false);
            } else if (intent.getAction().equals("com.valtatro.P2P_REJECT")) {
                String error = intent.getStringExtra("error");
                int errorCode = intent.getIntExtra("code", 9);

                // Code 9, which is also the default when no code is sent, is ignored while
                // isCallAnother is set. The hang-up dialog appears only for code 9 on connectType
                // 1 when the user did not reject the call.
                if (!(errorCode == 9 && isCallAnother)) {
                    showError(error, errorCode);
                    if (errorCode == 9 && connectType == 1 && !isReject) {
                        showSingleHangupDialog();
                    }
                }

            } else if (intent.getAction().equals("com.valtatro.P2P_MONITOR_NUMBER_CHANGE")) {
                int mNumber = intent.getIntExtra("number", -1);
                int isRecording = intent.getIntExtra("isRecording", -1);
                int isHaveTF = intent.getIntExtra("isHaveTF", -1);
                int videoType = intent.getIntExtra("videoType", -1);
                int isVideoSuccess = intent.getIntExtra("isVideoSuccess", -1);
                if (titleView != null) {
                    // Contacts with addType 2 show the watcher count with the flag set to false.
                    if (contact.getAddType() == 2) {
                        titleView.setWatchNumber(mNumber, false);
                    } else {
                        titleView.setWatchNumber(mNumber, true);
                    }
                }

            } else if (intent.getAction().equals("com.valtatro.RET_TF_VIDEO_STATE")) {
                int isRecording = intent.getIntExtra("isRecording", -1);
                int isHaveTF = intent.getIntExtra("isHaveTF", -1);
                int videoType = intent.getIntExtra("videoType", -1);
                int isVideoSuccess = intent.getIntExtra("isVideoSuccess", -1);
            } else if (intent.getAction().equals("com.valtatro.RET_GET_SD_CARD_FORMAT")) {
                int state = intent.getIntExtra("result", -1);
                // 80 means format success, 81 format failure, 82 no card, and 103 recording in
                // progress. Other results are ignored.
                if (state == 80) {
                    ShowRecordStateView(screenOrientation, 1);
                    T.showShort(context, R.string.sd_format_success);
                } else if (state == 81) {
                    T.showShort(context, R.string.sd_format_fail);
                } else if (state == 82) {
                    T.showShort(context, R.string.sd_no_exist);
                } else if (state == 103) {
                    T.showShort(context, R.string.being_video);
                }

            } else if (intent.getAction().equals("com.valtatro.RET_GET_REMOTE_DEFENCE")) {
                String contactId = intent.getStringExtra("contactId");
                // Only replies for the device shown here update the defence icon.
                if (!TextUtils.isEmpty(contactId) && contactId.equals(getIpDeviceId())) {
                    defenceState = intent.getIntExtra("state", -1);
                    changeDefenceState();
                }

            } else if (intent.getAction().equals("com.valtatro.RET_SET_REMOTE_DEFENCE")) {
                // State 0 means the device accepted the change, so the cached state is flipped
                // locally. Any value other than 1, including the unknown -1, becomes 1.
                int state = intent.getIntExtra("state", -1);
                if (state == 0) {
                    if (defenceState == 1) {
                        defenceState = 0;
                    } else {
                        defenceState = 1;
                    }
                    // The shared contact list is updated and a refresh broadcast is sent, so other
                    // screens show the same defence state.
                    Contact c = FList.getInstance().isContact(contact.contactId);
                    if (c != null) {
                        c.defenceState = defenceState;
                    }
                    context.sendBroadcast(new Intent("com.valtatro.refresh.contants"));
                    changeDefenceState();

                }

            } else if (intent.getAction().equals("com.valtatro.ACK_GET_REMOTE_DEFENCE")) {
                String who = intent.getStringExtra("contactId");
                int result = intent.getIntExtra("result", -1);
                if (who.equals(getIpDeviceId())) {
                    // 9996 removes defence permission. Any other result grants it.
                    isDefencePermission = !(result == 9996);
                }

            } else if (intent.getAction().equals("com.valtatro.RET_GET_SENSOR_WORKMODE")) {
                int iSrcID = intent.getIntExtra("iSrcID", 0);
                byte boption = intent.getByteExtra("boption", (byte) 0xff);
                byte[] data = intent.getByteArrayExtra("data");
                if (boption == 1) {

                    // This guard comes before the fixed offsets read below: the mode at 4, the
                    // times at 5 and 10, and the byte at 9.
                    if (data.length < 14)
                        return;

                    byte workModel = data[4];

                    int startTime = Utils.bytesToInt(data, 5);

                    int endTime = Utils.bytesToInt(data, 10);

                    paserSensorData(data, workModel, startTime, (data[9]), endTime);
                    getLampState((byte) 1);
                }
                // This is set even when boption is not 1, so the popup learns that the sensor
                // query finished whether or not it succeeded.
                SwitchPopState = 1;
                if (switchPop != null) {
                    switchPop.getSensored(SwitchPopState);
                }

            } else if (intent.getAction().equals("com.valtatro.RET_GET_LAMPSTATE")) {
                int iSrcID = intent.getIntExtra("iSrcID", 0);
                byte boption = intent.getByteExtra("boption", (byte) 0xff);
                byte[] data = intent.getByteArrayExtra("data");
                if (boption == 1) {
                    // The sensor is matched from offset 4, and its lamp state is read from
                    // data[3].
                    Sensor sensor = getSensorByData(data, 4);
                    if (sensor != null) {
                        sensor.setLampState(data[3]);
                        if (switchPop != null) {
                            switchPop.getSensored(SwitchPopState);
                            switchPop.updataswitch(getSensorPosition(sensor));
                        } else {
                            Log.e("monitorTest", "switchPop为空");
                        }

                    } else {
                        Log.e("monitorTest", "sensor为空");
                    }

                } else if (boption == 10) {

                    Sensor sensor = getSensorByData(data, 4);
                    if (sensor != null) {
                        getLampState((byte) 1, sensor);
                    }
                }

            } else if (intent.getAction().equals("com.valtatro.ACK_RET_PRESET_POS")) {
                int result = intent.getIntExtra("state", -1);
                // On 9998 the preset query is sent again, the same way as the support reply below
                // does.
                if (result == 9998) {
                    Utils.setHxstPrePoints(getIpDeviceId(), contact.getPassword(), 3, 0);
                    T.showShort(context, R.string.net_error);
                }

            } else if (intent.getAction().equals("com.valtatro.GET_PREPOINT_SURPPORTE")) {
                String deviceId = intent.getStringExtra("deviceId");
                int result = intent.getIntExtra("result", 0);
                Log.e("monitorPrepoint", "GET_PREPOINT_SURPPORTE");
                // A non-zero result marks preset support for this device and triggers the preset
                // query.
                if (deviceId.equals(getIpDeviceId()) && result != 0) {
                    Utils.setHxstPrePoints(getIpDeviceId(), contact.getPassword(), 3, 0);
                }
            } else if (intent.getAction().equals("com.valtatro.RET_GET_PRESETMOTOROS")) {
                byte[] info = intent.getByteArrayExtra("result");
                // info[1] equal to 0 means success. info[3] holds the preset byte that setLocation
                // expands into bits.
                if (info[1] == 0) {
                    PrePointInfo = info[3];
                    isSupportPrepoint = true;
                    PrePointInfo = info[3];

                    setLocation(Utils.getByteBinnery(PrePointInfo, true));
                    // A preset button is added to the control list every time a successful reply
                    // arrives.
                    MenuItemView preBtn = new MenuItemView(context);
                    preBtn.buildDefualtType(R.drawable.monitor_control_memory_point, R.drawable.monitor_control_memory_point_p);
                    preBtn.setFunType(0);
                    preBtn.setOnClickMenuItemViewListener(itemViewListener);
                    control_list.addItem(preBtn);
                }
            } else if (intent.getAction().equals("com.valtatro.RET_SET_PRESETMOTOROS")) {
                hindLoadingDialog();
                byte[] info = intent.getByteArrayExtra("result");
                if (info[1] == 0) {
                    captureScreen(info[3]);
                }
            } else if (intent.getAction().equals("com.valtatro.RET_DELETE_PRESETMOTOROS")) {
                byte[] info = intent.getByteArrayExtra("result");
                hindLoadingDialog();
                if (prepointPop != null) {
                    prepointPop.DeletePrepoint(info[3]);
                }
            } else if (intent.getAction().equals("com.valtatro.RET_GET_IS_PRESETMOTOROS")) {
                Log.e("monitorPrepoint", "RET_GET_IS_PRESETMOTOROS");
                int result = intent.getIntExtra("isNew", 0);
                if (result == 0) {
                    byte[] info = intent.getByteArrayExtra("result");
                    // The loop captures a screen only when the slot in info[3] is 0 to 4. Any
                    // other slot is ignored.
                    for (int i = 0; i < 5; i++) {
                        if (info[3] == i) {
                            captureScreen(info[3]);
                        }
                    }
                } else {
                    // In the new-format reply, info[2] equal to 1 means a 64-byte path follows at
                    // offset 4, so the array must hold at least 68 bytes.
                    byte info[] = intent.getByteArrayExtra("data");
                    if (info[2] == 1) {
                        byte[] imginfo = new byte[64];
                        System.arraycopy(info, 4, imginfo, 0, 64);
                        imgPath = Utils.arryToString(imginfo);
                        Log.e("monitorImg", "imgPath:" + imgPath);
                        File file = new File(AppConfig.Relese.PREPOINTPATH);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        b_2.a();
                        b_2.a(getIpDeviceId(), contact.getPassword(), imgPath, Utils.getPrepointPath(contact.contactId, info[3]));
                        // 1 marks the first download request for this preset image. Retries below
                        // set it to 2, and a successful download sets it back to 0.
                        isSend = 1;
                    }
                }
            } else if (intent.getAction().equals("com.valtatro.RET_GET_ALLARMIMAGE")) {
                Log.e("monitorPrepoint", "开始更新图片RET_GET_ALLARMIMAGE");
                // isSend is 0 when no preset image transfer is pending, so image replies that
                // belong to other transfers are ignored here.
                if (isSend != 0) {
                    String filename = intent.getStringExtra("filename");
                    int errorCode = intent.getIntExtra("errorCode", -1);
                    Log.e("monitorPrepoint", "RET_GET_ALLARMIMAGE");
                    // A failed image download is retried at most twice. The first failure moves
                    // sendCount from 0 to 1, the second from 1 to 2, and the third resets it to 0
                    // without another request, so there are three attempts in all.
                    if (errorCode != 0) {
                        if (sendCount != 2) {
                            b_2.a();
                            b_2.a(getIpDeviceId(), contact.getPassword(), imgPath, filename);
                            isSend = 2;
                            sendCount++;
                        } else {
                            sendCount = 0;
                        }
                    } else {
                        if (prepointPop != null) {
                            prepointPop.addPrepoint(Utils.getPointFromPointPath(filename));
                        }
                        isSend = 0;
                    }
                }
            } else if (intent.getAction().equals("com.valtatro.GET_LAMP_STATUS")) {

                int result = intent.getIntExtra("result", -1);
                String deviceId = intent.getStringExtra("deviceId");
                if (deviceId.equals(getIpDeviceId())) {
                    if (result == -1) {
                        return;
                    }
                    if (lampItem == null) {
                        lampItem = new MenuItemView(context);
                        lampItem.buildSwitchLoaddingType(R.drawable.lightoff, R.drawable.lightoff,
                                R.drawable.lighton, R.drawable.lighton, R.drawable.switch_loading);
                        lampItem.setFunType(3);
                        lampItem.setShowPosition(3);
                        lampItem.setOnClickMenuItemViewListener(itemViewListener);
                    }
                    // Result 1 shows the lamp as off, and any other value except -1 shows it on.
                    // -1 means no result was delivered.
                    if (result == 1) {
                        lampItem.setOpen(false);
                    } else {
                        lampItem.setOpen(true);
                    }
                    control_list.addItem(lampItem);

                }
            } else if (intent.getAction().equals("com.valtatro.SET_LAMP_STATUS")) {
                int result = intent.getIntExtra("result", -1);

                String deviceId = intent.getStringExtra("deviceId");
                if (deviceId.equals(getIpDeviceId())) {
                    Log.i("monitorLamp", "result1-->" + result);
                    if (result == 0) {
                        setLampState(true);
                        T.showShort(context, R.string.set_wifi_success);
                    } else {
                        setLampState(false);
                        T.showShort(context, R.string.operator_error);
                    }

                }
            } else if (intent.getAction().equals("com.valtatro.ACK_SET_LAMP_STATUS")) {


            } else if (intent.getAction().equals("com.valtatro.MONITOR_NEWDEVICEALARMING")) {
                alarmMessage = (AlarmMessage) intent.getSerializableExtra("alarmMessage");
                // An alarm from the device being watched shows the close-voice control. Alarms
                // from other devices open a message dialog.
                if (alarmMessage.getAlarmId().equals(contact.contactId)) {

                    int alarmType = intent.getIntExtra("alarm_type", 0);
                    showAlarmCloseVoice(alarmType);
                } else {
                    String message = Utils.getAlarmMessage(alarmMessage);
                    NewMessageDialog(message, alarmMessage.getAlarmId(), alarmMessage.isSupportDelete(), alarmMessage);
                }
            } else if (intent.getAction().equals("com.valtatro.RET_GET_FOCUS_ZOOM_POSITION")) {
                String deviceId = intent.getStringExtra("deviceId");

                int result = intent.getIntExtra("result", -1);
                int current = intent.getIntExtra("value", -1);
                if (deviceId.equals(getIpDeviceId())) {
                    if (result == 0) {
                        isSupportFoucusZoom = true;
                        // The zoom position is stored only when it is 0 to 10. An out-of-range
                        // value keeps the previous position but still marks zoom as supported.
                        if (current >= 0 && current <= 10) {
                            currentPosition = current;
                        }
                    }

                }
            } else if (intent.getAction().equals("com.valtatro.RET_SET_FOCUS_ZOOM_POSITION")) {
                String deviceId = intent.getStringExtra("deviceId");
                int result = intent.getIntExtra("result", -1);
                int current = intent.getIntExtra("value", -1);
                if (deviceId.equals(getIpDeviceId())) {
                    if (result == 0) {
                        currentPosition = current;
                    }
                }
            } else if (intent.getAction().equals("com.valtatro.DELETE_BINDALARM_ID")) {
                int result = intent.getIntExtra("deleteResult", 1);
                int type = intent.getIntExtra("resultType", -1);
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
                if (result == 0) {
                    if (type == 1) {
                        T.showShort(context, R.string.set_wifi_success);
                    }
                } else if (result == -1) {
                    T.showShort(context, R.string.device_not_support);
                }
            } else if (intent.getAction().equals("com.valtatro.ACK_RET_CHECK_PASSWORD")) {
                int result = intent.getIntExtra("result", -1);
                String deviceId = intent.getStringExtra("deviceId");
                if (deviceId.equals(contact.contactId) || deviceId.equals(contact.getIpMark())) {
                    // 9999 is reported as a wrong password for addType 0 and as insufficient
                    // permissions for any other type.
                    if (result == 9999) {
                        if (contact.getAddType() == 0) {
                            loadErrorView.setError(getResources().getString(R.string.password_error));
                        } else {
                            loadErrorView.setError(getResources().getString(R.string.insufficient_permissions));
                        }
                        showPasswordErrorDialog();
                    } else if (result == 9998) {
                        b_2.a().d(contact.getRealContactID(), contact.getPassword(), contact.getDeviceIp());
                    } else if (result == 9997) {
                        // The success result opens the control screen only while this screen's
                        // loading dialog is shown. A reply that arrives after the dialog has
                        // closed does nothing.
                        if (loadDialog != null && loadDialog.isShowing()) {
                            loadDialog.dismiss();
                            if (contact != null && contact.contactId != null) {
                                // This local contact shadows the field. The field is reached
                                // through ChangeFocusZoomActivity.this for the rest of the block.
                                Contact contact = ChangeFocusZoomActivity.this.contact;
                                // In AP mode a separate Contact is passed on, with id "1",
                                // password "0" and the AP device IP. It takes the local device's
                                // encrypt type when known, and 512 otherwise.
                                if (FList.getInstance().isApMode(
                                        ChangeFocusZoomActivity.this.contact.contactId)) {
                                    contact = new Contact();
                                    contact.contactName = ChangeFocusZoomActivity.this.contact.contactName;
                                    contact.contactPassword = "0";
                                    contact.messageCount = 0;
                                    contact.contactId = "1";
                                    contact.contactType = 7;
                                    try {
                                        contact.ipadressAddress = InetAddress
                                                .getByName(Utils.getAPDeviceIp(context));
                                    } catch (UnknownHostException e) {
                                        e.printStackTrace();
                                    }
                                    contact.mode = 1;

                                    LocalDevice localDevice = FList.getInstance()
                                            .getLocalDeviceById(
                                                    ChangeFocusZoomActivity.this.contact.contactId);
                                    if (localDevice != null
                                            && -1 != localDevice
                                            .getEncryptType()) {
                                        contact.setConfigFunction(localDevice
                                                .getEncryptType());
                                    } else {
                                        contact.setConfigFunction(512);
                                    }

                                }
                                Intent controlIntent = new Intent();
                                controlIntent.setClass(context, MainControlActivity.class);
                                controlIntent.putExtra("contact", contact);
                                // "type" comes from the field's contactType, not from the AP copy,
                                // whose type is 7.
                                controlIntent.putExtra("type", ChangeFocusZoomActivity.this.contact.contactType);
                                controlIntent.putExtra("connectType", connectType);
                                controlIntent.putExtra("isMonitor", true);
                                context.startActivity(controlIntent);
                                // The monitor call is ended after the control screen has been
                                // started.
                                reject();
                            }
                        }

                    } else if (result == 9996) {
                        if (loadDialog != null && loadDialog.isShowing()) {
                            loadDialog.dismiss();
                            T.showShort(context, R.string.insufficient_permissions);
                        }

                    }
                }
            } else if (intent.getAction().equals("com.valtatro.RET_GET_LOCK_STATE")) {
                lockState = intent.getIntExtra("result", -1);
            } else if (intent.getAction().equals("com.valtatro.RET_SET_GPIO")) {
                T.showShort(context, getString(R.string.gpio_success));
                // lockIndex -1 means no lock entry is waiting for a reset.
                if (lockIndex != -1 && lockPop != null) {
                    lockPop.resetLockState(lockIndex);
                }
            } else if (intent.getAction().equals("com.valtatro.RET_SET_WHITELIGHT")) {
                int result = intent.getIntExtra("result", -1);
                if (result == 0) {
                    T.showShort(context, getString(R.string.set_wifi_success));
                } else {
                    // On failure the tag is flipped back between 1 and 0 so the icon shows the
                    // previous state again. The tag must already hold an Integer.
                    if ((int) whitelight.getTag() == 1) {
                        whitelight.setTag(0);
                        showWhiteLight();
                    } else {
                        whitelight.setTag(1);
                        showWhiteLight();
                    }
                    T.showShort(context, getString(R.string.set_wifi_pwd_fail));
                }
            } else if (intent.getAction().equals("com.valtatro.RET_GET_WHITELIGHT_STATE")) {
                int result = intent.getIntExtra("result", -1);
                String deviceId = intent.getStringExtra("deviceId");

                if (getIpDeviceId().equals(deviceId)) {
                    lightState = result;
                    if (whitelight == null) {
                        whitelight = new MenuItemView(context);
                        whitelight.setTag(result);
                        showWhiteLight();
                        whitelight.setFunType(4);
                        whitelight.setOnClickMenuItemViewListener(itemViewListener);
                        // If the support reply has not arrived yet, the item is added hidden. The
                        // support branch below shows it later.
                        if (lightSupport != 1) {
                            whitelight.setVisibility(View.GONE);
                        }
                        control_list.addItem(whitelight);

                        // Polling starts only when the item is first created. The runnable sends a
                        // query at once and then posts itself again every 30 seconds.
                        if (whitelightHandler != null) {
                            // 每30秒重新查询一次白光灯状态
                            whitelightHandler
                                    .post(new Runnable() {

                                        @Override
                                        public void run() {
                                            b_2.a().E(contact.getRealContactID(),
                                                    contact.getPassword(), contact.getDeviceIp());
                                            whitelightHandler
                                                    .postDelayed(this, 30 * 1000);

                                        }
                                    });
                        }

                    } else {
                        whitelight.setTag(result);
                        showWhiteLight();
                    }

                }
            } else if (intent.getAction().equals("com.valtatro.RET_GET_WHITELIGHT_SUPPORT")) {
                int result = intent.getIntExtra("result", -1);
                // Only result 3 marks the white light as supported. Other values leave
                // lightSupport unchanged.
                if (result == 3) {
                    lightSupport = 1;
                    // lightState leaves -1 only in the state reply, which also creates whitelight,
                    // so whitelight exists when this check passes.
                    if (lightState != -1) {
                        whitelight.setVisibility(View.VISIBLE);
                    }
                }

            } else if (intent.getAction().equals("com.valtatro.ACK_RET_SET_GPIO")) {
                int result = intent.getIntExtra("result", -1);
                if (result == 9996) {
                    T.showShort(context, R.string.insufficient_permissions);

                }
            } else if (intent.getAction().equals("com.valtatro.ACK_OPEN_DOOR")) {
                if (intent.getIntExtra("state", -1) == 9996) {
                    T.showShort(context, R.string.insufficient_permissions);
                }
            } else if ("com.valtatro.RET_GET_RTSP_TYPE".equals(intent.getAction())) {
                String deviceID = intent.getStringExtra("deviceId");
                int status = intent.getIntExtra("result", -1);
                // The RTSP dialog appears only for an online device matching this id, with addType
                // other than 2 and status 1.
                if (contact.onLineState == 1 && deviceID.equals(contact.getRealContactID()) && contact.getAddType() != 2) {
                    if (status == 1) {
                        showUpdateRtspDialog();
                    }
                }
            } else if ("com.valtatro.RET_SET_RTSP_TYPE".equals(intent.getAction())) {
                int status = intent.getIntExtra("result", -1);
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
                if (status == 0) {
                    showCloseRtspSuccessDialog();
                } else {
                    // If switching RTSP fails, the device is called again and the loading view is
                    // shown.
                    callDevice();
                    loadErrorView.setLoading();
                    loadErrorView.setVisibility(View.VISIBLE);
                    T.showShort(context, R.string.set_wifi_pwd_fail);
                }
            } else if (intent.getAction().equals("com.valtatro.RET_DELETE_VISITOR")) {
                String deviceID = intent.getStringExtra("deviceID");
                if (!TextUtils.isEmpty(deviceID) && deviceID.equals(contact.getRealContactID())) {
                    showDeleteDialog();
                }
            } else if (intent.getAction().equals("com.valtatro.RET_PERMISSION_MODIFY")) {
                String deviceID = intent.getStringExtra("desID");
                int permission = intent.getIntExtra("permission", -1);
                if (deviceID.equals(contact.getRealContactID()) && permission != -1) {
                    contact.setPermission(permission);
                    showSpearkUI();
                    pView.setShakeHeadPermission(hasShakeHeadPermission());
                    // Without permission 6 the defence icon and the alarm-close control are
                    // hidden.
                    if (!contact.hasPermission(6)) {
                        if (alarmClose != null) {
                            alarmClose.setVisibility(View.GONE);
                        }
                        iv_defence_state.setVisibility(View.GONE);
                    } else {
                        b_2.a();
                        b_2.b(contact.getRealContactID(), contact.getPassword(), contact.getDeviceIp());
                    }
                }
            }

        }

    };


}
