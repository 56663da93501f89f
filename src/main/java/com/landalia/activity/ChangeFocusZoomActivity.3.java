package com.landalia.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.valtatro.R;
import com.gwell.view.gwellviewlibrary.BoundSelectView;
import com.landalia.data.Contact;
import com.landalia.entity.AlarmMessage;
import com.landalia.entity.Sensor;
import com.landalia.fisheye.FisheyeSetHandler;
import com.landalia.global.AppConfig;
import com.landalia.global.FList;
import com.landalia.utils.PermissionUtils;
import com.landalia.utils.T;
import com.landalia.utils.UpdatePwdManger;
import com.landalia.utils.Utils;
import com.landalia.widget.AlarmCloseVoice;
import com.landalia.widget.MoniterTimeTextview;
import com.landalia.widget.MonitorLoadErrorView;
import com.landalia.widget.MonitorTitleView;
import com.landalia.widget.MyInputPassDialog;
import com.landalia.widget.NormalDialog;
import com.landalia.widget.PreSetLocationLayout;
import com.landalia.widget.RelativeP2PView;
import com.landalia.widget.RememberPontPopWindow;
import com.landalia.widget.SwitchPopwindow;
import com.landalia.widget.control.CameraSteeringWheelView;
import com.landalia.widget.control.MonitorPanImConView;
import com.landalia.widget.control.MonitorPanView;
import com.landalia.widget.menulist.MenuItemView;
import com.landalia.widget.prepointPopwindow;
import com.p2p.core.Base3DGestureActivity;
import com.p2p.core.BaseP2PView;
import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PClient;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Live monitor screen of a device, with pan, preset, alarm and password controls.
 */
