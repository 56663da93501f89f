package com.landalia.activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.gwell.view.gwellviewlibrary.BoundSelectView;
import com.landalia.data.Contact;
import com.landalia.data.DataManager;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.entity.AlarmMessage;
import com.landalia.entity.Sensor;
import com.landalia.fisheye.FisheyeSetHandler;
import com.landalia.global.FList;
import com.landalia.utils.T;
import com.landalia.utils.UpdatePwdManger;
import com.landalia.utils.Utils;
import com.landalia.widget.AlarmCloseVoice;
import com.landalia.widget.MonitorLoadErrorView;
import com.landalia.widget.MonitorTitleView;
import com.landalia.widget.MyInputPassDialog;
import com.landalia.widget.NormalDialog;
import com.landalia.widget.RelativeP2PView;
import com.landalia.widget.RememberPontPopWindow;
import com.landalia.widget.ScreenShotDialog;
import com.landalia.widget.SpeakVoiceState;
import com.landalia.widget.control.CameraSteeringWheelView;
import com.landalia.widget.control.MonitorPanImConView;
import com.landalia.widget.control.MonitorPanView;
import com.landalia.widget.menulist.MenuItemView;
import com.landalia.widget.menulist.MenuRecycleView;
import com.p2p.core.Base3DGestureActivity;
import com.p2p.core.P2PClient;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChangeFocusZoomActivity extends Base3DGestureActivity implements View.OnClickListener,
        View.OnTouchListener, CompoundButton.OnCheckedChangeListener, UpdatePwdManger.OnUpdatePwdDialogListener,
        CameraSteeringWheelView.DirectionCallBack {
    private Context context;
    private Dialog closepassworddialog;
    ScreenShotDialog screenShotDialog;
    AlarmCloseVoice alarmClose;
    private AlarmCloseVoice alarmCloseVoice;
    ImageView iv_auto_cruise, iv_l_speak, iv_p_speak;
    ImageView iv_defence_state;
    RelativeP2PView layout_p2p;
    private MonitorPanView PanFunction;
    RelativeLayout rl_control;
    private MonitorPanImConView PanDisplayControl;
    // ---全屏模式、屏幕方向转换
    private int screenOrientation;

    ArrayList<MenuItemView> list = new ArrayList<MenuItemView>();
    private Contact contact;
    AlarmMessage alarmMessage;
    NormalDialog dialog, loadDialog;
    MenuRecycleView control_list;
    BoundSelectView video_format;
    TextView title;
    MonitorTitleView titleView;
    private Dialog passworddialog;

    public byte PrePointInfo = (byte) 0xFF;

    private boolean isSupportPrepoint = false;
    boolean isSupportFoucusZoom = false;
    int currentPosition = 0;
    SpeakVoiceState speakVoiceState;
    MonitorLoadErrorView loadErrorView;
    boolean connectSenconde = false;
    boolean isRecording = false;
    boolean isMonitoring = false;

    boolean isSpeak = false;
    private MenuItemView lampItem;
    boolean isShowAlarmClose = false;// 关闭声音界面
    boolean isCallAnother = false;
    boolean isShowControl = true;
    boolean isSurpportOpenDoor = false; // 是否支持开门
    boolean isRequestRecord = false;
    boolean isFirstShowRtspUpdate = true;
    private List<Sensor> sensors = new ArrayList<>();
    private ArrayList<Integer> preSetLocations = new ArrayList<>();

    /**
     * Parses a sensor reply. Sensor records begin at offset 14, and control-sensor records begin
     * at sensorLen + 14. Both counts are signed bytes, so a negative count makes its loop run zero
     * times.
     */
    private void paserSensorData(byte[] data, byte sensorCount, int sensorLen,
                                 byte isExist, int isExitLen) {
        byte[] t = new byte[21];
        // Returns without changes if the 21-byte records would run past the buffer. For example, 3
        // sensors need 3 * 21 + 14 = 77 bytes.
        if (sensorCount * 21 + 14 > data.length) {
            return;
        }
        // Same bounds guard for the second block, sized at 24 bytes per record.
        if (sensorLen + 14 + isExist * 24 > data.length) {
            return;
        }
        // 第一波
        for (int i = 0; i < sensorCount; i++) {
            System.arraycopy(data, i * 21 + 14, t, 0, 21);
            Sensor sensor = new Sensor(0, t, t[0]);
        }
        // 第二波
        if (data[3] == 0) { // 第一版
            byte[] temp = new byte[24];
            for (int i = 0; i < isExist; i++) {
                // With sensorLen = 42, record i = 1 starts at 42 + 14 + 24 = 80.
                System.arraycopy(data, sensorLen + 14 + i * 24, temp, 0, 24);
                Sensor sensor1 = new Sensor(0, temp, temp[0]);
                Sensor sensor = getSensorByData(sensor1.getSensorData(), 0);
                // Only control sensors are kept. A record whose first 4 bytes match a sensor
                // already in the list is dropped, so repeated replies add no duplicates.
                if (sensor1.isControlSensor() && sensor == null) {
                    sensors.add(sensor1);
                }
            }
        } else if (data[3] == 1) { // 第二版
            byte[] temp = new byte[49];
            byte[] temp2 = new byte[24];
            for (int i = 0; i < isExist; i++) {
                // With sensorLen = 42, record i = 1 starts at 42 + 14 + 49 = 105.
                System.arraycopy(data, sensorLen + 14 + i * 49, temp, 0, 49);
                System.arraycopy(temp, 0, temp2, 0, 24);
                Sensor sensor1 = new Sensor(0, temp2, temp2[0]);
                Sensor sensor = getSensorByData(sensor1.getSensorData(), 0);
                if (sensor1.isControlSensor() && sensor == null) {
                    sensors.add(sensor1);
                }
            }
        }
    }

    /**
     * Sends a lamp state query for every control sensor in the list.
     */
    private void getLampState(byte statu) {
        for (Sensor sensor : sensors) {
            if (sensor.isControlSensor()) {
                getLampState(statu, sensor);
            }
        }
    }

    /**
     * Checks the control flag again so it can also be called for a single sensor directly.
     */
    private void getLampState(byte statu, Sensor sensor) {
        if (sensor.isControlSensor()) {
            FisheyeSetHandler.getInstance().sGetLampStatu(getIpDeviceId(),
                    contact.getPassword(), statu,
                    sensor.getSensorData());
        }
    }

    /**
     * Identifies a sensor by 4 bytes of ld starting at start, compared with the first 4 bytes of
     * each stored sensor. Returns the first match, or null. arraycopy throws if ld has fewer than
     * start + 4 bytes.
     */
    private Sensor getSensorByData(byte[] ld, int start) {
        byte[] sNum = new byte[4];
        byte[] sensorNum = new byte[4];
        System.arraycopy(ld, start, sNum, 0, 4);
        for (Sensor s : sensors) {
            System.arraycopy(s.getSensorData(), 0, sensorNum, 0, 4);
            if (Arrays.equals(sensorNum, sNum)) {
                return s;
            }
        }
        return null;
    }

    private int getSensorPosition(Sensor sensor) {
        // indexOf gives -1 when the sensor is not in the list.
        int index = sensors.indexOf(sensor);
        return index;
    }

    AlarmCloseVoice.closeClickListener clistener = new AlarmCloseVoice.closeClickListener() {
        @Override
        public void onclose(String id, int type) {
            showCloseVoiceDialog(contact, alarmClose);
        }
    };

    /**
     * Turns a flag array into the indexes whose value is 1, e.g. {0, 1, 0, 1} gives [1, 3]. The
     * list is cleared first, so each call replaces the previous result.
     */
    public void setLocation(int[] location) {
        preSetLocations.clear();
        for (int i = 0; i < location.length; i++) {
            if (location[i] == 1) {
                preSetLocations.add(i);
            }
        }
    }

    private RememberPontPopWindow prepointPop;

    private void showRememberPontPopWindow() {
        // A new popup is built only when none is showing, so popups never stack.
        if (prepointPop == null || !prepointPop.isShowing()) {
            prepointPop = new RememberPontPopWindow(context, contact,
                    PrePointInfo);
            prepointPop.setOnPopwindowListner(listner);
            prepointPop
                    .showAtLocation(pView, Gravity.BOTTOM, 0, 0);
        }
    }

    public void deletedPrepoint(int location, int PrePoints) {
        NormalDialog dialog = new NormalDialog(
                context,
                context.getResources().getString(R.string.delete),
                context.getResources().getString(R.string.sure_to_delete),
                context.getResources().getString(R.string.delete),
                context.getResources().getString(R.string.cancel));
        dialog.setOnButtonOkListener(new NormalDialog.OnButtonOkListener() {

            @Override
            public void onClick() {
                // The loading dialog stays up until hindLoadingDialog is called or its timeout
                // fires.
                showLoadingDialog();
                Utils.setHxstPrePoints(getIpDeviceId(),
                        contact.getPassword(), 1, PrePoints);
            }
        });
        dialog.showDialog();
    }

    public void setPositionName() {
        DataManager.findPrepointByDevice(context, contact.contactId);
    }

    private void showLoadingDialog() {
        // Reuses a loading dialog that is already showing instead of opening a second one.
        if (loadDialog == null || !loadDialog.isShowing()) {
            loadDialog = new NormalDialog(context);
            loadDialog.showLoadingDialog();
            // 10 * 1000 ms = 10 s; after that a toast is shown.
            loadDialog.setTimeOut(10 * 1000);
            loadDialog
                    .setOnNormalDialogTimeOutListner(new NormalDialog.OnNormalDialogTimeOutListner() {
                        @Override
                        public void onTimeOut() {
                            T.showShort(context,
                                    R.string.other_was_checking);
                        }
                    });
        }
    }

    public void hindLoadingDialog() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

    /**
     * Clamps the zoom step to 0..10 and rate-limits requests to one per 4000 ms. The last send
     * time is stored in shared preferences, so the limit holds across activity instances.
     */
    private void setFocusZoom(int position) {
        long time = SharedPreferencesManager.getInstance().getFocusZoomTime(
                context);
        long time_now = System.currentTimeMillis();
        if (position > 10) {
            position = 10;
        }
        if (position < 0) {
            position = 0;
        }
        // Calls inside the window are dropped, not queued, and leave currentPosition unchanged.
        // With a last send at 10000, a call at 13000 is ignored and one at 14001 is sent.
        if (time_now - time > 4000) {
            P2PClient.getInstance().setFocusZoom(contact.getRealContactID(),
                    contact.getPassword(), position,
                    contact.getDeviceIp());
            currentPosition = position;
            SharedPreferencesManager.getInstance().putFocusZoomTime(context,
                    time_now);
        }
    }

    public void showAlarmCloseVoice(int type) {
        int state = 0;
        // Types 13 and 54 select state 2.
        if (type == 13 || type == 54) {// 呼叫
            state = 2;
        }
        // Both the flag and the null check must pass, so at most one close-voice view is added to
        // layout_p2p.
        if (!isShowAlarmClose && alarmClose == null) {
            alarmClose = new AlarmCloseVoice(context, contact.contactId);
            alarmClose.setcloseClickListener(clistener);
            if (!control_list.isEmpty()) {
                alarmClose.setMargin();
            }
            alarmClose.setState(state);
            layout_p2p.addView(alarmClose);
            isShowAlarmClose = true;
        }
    }

    public void hideAlarmCloseVoice() {
        if (alarmClose != null && isShowAlarmClose) {
            layout_p2p.removeView(alarmClose);
            isShowAlarmClose = false;
        }
    }

    private void showCloseVoiceDialog(final Contact contact,
                                      final AlarmCloseVoice closeVoice) {
        NormalDialog dialog = new NormalDialog(
                context,
                context.getResources().getString(
                        R.string.mute_the_alarm),
                context.getResources().getString(
                        R.string.confirm_close),
                context.getResources().getString(R.string.confirm),
                context.getResources().getString(R.string.cancel));
        dialog.setOnButtonOkListener(new NormalDialog.OnButtonOkListener() {
            @Override
            public void onClick() {
                // The view is hidden before the command is sent, whatever the command's result.
                if (closeVoice != null) {
                    closeVoice.setVisibility(View.GONE);
                }
                FisheyeSetHandler.getInstance().sKeepClientCmd(getIpDeviceId(),
                        contact.getPassword());
            }
        });
        dialog.showNormalDialog();
    }

    private void NewMessageDialog(String content, String bundealid,
                                  boolean CanBut, AlarmMessage AlarmMsg) {
        // The showing dialog is dismissed before the field is overwritten, so its window is not
        // left on screen without a reference.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new NormalDialog(context);
        dialog.setContentStr(content);
        dialog.setbtnStr1(R.string.check);
        dialog.setbtnStr2(R.string.cancel);
        dialog.setbtnStr3(R.string.clear_bundealarmid);
        dialog.showAlarmDialog(CanBut, bundealid);
        dialog.setOnAlarmClickListner(AlarmClickListner);
    }

    private void unbound(final String bundealid) {
        dialog = new NormalDialog(
                context,
                context.getResources().getString(
                        R.string.clear_bundealarmid),
                context.getResources().getString(
                        R.string.clear_bundealarmid_tips),
                context.getResources().getString(R.string.confirm),
                context.getResources().getString(R.string.cancel));
        dialog.setOnButtonOkListener(new NormalDialog.OnButtonOkListener() {
            @Override
            public void onClick() {
                Contact cact = FList.getInstance().getContactById(bundealid);
                // Falls back to IP 0 when the id is not in the contact list.
                P2PClient.getInstance().unbindAlarm(bundealid,
                        cact == null ? 0 : cact.getDeviceIp());
                // The confirm dialog is dismissed first so the loading dialog is not shown
                // underneath it.
                dialog.dismiss();
                showLoadingDialog();
            }
        });
        dialog.showDialog();
    }

    /**
     * A known contact replaces the current one and is called directly; an unknown id needs a
     * password first.
     */
    private void seeMonitor(String contactId) {// 看其他设备
        Contact cact = FList.getInstance().isContact(contactId);
        if (cact != null) {// 已添加的设备
            contact = cact;
            callAnotherDevice();
        } else {// 没添加的设备
            createPassDialog(contactId);
        }
    }

    private void callAnotherDevice() {
        // 停止之前语音、录像
        if (isRecording) {
            stopMonitorReocding();
        }
        if (isSpeak) {
            noSpeak();
        }
        layout_p2p.hideScreenshotImageView();
        if (screenShotDialog != null) {
            screenShotDialog.dismiss();
        }
        callAnotherDismissDialog();
        P2PClient.getInstance().disconnect();
        // Per-device flags are reset so capabilities of the previous device do not carry over to
        // the new one.
        pView.gestureEnabled = false;
        isMonitoring = false;
        connectSenconde = false;
        isSupportPrepoint = false;
        isSupportFoucusZoom = false;
        isFirstShowRtspUpdate = false;
        // Must be set before initUIbyDeviceType, which reads it to choose the speak button
        // handling.
        if (alarmMessage != null && alarmMessage.getAlarmType() == 13) {// 呼叫
            isSurpportOpenDoor = true;
        } else {
            isSurpportOpenDoor = false;
        }
        isCallAnother = true;
        isRequestRecord = true;
        lampItem = null;

        // Panorama and non-HXST devices leave for other screens; only HXST devices are rebuilt in
        // place.
        if (contact.isPanorama()) {
            toMoniterPanoma(contact);
        } else if (!Utils.isHXSTDevice(contact)) {
            toMoniterActivity(contact);
        } else {
            pView.setPanorama(contact.getSubType());
            title.setText(contact.contactId);
            loadErrorView.setLoading();
            loadErrorView.setVisibility(View.VISIBLE);
            // The menu list is emptied here because initUIbyDeviceType only appends to it.
            list.clear();
            control_list.clearDatas();
            initVideoFormat();
            hideAlarmCloseVoice();
            initUIbyDeviceType();
            // In landscape (value 2) the controls start hidden, and isShowControl matches so
            // changeControl shows them next.
            if ((int) screenOrientation == 2) {// 横屏
                rl_control.setVisibility(View.GONE);
                video_format.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                isShowControl = false;
            }
            hideTimeTextView();

            DismissDisplay();
            callDevice();
            getDeviceState();
            showOrHideSetByAddType();
            showSpearkUI();
        }
    }

    private void showSpearkUI() {
        // Add type 2 with permission management on and no permission 4 disables talk and clears
        // isSpeak.
        if (contact != null && contact.getAddType() == 2
                && contact.isStartPermissionManage()
                && !contact.hasPermission(4)) {
            isSpeak = false;
            iv_p_speak.setEnabled(false);
            iv_p_speak.setAlpha(0.5f);
            iv_l_speak.setVisibility(View.GONE);
            if (speakVoiceState != null) {
                speakVoiceState.setVisibility(View.GONE);
            }
        } else {
            iv_p_speak.setEnabled(true);
            iv_p_speak.setAlpha(1.0f);
            iv_l_speak.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends device-specific menu items to list and then hands the list to control_list. The
     * caller must clear list first.
     */
    private void initUIbyDeviceType() {
        if (contact.isSmartHomeContatct()) {
            // The sensor item is not offered for add type 2.
            if (contact.getAddType() != 2) {
                MenuItemView di_smart = new MenuItemView(context);
                di_smart.buildDefualtType(R.drawable.monitor_control_sensor,
                        R.drawable.monitor_control_sensor_p);
                di_smart.setFunType(1);
                di_smart.setShowPosition(1);
                di_smart.setOnClickMenuItemViewListener(itemViewListener);
                list.add(di_smart);
            }
            iv_defence_state.setVisibility(View.GONE);
        }
        // Contact type 5 or an open-door call switches the speak buttons from touch handling to
        // click handling and adds a key menu item.
        if (contact.contactType != 5 && !isSurpportOpenDoor) {
            iv_p_speak.setOnTouchListener(this);
            iv_l_speak.setOnTouchListener(this);
        } else {
            iv_p_speak.setOnTouchListener(null);
            iv_l_speak.setOnTouchListener(null);
            iv_p_speak.setOnClickListener(this);
            iv_l_speak.setOnClickListener(this);
            MenuItemView di_smart = new MenuItemView(context);
            di_smart.buildDefualtType(R.drawable.monitor_control_key,
                    R.drawable.monitor_control_key_p);
            di_smart.setFunType(2);
            di_smart.setShowPosition(2);
            di_smart.setOnClickMenuItemViewListener(itemViewListener);
            list.add(di_smart);
        }
        if (contact.isPanorama()) {
            video_format.setVisibility(View.GONE);
        } else {
            video_format.setVisibility(View.VISIBLE);
            if (PanFunction != null) {
                PanFunction.setVisibility(View.GONE);
            }
        }
        if (contact.is180Panorama()) {
            iv_auto_cruise.setVisibility(View.VISIBLE);
        } else {
            iv_auto_cruise.setVisibility(View.GONE);
        }
        if (!contact.is360Panorama()) {
            if (PanDisplayControl != null) {
                PanDisplayControl.dissMiss();
            }
        }
        control_list.setDatas(list);
    }

    MenuItemView.OnClickMenuItemViewListener itemViewListener = new MenuItemView.OnClickMenuItemViewListener() {
        @Override
        public void onClick(MenuItemView view) {
            controlType(view);
        }
    };

    private void createPassDialog(final String contactId) {
        passworddialog = new MyInputPassDialog(context,
                Utils.getStringByResouceID(R.string.check), contactId, getResources()
                .getString(R.string.input_device_pwd), listener);
        passworddialog.show();
    }

    private void closecreatePassDialog(final String contactId,
                                       AlarmCloseVoice closeAlarmCloseVoice) {
        alarmCloseVoice = closeAlarmCloseVoice;
        closepassworddialog = new MyInputPassDialog(context,
                Utils.getStringByResouceID(R.string.mute_the_alarm), contactId, getResources()
                .getString(R.string.input_device_pwd), closelistener);
        closepassworddialog.show();
    }

    /**
     * Rejects blank input after trimming, and anything over 30 characters counted before trimming.
     * pwd must not be null.
     */
    private boolean isValidPwd(String pwd) {
        if (TextUtils.isEmpty(pwd.trim())) {
            T.showShort(context, R.string.input_device_pwd);
            return false;
        } else if (pwd.length() > 30) {
            T.showShort(context, R.string.device_password_invalid);
            return false;
        }
        return true;
    }

    private void changeControl() {
        // In portrait (value 1) the controls are never toggled.
        if ((int) screenOrientation == 1) {// 竖屏不处理
            return;
        }
        // Panorama devices hide their own controls through pView; others animate rl_control. The
        // title animates in both cases.
        if (isShowControl) {
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.monitor_top_out);
            animation.setAnimationListener(animationListener);
            Animation animation1 = AnimationUtils.loadAnimation(this,
                    R.anim.monitor_buttom_out);

            if (contact.isPanorama()) {
                pView.hideControl();
                titleView.startAnimation(animation);
            } else {
                rl_control.startAnimation(animation1);
                titleView.startAnimation(animation);
            }
        } else {
            titleView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.monitor_top_in);
            animation.setAnimationListener(animationListener);
            Animation animation1 = AnimationUtils.loadAnimation(this,
                    R.anim.monitor_buttom_in);

            if (contact.isPanorama()) {
                pView.showControl();
                titleView.startAnimation(animation);
            } else {
                titleView.startAnimation(animation);
                rl_control.startAnimation(animation1);
            }
            // The timer is started only when the controls are shown.
            startTimer();
        }
    }
}