public class ChangeFocusZoomActivity extends Base3DGestureActivity implements View.OnClickListener, View.OnTouchListener,
        CompoundButton.OnCheckedChangeListener, UpdatePwdManger.OnUpdatePwdDialogListener,
        CameraSteeringWheelView.DirectionCallBack {

    RelativeP2PView layout_p2p;

    boolean isMonitoring = false;
    boolean isSpeak = false;   //是否开启对讲
    MonitorTitleView titleView;

    MonitorLoadErrorView loadErrorView;

    ArrayList<MenuItemView> list = new ArrayList<MenuItemView>();
    RelativeLayout rl_control;

    BoundSelectView video_format;
    private Contact contact;

    CameraSteeringWheelView landScapeWheelView;

    NormalDialog dialog;
    float ratio;
    SwitchPopwindow switchPop;

    MonitorLoadErrorView.refreshClickListener refreshClickListener = new MonitorLoadErrorView.refreshClickListener() {

        @Override
        public void onRefresh() {
            // When the password needs updating, monitoring restarts. Otherwise the device is
            // called again. The loading state is shown in both cases.
            if (needUpdatePwd) {
                startMonitor();
            } else {
                callDevice();
            }
            loadErrorView.setLoading();
            loadErrorView.setVisibility(View.VISIBLE);
        }
    };

    MonitorTitleView.backClickListener backClickListener = new MonitorTitleView.backClickListener() {

        @Override
        public void onback() {
            // Back is ignored while talking, so the orientation does not change mid-call.
            if (!isSpeak) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                steeringWheelViewBg.setVisibility(View.VISIBLE);
                landScapeWheelView.setVisibility(View.GONE);
            }
        }
    };

    int lightState = -1;
    String pathName = "";

    private MoniterTimeTextview TimeTextView;

    RelativeLayout steeringWheelViewBg;

    private int screenOrientation;
    private Context context;
    private RememberPontPopWindow prepointPop;
    private Dialog passworddialog;

    private boolean needUpdatePwd;

    /**
     * A Java Thread can only be started once. A second start() on this same object throws
     * IllegalThreadStateException.
     */
    Thread removeGestureThread = new Thread() {
        @Override
        public void run() {
            try {
                // The gesture picture is a view, so its removal is posted to the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        removeGesturePicture();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    private Handler CopyImageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 1000 means a screenshot is ready. Any other what value is treated as a
            // preset report, with the preset number in arg1.
            if (msg.what == 1000) {
                // Only the first path in the list is shown. This needs contact to be set and the
                // list to be non-empty, or the call throws.
                String path = (String) Utils.getScreenShotImagePath(contact.contactId, 1).get(0);
                layout_p2p.showScreenShotImageView(path, screenOrientation, ratio);
                T.showShort(context, getResources().getString(R.string.capture_success)
                        + AppConfig.Relese.SCREENSHORT);

                if (TimeTextView != null) {
                    // The drawing cache is turned off only after the screenshot is shown.
                    TimeTextView.setDrawingCacheEnabled(false);
                }
            } else {
                Log.e("dxsprepoint", "CopyImageHandler");
                if (prepointPop != null) {
                    prepointPop.addPrepoint(msg.arg1);
                }
            }
            return false;
        }
    });

    /**
     * 权限结果回调
     */
    PermissionUtils.OnPermissionCombinedResult permissionCombinedResult = new PermissionUtils.OnPermissionCombinedResult() {
        @Override
        public void onResult(int action, PermissionUtils.PermissionResultType type) {
            // Action codes are 1 for talk audio, 2 for video recording and 3 for screenshots. In
            // each, a one-time refusal shows a 2000 ms toast and a permanent refusal shows a
            // dialog. Neither appears when the hint text is empty.
            if (1 == action) {
                switch (type) {
                    case ACCEPT:
                        MediaPlayer.openAudioRecord();
                        break;
                    case REFUSE_ONCE:
                        String tipMsg = PermissionUtils.getHintStr(ChangeFocusZoomActivity.this, true, Manifest.permission.RECORD_AUDIO);
                        if (!TextUtils.isEmpty(tipMsg)) {
                            T.show(ChangeFocusZoomActivity.this, tipMsg, 2000);
                        }
                        break;
                    case REFUSE_FOREVER:
                        tipMsg = PermissionUtils.getHintStr(ChangeFocusZoomActivity.this, false, Manifest.permission.RECORD_AUDIO);
                        if (!TextUtils.isEmpty(tipMsg)) {
                            PermissionUtils.showHintDialog(ChangeFocusZoomActivity.this, tipMsg);
                        }
                        break;
                }
            } else if (2 == action) {
                switch (type) {
                    case ACCEPT:
                        videoRecord();
                        break;
                    case REFUSE_ONCE:
                        String tipMsg = PermissionUtils.getHintStr(ChangeFocusZoomActivity.this, true, Manifest.permission.READ_EXTERNAL_STORAGE);
                        if (!TextUtils.isEmpty(tipMsg)) {
                            T.show(ChangeFocusZoomActivity.this, tipMsg, 2000);
                        }
                        break;
                    case REFUSE_FOREVER:
                        tipMsg = PermissionUtils.getHintStr(ChangeFocusZoomActivity.this, false, Manifest.permission.READ_EXTERNAL_STORAGE);
                        if (!TextUtils.isEmpty(tipMsg)) {
                            PermissionUtils.showHintDialog(ChangeFocusZoomActivity.this, tipMsg);
                        }
                        break;
                }
            } else if (3 == action) {
                switch (type) {
                    case ACCEPT:
                        // Only the screenshot grant is guarded against fast double clicks.
                        if (!Utils.isFastDoubleClick()) {
                            captureScreen(-1);
                        }
                        break;
                    case REFUSE_ONCE:
                        String tipMsg = PermissionUtils.getHintStr(ChangeFocusZoomActivity.this, true, Manifest.permission.READ_EXTERNAL_STORAGE);
                        if (!TextUtils.isEmpty(tipMsg)) {
                            T.show(ChangeFocusZoomActivity.this, tipMsg, 2000);
                        }
                        break;
                    case REFUSE_FOREVER:
                        tipMsg = PermissionUtils.getHintStr(ChangeFocusZoomActivity.this, false, Manifest.permission.READ_EXTERNAL_STORAGE);
                        if (!TextUtils.isEmpty(tipMsg)) {
                            PermissionUtils.showHintDialog(ChangeFocusZoomActivity.this, tipMsg);
                        }
                        break;
                }
            }
        }
    };

    private long exitTime = 0;

    private MonitorPanView.onMonitorPanClickListner ItemPanDisplay = new MonitorPanView.onMonitorPanClickListner() {

        @Override
        public void onItemClick(View view, int position, int value) {
            // The select mode and the shape type are both taken from the same position, so they
            // stay matched.
            Utils.setSelectMode(contact, position);
            pView.setShapeType(Utils.getShapeType(contact, position));
        }

        @Override
        public void onItemPress(View view, int position, boolean isPress) {

        }

        @Override
        public void onControlClick(ViewGroup view, View controlView) {

            // Only MonitorPanImConView supports switching its control. Other views ignore the
            // click.
            if (view instanceof MonitorPanImConView) {
                MonitorPanImConView panView = (MonitorPanImConView) view;
                panView.changeControl();
            }
        }
    };
    private MonitorPanView.onMonitorPanClickListner ItemPanClick = new MonitorPanView.onMonitorPanClickListner() {

        @Override
        public void onItemClick(View view, int position, int value) {
            // Position 3 and unknown positions do nothing. For position 4, a value of 0 toggles
            // the gyro and any other value turns on auto mode.
            switch (position) {
                case 0:
                    videoRecord();
                    break;
                case 1: {
                    Context context = ChangeFocusZoomActivity.this.context;
                    setVoiceState();
                    break;
                }
                case 2:
                    captureScreen(-1);
                    break;
                case 4:
                    if (value == 0) {
                        changeGyro();
                    } else {
                        changeAuto(true);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onItemPress(View view, int position, boolean isPress) {
            // Press-and-hold talk: talking starts on press and stops on release.
            if (isPress) {
                speak();
            } else {
                noSpeak();
            }
        }

        @Override
        public void onControlClick(ViewGroup view, View controlView) {

        }
    };

    private List<Sensor> sensors = new ArrayList<Sensor>();

    private int SwitchPopState = 0x00;
    private SwitchPopwindow.OnSwitchListner popwindowListner = new SwitchPopwindow.OnSwitchListner() {

        @Override
        public void onSwitchClick(int state, Sensor sensor) {
            // Sensors that cannot be controlled are ignored, and the switch view is left
            // unchanged.
            if (!sensor.isControlSensor()) {
                return;
            }
            // Lamp states 1 and 3 send 3, and states 2 and 4 send 2. Any other state sends
            // nothing. In every case the local lamp state is reset to 0 and the switch view is
            // updated.
            if (sensor.getLampState() == 1 || sensor.getLampState() == 3) {
                getLampState((byte) 3, sensor);
            } else if (sensor.getLampState() == 2 || sensor.getLampState() == 4) {
                getLampState((byte) 2, sensor);
            }
            sensor.setLampState((byte) 0);
            switchPop.updataswitch(state);
        }
    };

    private ArrayList<Integer> preSetLocations = new ArrayList<>();

    private prepointPopwindow.OnPopwindowListner listner = new prepointPopwindow.OnPopwindowListner() {

        @Override
        public void onDeletePrepoint(List<String> ids, int count) {
            // An empty selection shows a hint instead of deleting. Only the count of ids is passed
            // on, not the ids themselves.
            if (ids.size() <= 0) {
                T.showLong(context, R.string.selecte_least_one);
            } else {
                deletedPrepoint(ids.size(), count);
            }
        }

        @Override
        public void addPrepoint(int prepoint) {
            Utils.setHxstPrePoints(getIpDeviceId(), contact.getPassword(), 0, prepoint);
            showLoadingDialog();
        }
    };

    PreSetLocationLayout.PreSetLocationListener preSetLocationListener = new PreSetLocationLayout.PreSetLocationListener() {
        @Override
        public void addPresetLocation() {
            int[] preSets;
            if (preSetLocations == null || preSetLocations.size() == 0) {
                preSets = new int[0];
            } else {
                // A non-empty list is copied with one extra trailing slot holding 5. For example,
                // stored locations [0, 2] become {0, 2, 5}. An empty or null list becomes a
                // zero-length array, with no 5 added.
                preSets = new int[preSetLocations.size() + 1];
                for (int i = 0; i < preSetLocations.size(); i++) {
                    preSets[i] = preSetLocations.get(i);
                }
                preSets[preSetLocations.size()] = 5;
            }
            // The next index is worked out even when not monitoring, but it is only sent to the
            // device in the monitoring branch below.
            int nextIndex =  Utils.getNextItem(preSets);
            // Presets can only be added while the video is live. Otherwise only a hint is shown.
            if (!isMonitoring) {
                T.showLong(context, R.string.prepoint_cannottosee);
            }else {
                // Adding a preset passes 1 as the third argument. Viewing a preset and the popup's
                // addPrepoint both pass 0.
                Utils.setHxstPrePoints(getIpDeviceId(), contact.getPassword(), 1, nextIndex);
                showLoadingDialog();
            }
        }

        @Override
        public void lookPresetLocation(int position) {
            Utils.setHxstPrePoints(getIpDeviceId(), contact.getPassword(), 0, position);
        }
    };

    AlarmCloseVoice.closeClickListener clistener = new AlarmCloseVoice.closeClickListener() {

        @Override
        public void onclose(String contactid, int isBind) {
            showCloseVoiceDialog(contact, alarmClose);
        }
    };

    AlarmCloseVoice alarmClose;
    AlarmMessage alarmMessage;

    private NormalDialog.OnAlarmClickListner AlarmClickListner = new NormalDialog.OnAlarmClickListner() {

        @Override
        public void onOkClick(String alarmid, boolean isGuarable, Dialog popd) {
            // The dialog is dismissed only if it is showing, and the action runs either way.
            if (popd != null && popd.isShowing()) {
                popd.dismiss();
            }
            seeMonitor(alarmid);
        }

        @Override
        public void onDeleteClick(String alarmid, boolean isGuarable, Dialog popd) {
            if (popd != null && popd.isShowing()) {
                popd.dismiss();
            }
            unbound(alarmid);

        }

        @Override
        public void onCloceVoice(String contactid, AlarmCloseVoice alarmCloseVoice) {
            // A known contact already has a password, so the close dialog opens directly. An
            // unknown one must enter a password first.
            Contact contact = FList.getInstance().isContact(contactid);
            if (contact != null) {
                showCloseVoiceDialog(contact, alarmCloseVoice);
            } else {
                closecreatePassDialog(contactid, alarmCloseVoice);
            }
        }

        @Override
        public void onCancelClick(String alarmid, boolean isGuarable, Dialog popd) {
            if (popd != null && popd.isShowing()) {
                popd.dismiss();
            }

        }
    };

    private MyInputPassDialog.OnCustomDialogListener listener = new MyInputPassDialog.OnCustomDialogListener() {
        @Override
        public void check(String v, final String v2) {
            // An invalid password does nothing, and the dialog stays open.
            if (isValidPwd(v)) {
                P2PClient.getInstance();
                final String Password = P2PClient.convertPassword(v);
                if (passworddialog != null && passworddialog.isShowing()) {
                    passworddialog.dismiss();
                }
                // A fresh Contact built from the alarm replaces the screen's contact before the
                // other device is called. alarmMessage must already be set here.
                final Contact contact = new Contact();
                contact.contactId = v2;
                contact.contactPassword = Password;
                contact.subType = alarmMessage.getSubType();
                contact.contactType = alarmMessage.getMainType();
                ChangeFocusZoomActivity.this.contact = contact;
                callAnotherDevice();
            }
        }

    };

    private Dialog closepassworddialog;
    private MyInputPassDialog.OnCustomDialogListener closelistener = new MyInputPassDialog.OnCustomDialogListener() {
        @Override
        public void check(String v, String v2) {
            if (isValidPwd(v)) {
                // This updates the screen's own alarmCloseVoice field, not the view passed to the
                // dialog.
                if (alarmCloseVoice != null) {
                    alarmCloseVoice.setState(1);
                    alarmCloseVoice.startLoading();
                }
                P2PClient.getInstance();
                String Password = P2PClient.convertPassword(v);
                FisheyeSetHandler.getInstance().sKeepClientCmd(v2, Password);
                // closepassworddialog must be non-null once a valid password arrives, because it
                // is dismissed without a check.
                closepassworddialog.dismiss();
            }
        }
    };
    private AlarmCloseVoice alarmCloseVoice;

    Timer timer = new Timer();
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Each animation end flips isShowControl once. Panorama devices only toggle the title.
            // Other devices also toggle the control bar and the format picker, and the picker is
            // collapsed when hidden.
            if (isShowControl) {
                isShowControl = false;
                if (contact.isPanorama()) {
                    titleView.setVisibility(View.GONE);
                } else {
                    rl_control.setVisibility(View.GONE);
                    titleView.setVisibility(View.GONE);
                    video_format.setVisibility(View.GONE);
                    video_format.collapse();
                }

            } else {
                isShowControl = true;
                if (contact.isPanorama()) {
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    rl_control.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                    video_format.setVisibility(View.VISIBLE);
                }

            }
        }
    };

    boolean isShowControl = true;

    private BaseP2PView.AngleChangeListener SurfaceListner = new BaseP2PView.AngleChangeListener() {

        @Override
        public void onAngleChangeListner(float angle) {

        }
    };

}
