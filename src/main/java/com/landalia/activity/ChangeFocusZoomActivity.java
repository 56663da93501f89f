/*
 * Runs a live view of one camera contact. onCreate reads the contact and session flags from the
 * launching Intent and builds the views. If a connectType 0 contact cannot be monitored, it only
 * shows the password flow; otherwise it registers br, sets up volume and the video surface, and
 * initData dials the device through callDevice and getDeviceState. Device replies arrive as
 * broadcasts in br, which updates shared fields such as isMonitoring, defenceState,
 * currentPosition, sensors, PrePointInfo and the items in control_list, and those fields decide
 * what the click, touch, gesture and steering-wheel handlers send through P2PClient and
 * MediaPlayer. Rotation swaps the portrait and landscape layouts in changeUIByOrientation, and a
 * five-second Timer task hides the landscape controls. reject releases the client once and
 * finishes; onStop calls it unless the password-update dialog is showing, and onDestroy
 * unregisters br, restores the music volume and clears the handlers.
 */
package com.landalia.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gwell.view.gwellviewlibrary.BoundSelectView;
import com.gwell.view.gwellviewlibrary.SelectItem;
import com.landalia.data.Contact;
import com.landalia.entity.AlarmMessage;
import com.landalia.utils.UpdatePwdManger;
import com.landalia.widget.AlarmCloseVoice;
import com.landalia.widget.ConfirmDialog;
import com.landalia.widget.GuideRelayout;
import com.landalia.widget.HeaderView;
import com.landalia.widget.InputPasswordDialog;
import com.landalia.widget.LockPopWindow;
import com.landalia.widget.MobileFlowTipView;
import com.landalia.widget.MoniterTimeTextview;
import com.landalia.widget.MonitorLoadErrorView;
import com.landalia.widget.MonitorTitleView;
import com.landalia.widget.NormalDialog;
import com.landalia.widget.PasswordErrorDialog;
import com.landalia.widget.PreSetLocationLayout;
import com.landalia.widget.PromptDialog2;
import com.landalia.widget.RelativeP2PView;
import com.landalia.widget.RememberPontPopWindow;
import com.landalia.widget.ScreenShotDialog;
import com.landalia.widget.SpeakVoiceState;
import com.landalia.widget.SwitchPopwindow;
import com.landalia.widget.UpdatePwdDialog;
import com.landalia.widget.VideoStatusView;
import com.landalia.widget.control.CameraSteeringWheelView;
import com.landalia.widget.control.MonitorPanImConView;
import com.landalia.widget.control.MonitorPanView;
import com.landalia.widget.control.ThreeDGestureView;
import com.landalia.widget.menulist.MenuItemView;
import com.landalia.widget.menulist.MenuRecycleView;
import com.p2p.core.Base3DGestureActivity;
import com.p2p.core.VideoQualityController;
import java.util.ArrayList;
import java.util.TimerTask;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import com.cydara.entity.AppUpdateResult;
import com.cydara.http.HttpMethods;
import com.cydara.subscribers.SubscriberListener;
import com.landalia.MonitorActivity;
import com.landalia.P2PConnect;
import com.landalia.PanoramaActivity;
import com.landalia.SettingListener;
import com.landalia.data.DataManager;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.entity.LocalDevice;
import com.landalia.entity.LocalRec;
import com.landalia.entity.Sensor;
import com.landalia.fisheye.FisheyeSetHandler;
import com.landalia.global.AppConfig;
import com.landalia.global.FList;
import com.landalia.global.MyApp;
import com.landalia.global.NpcCommon;
import com.landalia.listener.CopyImgaShootTask;
import com.landalia.listener.DrawTextImageTask;
import com.landalia.syncdevice.NetDeviceOptioner;
import com.landalia.utils.AppUpdateUtil;
import com.landalia.utils.IntentUtils;
import com.landalia.utils.LocalRecUtils;
import com.landalia.utils.PermissionUtils;
import com.landalia.utils.T;
import com.landalia.utils.TextViewUtils;
import com.landalia.utils.Utils;
import com.landalia.utils.WifiUtils;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.DevOfflinePromptDialog;
import com.landalia.widget.MyInputPassDialog;
import com.landalia.widget.prepointPopwindow;
import com.p2p.core.BaseP2PView;
import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PClient;
import com.p2p.core.P2PView;
import com.p2p.core.config.AccountApi;
import com.p2p.core.update.UpdateCheckState;
import com.valtatro.R;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

public class ChangeFocusZoomActivity extends Base3DGestureActivity implements View.OnClickListener,
        View.OnTouchListener, CompoundButton.OnCheckedChangeListener, UpdatePwdManger.OnUpdatePwdDialogListener,
        CameraSteeringWheelView.DirectionCallBack {

    /**
     * Alarm banner handed over by closecreatePassDialog for a device that is not in the contact
     * list; closelistener switches it into its loading state once a valid password is entered. It
     * is a separate object from alarmClose, which belongs to the device being watched.
     */
    private AlarmCloseVoice alarmCloseVoice;
    private RememberPontPopWindow prepointPop;
    /**
     * Password dialog for muting another device's alarm, created by closecreatePassDialog and
     * dismissed by closelistener after a valid password.
     */
    private Dialog closepassworddialog;
    /**
     * Wireless-lock popup built by wirelessLock; a RET_SET_GPIO reply resets the row at lockIndex
     * inside it.
     */
    private LockPopWindow lockPop;


    private Context context;
    private Contact contact;
    /**
     * Last alarm taken from a MONITOR_NEWDEVICEALARMING broadcast. The password listener copies
     * its sub type and main type into a temporary contact, and callAnotherDevice reads its alarm
     * type to set isSurpportOpenDoor.
     */
    AlarmMessage alarmMessage;
    private static final int SYSROTATIONOPENSTATUS = 1;
    /**
     * The request codes 1, 2 and 3 match the action numbers that onClick, onTouch and
     * requestAudioPermission pass as literals to PermissionUtils.getPermissionCombined, and that
     * permissionCombinedResult switches on.
     */
    public static final int REQUEST_AUDIO_SPEAK_PERMISSION_ID = 1;
    public static final int REQUEST_RECORD_VIDEO_PERMISSION_ID = 2;
    public static final int REQUEST_SCREEN_SHOT_PERMISSION_ID = 3;
    AudioManager audioManager;
    /**
     * Width-to-height ratio of the stream, set by getRatio on P2P_ACCEPT. It is passed to the
     * screenshot preview and to the 3D gesture view so that touch points map onto the picture.
     */
    float ratio;
    /**
     * Stored clarity setting read in initVideoFormat; getPositionByVideoMode turns it into a list
     * position, and callDevice sends it unchanged to P2PClient.call.
     */
    int videoMode;
    /**
     * Becomes 1 only when a RET_GET_WHITELIGHT_SUPPORT reply carries result 3; the white-light
     * menu item is created hidden unless this is already 1.
     */
    int lightSupport;
    ImageView iv_l_video;
    ImageView iv_p_video;
    ImageView iv_l_screenshot;
    ImageView iv_p_screenshot;
    ImageView iv_l_voice;
    ImageView iv_p_voice;
    ImageView iv_l_speak;
    ImageView iv_p_speak;
    ImageView iv_full_screen;
    ImageView iv_hangup;
    BoundSelectView video_format;
    ImageView iv_defence_state;
    RelativeLayout steeringWheelViewBg;
    CameraSteeringWheelView landScapeWheelView;
    CameraSteeringWheelView portraitWheelView;
    ImageView guideImageIV;
    TextView guideTipTV;
    ThreeDGestureView threeDGestureView;

    MonitorTitleView titleView;


    /**
     * Orientation last requested by the orientation listener; it is compared with each new reading
     * so that setRequestedOrientation runs only when the mapped value changes.
     */
    int mOrientation;
    OrientationEventListener mOrientationEventListener;
    AlarmCloseVoice alarmClose;
    /**
     * Makes reject release the P2P client only once per session; startMonitor clears it again. It
     * also stops a code 9 rejection from opening the single-hangup dialog after the user has
     * already left.
     */
    boolean isReject = false;
    /**
     * True while the music stream is held at zero by closeVoice or by pressing volume-down to
     * zero; setVoiceState toggles on it.
     */
    boolean isCloseVoice = false;
    /**
     * From the launching Intent and recomputed in callAnotherDevice. When true, P2P_READY starts
     * talking at once, and initUIbyDeviceType turns the talk buttons into click toggles and adds
     * an unlock menu item.
     */
    boolean isSurpportOpenDoor = false;
    TextView tx_offline_time;
    TextView tx_help;
    TextView tx_open_offline_notify;
    LinearLayout p_control;
    LinearLayout ll_offline;
    LinearLayout l_control;
    /**
     * 1 makes callDevice dial through the RTSP branch and lets a code 9 rejection open the
     * single-hangup dialog; 0 with an offline contact shows the offline view instead of dialing.
     */
    int connectType;
    /**
     * Records whether showError has already used its single automatic redial. RET_P2PDISPLAY sets
     * it, so errors after the picture has appeared go straight to the error view.
     */
    boolean connectSenconde = false;
    /**
     * Local recording flag; it is set only after P2PClient.startRecord succeeds and is cleared at
     * the top of stopMonitorReocding.
     */
    boolean isRecording = false;
    /**
     * Set when the first frame is displayed and cleared when switching to another device; it gates
     * recording, full screen, presets, hold-to-talk and the 3D gestures.
     */
    boolean isMonitoring = false;
    /**
     * While true, the orientation listener ignores rotations and the full-screen and title-back
     * handlers keep the current orientation.
     */
    boolean isSpeak = false;

    /**
     * Panorama control bar, created lazily by changePanFunctionControl only for panorama contacts,
     * so every icon update first checks it for null.
     */
    private MonitorPanView PanFunction;
    /**
     * Panorama shape selector; initDisplay removes any earlier one by its tag and adds a fresh one
     * each time the picture is displayed.
     */
    private MonitorPanImConView PanDisplayControl;
    private VideoStatusView vRecordStatus;
    private MobileFlowTipView llMobileFlowTip;
    /**
     * Whether the landscape overlay is showing; it flips only in animationListener's end callback,
     * so it still holds the old value while an animation is running.
     */
    boolean isShowControl = true;
    boolean isShowScreenShot = false;
    /**
     * From the launching Intent and set again by callAnotherDevice. Recording starts automatically
     * on display only if this and the alarm_monitor_auto_record system setting are both true, and
     * delayStartRecord then clears it.
     */
    boolean isRequestRecord = false;
    CheckBox cbSwitchGesture;
    RelativeLayout rl_control;
    SpeakVoiceState speakVoiceState;
    ScreenShotDialog screenShotDialog;
    /**
     * Timestamp overlay, present only for panorama contacts. onVideoPTS updates it, and
     * hideTimeTextView removes it and sets this back to null.
     */
    private MoniterTimeTextview TimeTextView;
    /**
     * Bitmap of the timestamp overlay captured in onPreCapture; onCaptureScreenResult passes it to
     * DrawTextImageTask for panorama screenshots.
     */
    private Bitmap TextViewCatch;
    ImageView back_btn;
    private ViewGroup parent;

    HeaderView header_view;
    /**
     * Highest music-stream volume; the volume-up key handler clamps currentVolume to it.
     */
    int maxVolume;
    /**
     * Music volume tracked by the volume keys. closeVoice sets the stream to zero without changing
     * this value, so openVoice and onDestroy can put the earlier level back.
     */
    int currentVolume;
    RelativeP2PView layout_p2p;
    private final static String VIEWTAG = "guide";
    private final static String VIEW_GESTURE_GUIDE_TAG = "gesture_guide";
    /**
     * Starts as ActivityInfo.SCREEN_ORIENTATION_PORTRAIT and is then overwritten with
     * Configuration orientation values; both portrait constants are 1 and Configuration landscape
     * is 2, which is why the code compares it with 1 and 2.
     */
    private int screenOrientation;
    ImageView iv_auto_cruise;
    MonitorLoadErrorView loadErrorView;
    /**
     * Focus and zoom step, from 0 to 10, taken from device replies; the zoom buttons ask for one
     * step above or below it.
     */
    int currentPosition = 0;
    /**
     * Stops showAlarmCloseVoice from adding a second banner while one is attached to layout_p2p.
     */
    boolean isShowAlarmClose = false;
    /**
     * Set while switching to another device and cleared once the new picture displays; during that
     * time a P2P_REJECT with code 9 is dropped.
     */
    boolean isCallAnother = false;
    ConfirmDialog confirmDialog;
    ConfirmDialog deleteDialog;
    ConfirmDialog resetDialog;
    ConfirmDialog unUseDialog;
    NormalDialog dialog;
    NormalDialog loadDialog;
    GuideRelayout guide;
    /**
     * Byte taken from a RET_GET_PRESETMOTOROS reply; Utils.getByteBinnery turns it into the array
     * that setLocation reads. It stays -1 until that reply arrives and is passed to each
     * RememberPontPopWindow.
     */
    public byte PrePointInfo = -1;
    UpdatePwdManger updatePwdManger;
    UpdatePwdDialog rtspDialog;
    private boolean isSupportPrepoint = false;
    /**
     * From the launching Intent. When true, regFilter also registers the password broadcast,
     * checkNeedUpdatePwd routes through updatePwdManger, and showUpdateRtspDialog does nothing.
     */
    private boolean needUpdatePwd;
    RelativeLayout layout_title;
    /**
     * Menu strip fed by list through initUIbyDeviceType; the receiver also appends preset, lamp
     * and white-light items to it directly as replies arrive.
     */
    MenuRecycleView control_list;
    ArrayList<MenuItemView> list = new ArrayList<>();
    /**
     * 锁-预置位布局
     */
    private PreSetLocationLayout preSetLocationLayout;
    boolean isSupportFoucusZoom = false;
    /**
     * Number of repeated image downloads after failures in the RET_GET_ALLARMIMAGE branch; it
     * returns to 0 once two repeats have been spent.
     */
    private int sendCount;
    /**
     * Non-zero while a preset image download is pending. A RET_GET_ALLARMIMAGE broadcast is
     * ignored when this is 0, and a successful download resets it to 0.
     */
    private int isSend;

    /**
     * Lock type from RET_GET_LOCK_STATE: 0 leads to wiredLock and 1 to wirelessLock, while -1 (no
     * reply yet) also falls back to wiredLock.
     */
    int lockState = -1;

    /**
     * Lock row the user last tapped in the wireless-lock popup; the confirm dialog reads it when
     * choosing the channel, and RET_SET_GPIO resets that row.
     */
    private int lockIndex = -1;
    private boolean isToPanorma = false;
    // set when this screen hands over to another live view, which sets its own monitor id
    private boolean isToOtherMonitor = false;
    /**
     * Counts taps on the first-use gesture guide; taps 1 and 2 move to the next tip and any later
     * tap removes the guide.
     */
    private int guideClickCount = 0;
    /**
     * Set by callDevice from connectType; getIpDeviceId uses it to choose the ip contact id or the
     * real id, which in turn decides which replies br accepts.
     */
    private boolean isRtspType = false;


    /**
     * Lamp menu item, created on the first GET_LAMP_STATUS reply for this device and set back to
     * null by callAnotherDevice so that the next device gets a fresh one.
     */
    private MenuItemView lampItem;
    ImageView iv_set;
    TextView title;
    /**
     * Device-side image path read from the RET_GET_IS_PRESETMOTOROS data; it is kept so a failed
     * download can be requested again with the same path.
     */
    private String imgPath;

    /**
     * -1 until a reply arrives, 1 when armed and 0 when disarmed. setDefence sends the opposite
     * value, and a successful RET_SET_REMOTE_DEFENCE flips the value here to match.
     */
    private int defenceState = -1;
    /**
     * Cleared when an ACK_GET_REMOTE_DEFENCE reply carries 9996; setDefence then refuses and
     * passes the insufficient-permission string to T.
     */
    boolean isDefencePermission = true;

    /**
     * True while gyro tracking runs through changeGyro; the orientation listener ignores rotations
     * meanwhile.
     */
    private boolean bSensorTracker = false;
    private PromptDialog2 closeRtspDialog;
    /**
     * White-light menu item. Its tag holds the on/off state as an Integer 0 or 1, which
     * showWhiteLight, controlType and the RET_SET_WHITELIGHT branch read and flip.
     */
    MenuItemView whitelight;
    /**
     * Main-thread Handler created in onCreate. It runs the 30-second white-light poll and the
     * delayed removal of the gesture picture, and onDestroy clears everything posted to it.
     */
    Handler whitelightHandler;
    /**
     * These constants hold the same dp heights, 107 and 112, that showSwitchPop and wirelessLock
     * pass as literals.
     */
    private static final int SwitchH = 107;
    private static final int LOCKHEIGHT = 112;
    SwitchPopwindow switchPop;
    private Dialog passworddialog;
    private InputPasswordDialog inputPwdDialog;

    PasswordErrorDialog passwordErrorDialog;



    /**
     * Pending auto-hide task; startTimer cancels it before scheduling a new one, so only the
     * latest one can fire.
     */
    MyTimerTask timerTask;
    /**
     * Same 800 ms value that onZoomPicture and changeCameraFocus pass as a literal when they
     * schedule removeGestureThread.
     */
    private final static int GESTURE_PICTURE_AUTO_REMOVE_INTERVAL = 800;//隐藏手势方向内部箭头的时间

    /**
     * Runs on the Timer's own thread after startTimer's five-second delay, and moves onto the UI
     * thread before touching any view.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            ((ChangeFocusZoomActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the task fires, because the user may have rotated to
                    // portrait or hidden the controls during the five seconds.
                    if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE && isShowControl) {
                        changeControl();
                    }
                }
            });
        }
    }

    /**
     * Set only by regFilter; onDestroy unregisters br only when it is true, because the
     * password-dialog path in onCreate never registers br.
     */
    private boolean isRegFilter = false;

    /**
     * Lets showUpdateRtspDialog open only once; callAnotherDevice also clears it, so a device
     * switched to inside this screen gets no RTSP prompt.
     */
    boolean isFirstShowRtspUpdate = true;

    /**
     * Clarity choices built by initVideoFormat; each SelectItem value (7, 5 or 6) goes to
     * VideoQualityController.setVideoQuality when selected.
     */
    ArrayList<SelectItem> video_modes = new ArrayList<SelectItem>();
    BoundSelectView.OnItemClickListener videoFormatClickListener = new BoundSelectView.OnItemClickListener() {
        @Override
        public void onItemClick(SelectItem item, View view, boolean userClick) {
            // Only callbacks with userClick false change quality; any local recording is stopped
            // first, then the controller is prepared and given the item's value.
            if (!userClick) {
                if (isRecording) {
                    stopMonitorReocding();
                }
                VideoQualityController.prepare();
                VideoQualityController.setVideoQuality(item.value);
                switch (item.value) {
                    case 5: {
                        Context context = ChangeFocusZoomActivity.this.context;
                        break;
                    }
                    case 6: {
                        Context context = ChangeFocusZoomActivity.this.context;
                        break;
                    }
                    case 7: {
                        Context context = ChangeFocusZoomActivity.this.context;
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    /**
     * 白光灯状态
     */
    int lightState = -1;

    /**
     * 0 until the first sensor work-mode reply and 1 afterwards; it is handed to each
     * SwitchPopwindow through getSensored.
     */
    private int SwitchPopState = 0;



    /**
     * Shared by every menu item created in this file; controlType dispatches on the item's fun
     * type.
     */
    MenuItemView.OnClickMenuItemViewListener itemViewListener = new MenuItemView.OnClickMenuItemViewListener() {
        @Override
        public void onClick(MenuItemView itemView) {
            controlType(itemView);
        }
    };


    /**
     * Registered by regFilter for the actions it lists; a receiver registered without a Handler
     * runs onReceive on the main thread, so each branch can touch views directly.
     */
    BroadcastReceiver br = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("get_location_action", "------------action----------------" + intent.getAction());
            // The stream has been accepted. The fish-eye shape is reset after a delay, the display
            // type pair goes to P2PView (a fixed pair for panorama contacts, the device's own
            // values otherwise), the ratio is derived, flip settings are applied and audio is
            // opened.
            if (intent.getAction().equals("com.valtatro.P2P_ACCEPT")) {
                frushFishEyeShape();
                int[] displayType = intent.getIntArrayExtra("type");
                if (contact.isPanorama()) {
                    P2PView.q = 1;
                    P2PView.r = 2;
                    setPanorama(contact.getSubType());
                } else {
                    P2PView.q = displayType[0];
                    P2PView.r = displayType[1];
                    setPanorama(0);
                }
                getRatio(displayType);
                pView.b();//初始化显示界面
                // Both flip settings are read from SharedPreferences on each accept, so changes
                // made in the settings screen apply to the next session.
                boolean isSupportRotation = SharedPreferencesManager.getInstance().getBooleanData(context, "gesture_horizontal_flip");
                boolean isSupportFlip = SharedPreferencesManager.getInstance().getBooleanData(context, "gesture_vertical_flip");
                gestureFlip(isSupportRotation, isSupportFlip);

                openAudio();

            } else if (intent.getAction().equals("com.valtatro.P2P_READY")) {
                // When the stream is ready, bitrate statistics start; for door calls talking
                // starts immediately.
                pView.f();
                // 开启流量统计
                StartGetBitRate();

                if (isSurpportOpenDoor) {
                    speak();
                }

            } else if (intent.getAction().equals("com.valtatro.RET_P2PDISPLAY")) {
                // First frame displayed. The orientation listener is enabled only now, so rotating
                // the phone before the picture appears does nothing; the session is then marked as
                // monitoring and the panorama views and timestamp are rebuilt.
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
                // Auto-record needs both the Intent or switch request and the system setting, and
                // it waits 500 ms in delayStartRecord.
                if (isRequestRecord && isAutoRecord) {
                    delayStartRecord();
                }
                showGuideLayout(0);
                // Shows the settings icon now that video is live, unless the contact is a shared
                // device (add type 2).
                setSettingIsHide(false);
            } else if (intent.getAction().equals("com.valtatro.P2P_REJECT")) {
                // A missing code defaults to 9. A code 9 during a device switch is ignored;
                // anything else goes to showError, and code 9 on an RTSP session that has not been
                // rejected also asks the user to hang up.
                String error = intent.getStringExtra("error");
                int errorCode = intent.getIntExtra("code", 9);

                if (!(errorCode == 9 && isCallAnother)) {
                    showError(error, errorCode);
                    if (errorCode == 9 && connectType == 1 && !isReject) {
                        showSingleHangupDialog();
                    }
                }

            } else if (intent.getAction().equals("com.valtatro.P2P_MONITOR_NUMBER_CHANGE")) {
                // Only the viewer count is used here; the second argument to setWatchNumber is
                // false for shared devices (add type 2) and true otherwise.
                int mNumber = intent.getIntExtra("number", -1);
                int isRecording = intent.getIntExtra("isRecording", -1);
                int isHaveTF = intent.getIntExtra("isHaveTF", -1);
                int videoType = intent.getIntExtra("videoType", -1);
                int isVideoSuccess = intent.getIntExtra("isVideoSuccess", -1);
                if (titleView != null) {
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
                // Result 80 means the format succeeded: the record status view is shown with state
                // 1 and sd_format_success goes to T. 81, 82 and 103 each go to T with their own
                // string, and any other value does nothing.
                int state = intent.getIntExtra("result", -1);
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
                // The reply is accepted only when its id matches getIpDeviceId, so a reply about
                // another device leaves the icon unchanged.
                if (!TextUtils.isEmpty(contactId) && contactId.equals(getIpDeviceId())) {
                    defenceState = intent.getIntExtra("state", -1);
                    changeDefenceState();
                }

            } else if (intent.getAction().equals("com.valtatro.RET_SET_REMOTE_DEFENCE")) {
                int state = intent.getIntExtra("state", -1);
                // State 0 means the set command succeeded. setDefence always sends the opposite of
                // defenceState, so the local value is flipped, copied to the cached contact in
                // FList, and the contact list is told to refresh.
                if (state == 0) {
                    if (defenceState == 1) {
                        defenceState = 0;
                    } else {
                        defenceState = 1;
                    }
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
                    // 9996 marks the user as lacking defence permission; any other result for this
                    // device restores permission.
                    isDefencePermission = !(result == 9996);
                }

            } else if (intent.getAction().equals("com.valtatro.RET_GET_SENSOR_WORKMODE")) {
                int iSrcID = intent.getIntExtra("iSrcID", 0);
                byte boption = intent.getByteExtra("boption", (byte) 0xff);
                byte[] data = intent.getByteArrayExtra("data");
                // Only option 1 is parsed, and it needs at least the 14-byte header. Byte 4 is the
                // sensor count, bytes 5 and 10 start two ints and byte 9 is a count; these are
                // handed to paserSensorData, and then every control sensor's lamp state is
                // requested with 1.
                if (boption == 1) {

                    if (data.length < 14)
                        return;

                    byte workModel = data[4];

                    int startTime = Utils.bytesToInt(data, 5);

                    int endTime = Utils.bytesToInt(data, 10);

                    paserSensorData(data, workModel, startTime, (data[9]), endTime);
                    getLampState((byte) 1);
                }
                // Reached for any option, but not when the length check above returns early; the
                // switch popup then switches into its loaded state.
                SwitchPopState = 1;
                if (switchPop != null) {
                    switchPop.getSensored(SwitchPopState);
                }

            } else if (intent.getAction().equals("com.valtatro.RET_GET_LAMPSTATE")) {
                int iSrcID = intent.getIntExtra("iSrcID", 0);
                byte boption = intent.getByteExtra("boption", (byte) 0xff);
                byte[] data = intent.getByteArrayExtra("data");
                // Option 1 carries a lamp state in byte 3 for the sensor whose 4-byte id starts at
                // byte 4; that sensor is updated and its row in the popup refreshed. Option 10
                // asks for the state of that sensor again.
                if (boption == 1) {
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
                // 9998 asks the device again for its preset info (option 3, point 0) and passes
                // net_error to T.
                if (result == 9998) {
                    Utils.setHxstPrePoints(getIpDeviceId(), contact.getPassword(), 3, 0);
                    T.showShort(context, R.string.net_error);
                }

            } else if (intent.getAction().equals("com.valtatro.GET_PREPOINT_SURPPORTE")) {
                String deviceId = intent.getStringExtra("deviceId");
                int result = intent.getIntExtra("result", 0);
                Log.e("monitorPrepoint", "GET_PREPOINT_SURPPORTE");
                // A non-zero result for this device triggers the same preset info request as
                // above.
                if (deviceId.equals(getIpDeviceId()) && result != 0) {
                    Utils.setHxstPrePoints(getIpDeviceId(), contact.getPassword(), 3, 0);
                }
            } else if (intent.getAction().equals("com.valtatro.RET_GET_PRESETMOTOROS")) {
                byte[] info = intent.getByteArrayExtra("result");
                // Byte 1 of 0 marks success. Byte 3 is the preset byte whose bits fill
                // preSetLocations, and a preset menu button is appended to the strip on each
                // successful reply.
                if (info[1] == 0) {
                    PrePointInfo = info[3];
                    isSupportPrepoint = true;
                    PrePointInfo = info[3];

                    setLocation(Utils.getByteBinnery(PrePointInfo, true));
                    MenuItemView preBtn = new MenuItemView(context);
                    preBtn.buildDefualtType(R.drawable.monitor_control_memory_point, R.drawable.monitor_control_memory_point_p);
                    preBtn.setFunType(0);
                    preBtn.setOnClickMenuItemViewListener(itemViewListener);
                    control_list.addItem(preBtn);
                }
            } else if (intent.getAction().equals("com.valtatro.RET_SET_PRESETMOTOROS")) {
                hindLoadingDialog();
                byte[] info = intent.getByteArrayExtra("result");
                // A successful save of preset info[3] takes a screenshot for it;
                // onCaptureScreenResult then stores the image under that preset.
                if (info[1] == 0) {
                    captureScreen(info[3]);
                }
            } else if (intent.getAction().equals("com.valtatro.RET_DELETE_PRESETMOTOROS")) {
                byte[] info = intent.getByteArrayExtra("result");
                hindLoadingDialog();
                if (prepointPop != null) {
                    // The loading dialog is closed before the popup drops the preset whose index
                    // is in byte 3.
                    prepointPop.DeletePrepoint(info[3]);
                }
            } else if (intent.getAction().equals("com.valtatro.RET_GET_IS_PRESETMOTOROS")) {
                Log.e("monitorPrepoint", "RET_GET_IS_PRESETMOTOROS");
                int result = intent.getIntExtra("isNew", 0);
                // isNew 0: the loop calls captureScreen once when info[3] is 0 to 4 and never
                // otherwise. Otherwise, when byte 2 of data is 1, 64 bytes from offset 4 are the
                // device image path, which is downloaded into the local preset path, with the
                // folder created first if needed.
                if (result == 0) {
                    byte[] info = intent.getByteArrayExtra("result");
                    for (int i = 0; i < 5; i++) {
                        if (info[3] == i) {
                            captureScreen(info[3]);
                        }
                    }
                } else {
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
                        P2PClient.getInstance();
                        P2PClient.getAlarmImage(getIpDeviceId(), contact.getPassword(), imgPath, Utils.getPrepointPath(contact.contactId, info[3]));
                        isSend = 1;
                    }
                }
            } else if (intent.getAction().equals("com.valtatro.RET_GET_ALLARMIMAGE")) {
                Log.e("monitorPrepoint", "开始更新图片RET_GET_ALLARMIMAGE");
                // Failures repeat the download twice at most: sendCount goes 0 to 1, then 1 to 2,
                // and a third failure only resets it to 0. A success adds the preset whose index
                // Utils parses from the file name and clears isSend.
                if (isSend != 0) {
                    String filename = intent.getStringExtra("filename");
                    int errorCode = intent.getIntExtra("errorCode", -1);
                    Log.e("monitorPrepoint", "RET_GET_ALLARMIMAGE");
                    if (errorCode != 0) {
                        if (sendCount != 2) {
                            P2PClient.getInstance();
                            P2PClient.getAlarmImage(getIpDeviceId(), contact.getPassword(), imgPath, filename);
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
                    // -1 means no answer and is ignored. Result 1 shows the lamp item as off and
                    // anything else as on; the item is created once but added to the strip on
                    // every matching reply.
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
                    // 0 means the lamp command succeeded; the lamp item and the message to T both
                    // follow the result.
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
                // An alarm from the device on screen shows the mute banner (types 13 and 54 in
                // call state); an alarm from another device opens a dialog offering to watch it,
                // unbind it or mute it.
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
                    // Result 0 means the device supports focus zoom; a position outside 0 to 10 is
                    // not stored, matching the range setFocusZoom clamps to.
                    if (result == 0) {
                        isSupportFoucusZoom = true;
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
                    // The device's confirmed position replaces the one setFocusZoom stored
                    // optimistically.
                    if (result == 0) {
                        currentPosition = current;
                    }
                }
            } else if (intent.getAction().equals("com.valtatro.DELETE_BINDALARM_ID")) {
                int result = intent.getIntExtra("deleteResult", 1);
                int type = intent.getIntExtra("resultType", -1);
                // Closes the loading dialog opened by unbound. Result 0 with type 1 passes success
                // to T, and -1 passes device_not_support.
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
                // Matches either the plain id or the ip mark. 9999 shows the password or
                // permission error by add type, 9998 repeats the check, 9997 and 9996 act only
                // while the loading dialog from the settings icon is up.
                if (deviceId.equals(contact.contactId) || deviceId.equals(contact.getIpMark())) {
                    if (result == 9999) {
                        if (contact.getAddType() == 0) {
                            loadErrorView.setError(getResources().getString(R.string.password_error));
                        } else {
                            loadErrorView.setError(getResources().getString(R.string.insufficient_permissions));
                        }
                        showPasswordErrorDialog();
                    } else if (result == 9998) {
                        P2PClient.getInstance().checkPassword(contact.getRealContactID(), contact.getPassword(), contact.getDeviceIp());
                    } else if (result == 9997) {
                        if (loadDialog != null && loadDialog.isShowing()) {
                            loadDialog.dismiss();
                            if (contact != null && contact.contactId != null) {
                                // A local copy of the field; for AP-mode devices it is replaced by
                                // a substitute contact built from the AP address before being
                                // passed on.
                                Contact contact = ChangeFocusZoomActivity.this.contact;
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
                                    // Without a local device or its encrypt type, the substitute
                                    // contact gets config function 512.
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
                                controlIntent.putExtra("type", ChangeFocusZoomActivity.this.contact.contactType);
                                controlIntent.putExtra("connectType", connectType);
                                controlIntent.putExtra("isMonitor", true);
                                ChangeFocusZoomActivity.this.startActivity(controlIntent);
                                // The control screen has already been started, so this screen
                                // releases its stream and finishes.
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
                // The lock command succeeded; the tapped row in the wireless-lock popup goes back
                // to its normal state.
                if (lockIndex != -1 && lockPop != null) {
                    lockPop.resetLockState(lockIndex);
                }
            } else if (intent.getAction().equals("com.valtatro.RET_SET_WHITELIGHT")) {
                int result = intent.getIntExtra("result", -1);
                // controlType flipped the tag before sending, so on failure the tag is flipped
                // back and the icon redrawn.
                if (result == 0) {
                    T.showShort(context, getString(R.string.set_wifi_success));
                } else {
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

                // The first reply for this device creates the white-light item and starts polling;
                // later replies only update its tag and icon.
                if (getIpDeviceId().equals(deviceId)) {
                    lightState = result;
                    if (whitelight == null) {
                        whitelight = new MenuItemView(context);
                        whitelight.setTag(result);
                        showWhiteLight();
                        whitelight.setFunType(4);
                        whitelight.setOnClickMenuItemViewListener(itemViewListener);
                        if (lightSupport != 1) {
                            whitelight.setVisibility(View.GONE);
                        }
                        control_list.addItem(whitelight);

                        // The Runnable runs once straight away and then reposts itself every 30
                        // seconds until onDestroy clears the handler's callbacks.
                        if (whitelightHandler != null) {
                            // 每30秒重新查询一次白光灯状态
                            whitelightHandler
                                    .post(new Runnable() {

                                        @Override
                                        public void run() {
                                            P2PClient.getInstance().getWhiteLightState(contact.getRealContactID(),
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
                if (result == 3) {
                    // Result 3 marks support; the item exists only once lightState is set, because
                    // both are set in the same branch above.
                    lightSupport = 1;
                    if (lightState != -1) {
                        whitelight.setVisibility(View.VISIBLE);
                    }
                }

            } else if (intent.getAction().equals("com.valtatro.ACK_RET_SET_GPIO")) {
                int result = intent.getIntExtra("result", -1);
                // 9996 on a lock command passes insufficient_permissions to T.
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
                // Only online, non-shared contacts whose real id matches are prompted, and only
                // when status is 1.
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
                // Status 0 opens a notice whose dismissal redials; any other status redials at
                // once and shows the loading state.
                if (status == 0) {
                    showCloseRtspSuccessDialog();
                } else {
                    callDevice();
                    loadErrorView.setLoading();
                    loadErrorView.setVisibility(View.VISIBLE);
                    T.showShort(context, R.string.set_wifi_pwd_fail);
                }
            } else if (intent.getAction().equals("com.valtatro.RET_DELETE_VISITOR")) {
                String deviceID = intent.getStringExtra("deviceID");
                // The device owner removed this user; a dialog that finishes the screen is shown.
                if (!TextUtils.isEmpty(deviceID) && deviceID.equals(contact.getRealContactID())) {
                    showDeleteDialog();
                }
            } else if (intent.getAction().equals("com.valtatro.RET_PERMISSION_MODIFY")) {
                String deviceID = intent.getStringExtra("desID");
                int permission = intent.getIntExtra("permission", -1);
                // New permissions refresh the talk buttons and the pan-tilt gesture permission.
                // Without permission 6 the alarm banner and defence icon are hidden; with it,
                // defence states are fetched again.
                if (deviceID.equals(contact.getRealContactID()) && permission != -1) {
                    contact.setPermission(permission);
                    showSpearkUI();
                    pView.setShakeHeadPermission(hasShakeHeadPermission());
                    if (!contact.hasPermission(6)) {
                        if (alarmClose != null) {
                            alarmClose.setVisibility(View.GONE);
                        }
                        iv_defence_state.setVisibility(View.GONE);
                    } else {
                        P2PClient.getInstance();
                        P2PClient.getDefenceStates(contact.getRealContactID(), contact.getPassword(), contact.getDeviceIp());
                    }
                }
            }

        }

    };


    /**
     * Retry from the error view. When a password update is pending it goes through startMonitor,
     * which also clears isReject and marks playback; otherwise it just redials.
     */
    MonitorLoadErrorView.refreshClickListener refreshClickListener = new MonitorLoadErrorView.refreshClickListener() {

        @Override
        public void onRefresh() {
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
            // While talking, the title back arrow leaves the orientation as it is; otherwise it
            // forces portrait and swaps the landscape wheel for the portrait one.
            if (!isSpeak) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                steeringWheelViewBg.setVisibility(View.VISIBLE);
                landScapeWheelView.setVisibility(View.GONE);
            }
        }
    };

    /** 录像路径 */
    String pathName = "";


    /**
     * Used only as a Runnable: it is posted on whitelightHandler and never started as a thread, so
     * run executes on the main thread. Each gesture removes the pending post and posts again, so
     * the overlay goes 800 ms after the last gesture.
     */
    Thread removeGestureThread = new Thread() {
        @Override
        public void run() {
            try {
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
            // what 1000 shows the first path that Utils returns for a screenshot, passes
            // capture_success to T and turns off the drawing cache that onPreCapture turned on.
            // Any other message treats arg1 as a preset index and adds it to the popup.
            if (msg.what == 1000) {
                String path = (String) Utils.getScreenShotImagePath(contact.contactId, 1).get(0);
                layout_p2p.showScreenShotImageView(path, screenOrientation, ratio);
                T.showShort(context, getResources().getString(R.string.capture_success)
                        + AppConfig.Relese.SCREENSHORT);

                if (TimeTextView != null) {
                    TimeTextView.setDrawingCacheEnabled(false);
                }
            } else {
                Log.e("dxsprepoint", "CopyImageHandler");
                if (prepointPop != null) {
                    prepointPop.addPrepoint(msg.arg1);
                }
            }
            // Returning false lets Handler.handleMessage run as well, which does nothing by
            // default.
            return false;
        }
    });


    /**
     * 权限结果回调
     */
    PermissionUtils.OnPermissionCombinedResult permissionCombinedResult = new PermissionUtils.OnPermissionCombinedResult() {
        @Override
        public void onResult(int action, PermissionUtils.PermissionResultType type) {
            // Action 1 is talk: once accepted, audio recording opens. A one-time refusal passes a
            // hint to T for 2000 ms, and a permanent one opens a hint dialog.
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
                // Action 2 is recording and action 3 is a plain screenshot; both hints are built
                // for READ_EXTERNAL_STORAGE even though both storage permissions are requested.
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
                        // Guards against a second capture from a quick repeat tap.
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


    /**
     * Time of the last back press that passed a message to T; onKeyDown leaves only if the next
     * press comes within 2000 ms.
     */
    private long exitTime = 0;


    private MonitorPanView.onMonitorPanClickListner ItemPanDisplay = new MonitorPanView.onMonitorPanClickListner() {

        @Override
        public void onItemClick(View view, int position, int value) {
            // The chosen panorama mode is saved first, so the shape type read back by
            // Utils.getShapeType matches it.
            Utils.setSelectMode(contact, position);
            pView.setShapeType(Utils.getShapeType(contact, position));
        }

        @Override
        public void onItemPress(View view, int position, boolean isPress) {

        }

        @Override
        public void onControlClick(ViewGroup view, View controlView) {

            if (view instanceof MonitorPanImConView) {
                MonitorPanImConView panView = (MonitorPanImConView) view;
                // Tapping the selector's control button folds or unfolds it.
                panView.changeControl();
            }
        }
    };

    private MonitorPanView.onMonitorPanClickListner ItemPanClick = new MonitorPanView.onMonitorPanClickListner() {

        @Override
        public void onItemClick(View view, int position, int value) {
            // Position 0 toggles recording, 1 toggles sound, 2 calls captureScreen(-1) directly,
            // and 4 toggles gyro tracking when value is 0 or starts auto cruise otherwise; 3 and
            // others do nothing.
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
            // Press and release on the talk item start and stop talking.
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


    /**
     * Control sensors from work-mode replies, with duplicates dropped by their first four bytes;
     * the switch popup and the lamp-state requests both read this list.
     */
    private List<Sensor> sensors = new ArrayList<Sensor>();

    private SwitchPopwindow.OnSwitchListner popwindowListner = new SwitchPopwindow.OnSwitchListner() {

        @Override
        public void onSwitchClick(int state, Sensor sensor) {
            // Non-control sensors ignore taps. Lamp states 1 or 3 send request 3, and 2 or 4 send
            // request 2; the state is then set to 0 until a RET_GET_LAMPSTATE reply sets the real
            // one.
            if (!sensor.isControlSensor()) {
                return;
            }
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
            // At least one preset must be selected; otherwise the count and the popup's value go
            // to deletedPrepoint.
            if (ids.size() <= 0) {
                T.showLong(context, R.string.selecte_least_one);
            } else {
                deletedPrepoint(ids.size(), count);
            }
        }

        @Override
        public void addPrepoint(int prepoint) {
            // Sends option 0 for the given preset, then waits with the loading dialog.
            Utils.setHxstPrePoints(getIpDeviceId(), contact.getPassword(), 0, prepoint);
            showLoadingDialog();
        }
    };


    PreSetLocationLayout.PreSetLocationListener preSetLocationListener = new PreSetLocationLayout.PreSetLocationListener() {
        @Override
        public void addPresetLocation() {
            int[] preSets;
            // The used indexes are copied and 5 is appended as the last entry before
            // Utils.getNextItem picks an index. For example, used presets 0 and 2 give {0, 2, 5},
            // while no presets give an empty array.
            if (preSetLocations == null || preSetLocations.size() == 0) {
                preSets = new int[0];
            } else {
                preSets = new int[preSetLocations.size() + 1];
                for (int i = 0; i < preSetLocations.size(); i++) {
                    preSets[i] = preSetLocations.get(i);
                }
                preSets[preSetLocations.size()] = 5;
            }
            int nextIndex =  Utils.getNextItem(preSets);
            // A preset can be saved only while video is live; it is sent with option 1 and the
            // loading dialog waits for the reply.
            if (!isMonitoring) {
                T.showLong(context, R.string.prepoint_cannottosee);
            }else {
                Utils.setHxstPrePoints(getIpDeviceId(), contact.getPassword(), 1, nextIndex);
                showLoadingDialog();
            }
        }

        @Override
        public void lookPresetLocation(int position) {
            // Option 0 moves to the stored preset at this position.
            Utils.setHxstPrePoints(getIpDeviceId(), contact.getPassword(), 0, position);
        }
    };


    AlarmCloseVoice.closeClickListener clistener = new AlarmCloseVoice.closeClickListener() {

        @Override
        public void onclose(String contactid, int isBind) {
            // Mutes the alarm of the device on screen, using the field contact rather than the id
            // passed in.
            showCloseVoiceDialog(contact, alarmClose);
        }
    };


    private NormalDialog.OnAlarmClickListner AlarmClickListner = new NormalDialog.OnAlarmClickListner() {

        @Override
        public void onOkClick(String alarmid, boolean isGuarable, Dialog popd) {
            if (popd != null && popd.isShowing()) {
                popd.dismiss();
            }
            // Opening a dialog's check button switches the view to the alarming device.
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
            // A device in the contact list mutes with its stored password; an unknown one asks for
            // a password first.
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
            // For a device not in the list: after a valid password, a temporary contact is built
            // with the converted password and the alarm's types, replaces the current contact and
            // is dialed.
            if (isValidPwd(v)) {
                P2PClient.getInstance();
                final String Password = P2PClient.convertPassword(v);
                if (passworddialog != null && passworddialog.isShowing()) {
                    passworddialog.dismiss();
                }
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

    private MyInputPassDialog.OnCustomDialogListener closelistener = new MyInputPassDialog.OnCustomDialogListener() {
        @Override
        public void check(String v, String v2) {
            // After a valid password, the banner shows loading and the keep-client command goes to
            // id v2 with the converted password.
            if (isValidPwd(v)) {
                if (alarmCloseVoice != null) {
                    alarmCloseVoice.setState(1);
                    alarmCloseVoice.startLoading();
                }
                P2PClient.getInstance();
                String Password = P2PClient.convertPassword(v);
                FisheyeSetHandler.getInstance().sKeepClientCmd(v2, Password);
                closepassworddialog.dismiss();
            }
        }
    };


    /**
     * One Timer for the whole activity, used by startTimer and cancelled in onDestroy, after which
     * it accepts no further tasks.
     */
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
            // The same listener serves the hide and show animations and flips isShowControl when
            // one ends. Panorama contacts animate only the title, because pView hides its own
            // controls.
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
                // Views are made visible here and not at the start, but changeControl already
                // shows titleView before its show animation.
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


    private BaseP2PView.AngleChangeListener SurfaceListner = new BaseP2PView.AngleChangeListener() {
        @Override
        public void onAngleChangeListner(float type) {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set before initUI, which reads it; the contact from the Intent is needed
        // there too, since initUI reads its id and name.
        setContentView(R.layout.activity_change_focus_zoom);
        context = this;
        connectType = getIntent().getIntExtra("connectType", 0);
        contact = (Contact) getIntent().getSerializableExtra("contact");
        isSurpportOpenDoor = getIntent().getBooleanExtra("isSurpportOpenDoor", false);
        isRequestRecord = getIntent().getBooleanExtra("requestRecord", false);
        needUpdatePwd = getIntent().getBooleanExtra("needUpdatePwd", false);
        initUI();
        // A connectType 0 contact that cannot be monitored only gets the password flow, so br
        // stays unregistered and whitelightHandler stays null.
        if (connectType == 0 && !contact.isCanMonitor()) {
            showPasswordErrorDialog();
        } else {
            // br is registered before initData dials, so replies to the first requests are not
            // missed.
            regFilter();
            // 获取当前音量
            getCurrentAndMaxVolume();
            setDefaultVolume();
            initp2pView();

            // Created before initData, since replies and gestures post to it.
            whitelightHandler = new Handler();
            initData();
        }
    }


    /**
     * Finds the views, wires listeners and adds the error view and title overlay to layout_p2p. It
     * then builds the menu and clarity list for this contact and hides the settings icon until
     * video is displayed.
     */
    private void initUI() {
        pView = (P2PView) findViewById(R.id.pView);
        pView.setBackgroundColor(getResources().getColor(R.color.black));
        pView.setSurfaceListner(SurfaceListner);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        title = (TextView) findViewById(com.hdl.vol.R.id.title);
        iv_p_video = (ImageView) findViewById(R.id.iv_p_video);
        iv_p_speak = (ImageView) findViewById(R.id.iv_p_speak);
        iv_p_screenshot = (ImageView) findViewById(R.id.iv_p_screenshot);
        iv_p_voice = (ImageView) findViewById(R.id.iv_p_voice);
        header_view = (HeaderView) findViewById(R.id.header_view);
        layout_p2p = (RelativeP2PView) findViewById(R.id.layout_p2p);
        layout_title = (RelativeLayout) findViewById(R.id.layout_title);
        p_control = (LinearLayout) findViewById(R.id.p_control);
        l_control = (LinearLayout) findViewById(R.id.l_control);
        iv_full_screen = (ImageView) findViewById(R.id.iv_full_screen);
        iv_hangup = (ImageView) findViewById(R.id.iv_hangup);
        iv_l_voice = (ImageView) findViewById(R.id.iv_l_voice);
        iv_l_screenshot = (ImageView) findViewById(R.id.iv_l_screenshot);
        iv_defence_state = (ImageView) findViewById(R.id.iv_defence_state);
        iv_l_speak = (ImageView) findViewById(R.id.iv_l_speak);
        iv_l_video = (ImageView) findViewById(R.id.iv_l_video);
        rl_control = (RelativeLayout) findViewById(R.id.rl_control);
        video_format = (BoundSelectView) findViewById(R.id.video_format);
        control_list = (MenuRecycleView) findViewById(R.id.control_list);
        iv_auto_cruise = (ImageView) findViewById(R.id.iv_auto_cruise);
        portraitWheelView = (CameraSteeringWheelView) findViewById(R.id.camera_direction_control);
        landScapeWheelView = (CameraSteeringWheelView) findViewById(R.id.land_scape_wheel_view);
        steeringWheelViewBg = (RelativeLayout) findViewById(R.id.direction_control);
        tx_offline_time = (TextView) findViewById(R.id.tx_offline_time);
        tx_help = (TextView) findViewById(R.id.tx_help);
        tx_open_offline_notify = (TextView) findViewById(R.id.tx_open_offline_notify);
        ll_offline = (LinearLayout) findViewById(R.id.ll_offline);
        iv_set = (ImageView) findViewById(R.id.iv_set);
        llMobileFlowTip = (MobileFlowTipView) findViewById(R.id.mftv_monitor_mobile_flow_tip);
        cbSwitchGesture = (CheckBox) findViewById(R.id.cb_switch_gesture);

        // A tip is shown when the phone uses mobile data instead of Wi-Fi.
        if (WifiUtils.isMobileConnected(context)) {
            llMobileFlowTip.show();
        }
        showSpearkUI();
        back_btn.setOnClickListener(this);
        iv_p_video.setOnClickListener(this);
        iv_p_screenshot.setOnClickListener(this);
        iv_p_voice.setOnClickListener(this);
        iv_full_screen.setOnClickListener(this);
        iv_hangup.setOnClickListener(this);
        iv_l_voice.setOnClickListener(this);
        iv_l_screenshot.setOnClickListener(this);
        iv_defence_state.setOnClickListener(this);
        iv_l_speak.setOnClickListener(this);
        iv_l_video.setOnClickListener(this);
        iv_auto_cruise.setOnClickListener(this);
        tx_help.setOnClickListener(this);
        portraitWheelView.setDirectionCallBack(this);
        landScapeWheelView.setDirectionCallBack(this);
        iv_set.setOnClickListener(this);

        header_view.setBlackFore();
        header_view.updateMonitorImage(contact.contactId);
        title.setText(contact.contactName);

        // Added before titleView, so the title overlay sits above the load and error view.
        loadErrorView = new MonitorLoadErrorView(context);
        loadErrorView.setRefreshClickListener(refreshClickListener);
        layout_p2p.addView(loadErrorView);

        titleView = new MonitorTitleView(context, true);
        titleView.setBackClickListener(backClickListener);
        layout_p2p.addView(titleView);

        threeDGestureView = new ThreeDGestureView(context);
        cbSwitchGesture.setOnCheckedChangeListener(this);

        // This activity is passed as the listener, so onCloseBTClick restarts monitoring when the
        // manager's dialog closes.
        updatePwdManger = new UpdatePwdManger(this, contact, loadErrorView, this);

        layout_p2p.setIsHXSTDevice(true);

        initUIbyDeviceType();
        initVideoFormat();

        // screenOrientation starts as portrait before the first configuration change.
        screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        startListenerOrientation();

        layout_p2p.setScreenShotListener(screenShotListener);
        showOrHideSetByAddType();
        setSettingIsHide(true);
    }


    /**
     * The listener is only created here; RET_P2PDISPLAY enables it and onDestroy disables it.
     */
    private void startListenerOrientation() {
        mOrientationEventListener = new OrientationEventListener(context) {

            @Override
            public void onOrientationChanged(int rotation) {
                // Rotation is ignored while talking or during gyro tracking, and the screen
                // follows the sensor only when the system auto-rotate setting is 1.
                if (!isSpeak && !bSensorTracker) {
                    if (rotation == ORIENTATION_UNKNOWN) return;
                    //监听角度变化，此方法会执行多次。
                    int orientation = getOrientationByRotation(rotation);
                    if (orientation != mOrientation) {
                        mOrientation = orientation;
                        if (1 == getRotationStatus(context)) {
                            setRequestedOrientation(mOrientation);
                        }
                    }
                }
            }
        };
    }


    RelativeP2PView.ScreenShotListener screenShotListener = new RelativeP2PView.ScreenShotListener() {
        @Override
        public void onClickScreenShot(String filePath) {
            // The screenshot preview dialog opens only if the file still exists; isShowScreenShot
            // is true while it is on screen.
            File screenFile = new File(filePath);
            if (screenFile.exists()) {
                LocalRec localRec = LocalRecUtils.getInfo(screenFile, LocalRec.Type.TypeImage);
                isShowScreenShot = true;
                screenShotDialog = new ScreenShotDialog(context, localRec);
                screenShotDialog.showDialog();
                screenShotDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isShowScreenShot = false;
                    }
                });
            }
        }
    };


    // init数据data
    private void initData() {
        // Online contacts may check for an app update first. Every path except the session-error
        // code ends in checkNeedUpdatePwd or startMonitor. Offline connectType 0 contacts get the
        // offline view; any other offline session still dials.
        if (contact != null && 1 == contact.onLineState) {
            boolean isNeedUpdateApp = SharedPreferencesManager.getInstance().getIsNeedUpdateApp(this, contact.contactId);
            if (isNeedUpdateApp && !UpdateCheckState.getInstance().updateChecked) {
                AccountApi.AccountApiHolder.getInstance();
                SubscriberListener<AppUpdateResult> listener = new SubscriberListener<AppUpdateResult>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onNext(AppUpdateResult appUpdateResult) {
                        // The async reply may come late, so it is dropped when context is null.
                        if (context != null) {
                            if (Utils.isTostCmd(appUpdateResult)) {
                                T.showLong(context, Utils.GetToastCMDString(appUpdateResult));
                            } else {
                                switch (appUpdateResult.getError_code()) {
                                    case "0":
                                        // Error code "0" with update flag 1 shows the update
                                        // dialog, whose dismissal starts monitoring; "10902012"
                                        // only broadcasts SESSION_ID_ERROR and starts nothing.
                                        if (1 == appUpdateResult.getUpdateFlag()) {
                                            showAppUpdateDialog(appUpdateResult, true);
                                        } else {
                                            checkNeedUpdatePwd();
                                        }
                                        break;
                                    case "10902012":
                                        Intent stopIntent = new Intent();
                                        stopIntent.setAction("com.valtatro.SESSION_ID_ERROR");
                                        MyApp.app.sendBroadcast(stopIntent);
                                        break;
                                    default:
                                        checkNeedUpdatePwd();
                                        break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String code, Throwable e) {
                        checkNeedUpdatePwd();
                    }
                };
                HttpMethods.getInstance().appUpdate(listener);
            } else {
                // An update already checked elsewhere skips the password-update step and starts
                // monitoring at once.
                if (!isNeedUpdateApp) {
                    checkNeedUpdatePwd();
                } else {
                    startMonitor();
                }
            }
        } else if (connectType == 0) {
            showOfflineView("");
        } else {
            startMonitor();
        }
    }


    /**
     * With a pending password update, the error view is cleared and updatePwdManger takes over;
     * monitoring then starts from onCloseBTClick or onActivityResult.
     */
    private void checkNeedUpdatePwd() {
        if (needUpdatePwd) {
            loadErrorView.setError("");
            updatePwdManger.updateDevicePwd();
        } else {
            startMonitor();
        }
    }


    /**
     * Any dismissal, whether by close, update or back, starts monitoring when isConnectP2p is
     * true; the update button starts the download after dismissing.
     */
    private void showAppUpdateDialog(final AppUpdateResult appUpdateResult, final boolean isConnectP2p) {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Translucent_NoTitle).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isConnectP2p) {
                    startMonitor();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_update_app_strong, null);
        contentView.findViewById(R.id.close_dialog_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.update_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppUpdateUtil.getInstance().startDownload(ChangeFocusZoomActivity.this, appUpdateResult);
            }
        });
        // The custom layout is installed after show, because an AlertDialog sets up its own
        // content when first shown.
        dialog.setContentView(contentView);
    }


    private GuideRelayout.GuideListner<GuideRelayout> guideListner = new GuideRelayout.GuideListner<GuideRelayout>() {
        @Override
        public void onGuideShow(GuideRelayout guideLayout) {
        }

        @Override
        public void onGuideDismiss(GuideRelayout guideLayout) {

        }

        @Override
        public void onLayoutState(GuideRelayout guideLayout, int layoutState) {
            // The guide's position follows the layout state: centered in landscape, right of the
            // anchor with a computed top margin in portrait; the arrow image also depends on
            // whether pView is panorama.
            LinearLayout llGuide = (LinearLayout) guideLayout.findViewById(R.id.ll_guide);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            ImageView iv = (ImageView) guideLayout.findViewById(R.id.iv_raw);
            // 2: landscape layout
            if (layoutState == 2) {
                if (pView.isPanorama()) {
                    iv.setImageResource(R.drawable.guide_moniter_pan_land);
                } else {
                    iv.setImageResource(R.drawable.guide_monitor_land);
                }
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                if (pView.isPanorama()) {
                    iv.setImageResource(R.drawable.guide_moniter_pan);
                    params.topMargin = getGuideTopMargin(R.drawable.guide_moniter_pan);
                } else {
                    iv.setImageResource(R.drawable.guide_monitor);
                    params.topMargin = getGuideTopMargin(R.drawable.guide_monitor);
                }
                params.addRule(RelativeLayout.RIGHT_OF);
            }
            llGuide.setLayoutParams(params);
            guideLayout.requestLayout();
        }
    };


    InputPasswordDialog.InputPasswordClickListener inputPwdClickListener = new InputPasswordDialog.InputPasswordClickListener() {
        @Override
        public void onOkClick(String user, String pwd) {
            // A valid password is saved both as typed and converted, defence state is reset to 2
            // and the modify time is set in seconds. Contacts in the list are updated locally and
            // through NetDeviceOptioner, then the device is dialed again.
            if (isValidPwd(pwd)) {
                if (inputPwdDialog != null && inputPwdDialog.isShowing()) {
                    inputPwdDialog.dismiss();
                }

                P2PClient.getInstance();
                String contactPassword = P2PClient.convertPassword(pwd);
                contact.userPassword = pwd;
                contact.contactPassword = contactPassword;
                contact.defenceState = 2;
                contact.setModifyTime(String.valueOf(System.currentTimeMillis()/1000L));
                if (FList.getInstance().isContact(contact.contactId) != null){
                    FList.getInstance().update(contact);
                    NetDeviceOptioner.getInstance().modifyDevice(contact);
                }

                callDevice();
                getDeviceState();

                loadErrorView.setLoading();

                if (inputPwdDialog != null) {
                    inputPwdDialog.dismiss();
                }
            }
        }

        @Override
        public void onCancelClick() {
            if (inputPwdDialog != null) {
                inputPwdDialog.dismiss();
                inputPwdDialog = null;
            }
        }
    };

    /**
     * Reads the system auto-rotate setting, where 1 means enabled; if the setting cannot be found
     * it returns 0, so the screen does not follow the sensor.
     */
    private int getRotationStatus(Context context) {
        int status = 0;
        try {
            status = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION);
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return status;
    }


    /**
     * Contact type 2 offers standard (5) and low (6) only; other types offer high (7), standard
     * and low. The stored mode selects the starting entry.
     */
    private void initVideoFormat(){
        videoMode = SharedPreferencesManager.getInstance().getDefaultClarity(context, contact.contactType);
        video_modes.clear();
        if (contact.contactType == 2) {
            video_modes.add(new SelectItem(getResources().getString(R.string.video_mode_sd), 5));
            video_modes.add(new SelectItem(getResources().getString(R.string.video_mode_ld), 6));
            video_format.setItems(ChangeFocusZoomActivity.this.videoFormatClickListener,video_modes,video_modes.get(getPositionByVideoMode()).value);
        } else {
            video_modes.add(new SelectItem(getResources().getString(R.string.video_mode_hd), 7));
            video_modes.add(new SelectItem(getResources().getString(R.string.video_mode_sd), 5));
            video_modes.add(new SelectItem(getResources().getString(R.string.video_mode_ld), 6));
            video_format.setItems(videoFormatClickListener,video_modes,video_modes.get(getPositionByVideoMode()).value);
        }
    }


    /**
     * Maps the stored mode to a list position. Type 2: mode 0 gives 1 (low) and any other gives 0
     * (standard). Others: 0 gives 2 (low), 1 gives 0 (high), and any other, such as 2, gives 1
     * (standard).
     */
    private int getPositionByVideoMode() {
        int position = 1;
        int videoMode = this.videoMode;
        if (contact.contactType == 2) { //无高清(只有标清和流畅)
            if (videoMode != 0) {
                position = 0;
            }
        } else {
            if (videoMode == 0) {
                position = 2;
            } else if (videoMode == 1) {
                position = 0;
            }
        }
        return position;
    }


    /**
     * Registers this contact as the monitored one and sets connect state 1 before dialing.
     * connectType 1 dials with fixed literal credentials and ids and sets isRtspType; other
     * sessions use the contact's password, ip contact id and ip mark. The push text starts with
     * the local account number.
     */
    private void callDevice() {
        SettingListener.setMonitorID(contact.contactId);
        P2PConnect.setCurrent_state(1);
        String push_Message = NpcCommon.mThreeNum + ":" + context.getResources().getString(R.string.p2p_call_push_mesg);
        if (connectType == 1) { //1: 访问RTSP
            isRtspType = true;
            P2PClient.getInstance();
            P2PClient.call("0", true, 1, "1", "1", push_Message, videoMode, contact.contactId, contact.subType, contact.videow, contact.videoh, contact.fishPos, Utils.ipToIntValue(contact.ipadressAddress));
        } else {
            isRtspType = false;
            P2PClient.getInstance();
            P2PClient.call(contact.getPassword(), true, 1, contact.getIpContactId(), contact.getIpMark(), push_Message, videoMode, contact.contactId, contact.subType, contact.videow, contact.videoh, contact.fishPos, Utils.ipToIntValue(contact.ipadressAddress));
        }
    }


    /**
     * Turns a list position back into a mode for types other than 2: position 0 gives 1, 1 gives 2
     * and 2 gives 0, the reverse of getPositionByVideoMode.
     */
    public int getVideoModebySavePosition(int position) {
        int videoMode = 0;
        if (contact.contactType == 2) {//无high definition
            if (position == 2) {
                videoMode = 0;
            } else {
                videoMode = 1;
            }
        } else {
            if (position == 0) {
                videoMode = 1;
            } else if(position == 1){
                videoMode = 2;
            }else if(position == 2){
                videoMode =0;
            }
        }

        return videoMode;
    }


    /**
     * Replies from the device are matched against this id, so it must follow the same branch
     * callDevice chose.
     */
    private String getIpDeviceId() {
        return isRtspType ? contact.getIpContactId() : contact.getRealContactID();
    }

    /**
     * Asks for status, config, settings and parameters, then the sensor work mode; each answer
     * comes back through br.
     */
    private void getDeviceState() {
        P2PClient.getInstance();
        P2PClient.queryDeviceStatus(contact.getRealContactID(), contact.getPassword(), contact.getDeviceIp());
        P2PClient.getInstance();
        P2PClient.queryDeviceConfig(contact.getRealContactID(), contact.getPassword(), contact.getDeviceIp());
        P2PClient.getInstance().queryDeviceSettings(contact.getRealContactID(), contact.getPassword(), contact.getDeviceIp());
        P2PClient.getInstance().queryDeviceParams(contact.getRealContactID(), contact.getPassword(), contact.getDeviceIp());
        getAllSensorData();
    }

    /**
     * Sets up the surface for this contact type in orientation 1, scales it to the display size
     * and mutes the talk path, matching noSpeak; speak unmutes it.
     */
    private void initp2pView() {
        initP2PView(contact.contactType, 1);
        pView.setOritation(1);
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        initScaleView(this, width, height);
        setMute(true);
    }


    /**
     * Called on P2P_ACCEPT, so sound opens with the accepted stream.
     */
    private void openAudio() {
        P2PClient.getInstance();
        P2PClient.openAudio(1, 0);
    }


    /**
     * br only hears the actions listed here, so a new branch in br also needs its action added.
     */
    private void regFilter() {
        final IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.valtatro.P2P_ACCEPT");
        localIntentFilter.addAction("com.valtatro.P2P_READY");
        localIntentFilter.addAction("com.valtatro.P2P_REJECT");
        localIntentFilter.addAction("com.valtatro.RET_P2PDISPLAY");
        localIntentFilter.addAction("com.valtatro.P2P_MONITOR_NUMBER_CHANGE");
        localIntentFilter.addAction("com.valtatro.RET_GET_REMOTE_DEFENCE");
        localIntentFilter.addAction("com.valtatro.RET_SET_REMOTE_DEFENCE");
        localIntentFilter.addAction("com.valtatro.ACK_GET_REMOTE_DEFENCE");
        localIntentFilter.addAction("com.valtatro.RET_GET_SENSOR_WORKMODE");
        localIntentFilter.addAction("com.valtatro.RET_GET_LAMPSTATE");
        localIntentFilter.addAction("com.valtatro.RET_TF_VIDEO_STATE");
        localIntentFilter.addAction("com.valtatro.GET_PREPOINT_SURPPORTE");
        localIntentFilter.addAction("com.valtatro.RET_GET_PRESETMOTOROS");
        localIntentFilter.addAction("com.valtatro.ACK_RET_PRESET_POS");
        localIntentFilter.addAction("com.valtatro.RET_SET_PRESETMOTOROS");
        localIntentFilter.addAction("com.valtatro.RET_DELETE_PRESETMOTOROS");
        localIntentFilter.addAction("com.valtatro.RET_GET_IS_PRESETMOTOROS");
        localIntentFilter.addAction("com.valtatro.RET_GET_ALLARMIMAGE");
        localIntentFilter.addAction("com.valtatro.GET_LAMP_STATUS");
        localIntentFilter.addAction("com.valtatro.SET_LAMP_STATUS");
        localIntentFilter.addAction("com.valtatro.ACK_SET_LAMP_STATUS");
        localIntentFilter.addAction("com.valtatro.MONITOR_NEWDEVICEALARMING");
        localIntentFilter.addAction("com.valtatro.RET_GET_FOCUS_ZOOM_POSITION");
        localIntentFilter.addAction("com.valtatro.RET_SET_FOCUS_ZOOM_POSITION");
        localIntentFilter.addAction("com.valtatro.DELETE_BINDALARM_ID");
        localIntentFilter.addAction("com.valtatro.ACK_RET_CHECK_PASSWORD");
        localIntentFilter.addAction("com.valtatro.RET_GET_SD_CARD_FORMAT");
        localIntentFilter.addAction("com.valtatro.RET_GET_LOCK_STATE");
        localIntentFilter.addAction("com.valtatro.RET_SET_GPIO");
        localIntentFilter.addAction("com.valtatro.RET_SET_WHITELIGHT");
        localIntentFilter.addAction("com.valtatro.RET_GET_WHITELIGHT_STATE");
        localIntentFilter.addAction("com.valtatro.RET_GET_WHITELIGHT_SUPPORT");
        localIntentFilter.addAction("com.valtatro.ACK_RET_SET_GPIO");
        localIntentFilter.addAction("com.valtatro.ACK_OPEN_DOOR");
        localIntentFilter.addAction("com.valtatro.RET_GET_RTSP_TYPE");
        localIntentFilter.addAction("com.valtatro.RET_SET_RTSP_TYPE");
        localIntentFilter.addAction("com.valtatro.RET_DELETE_VISITOR");
        localIntentFilter.addAction("com.valtatro.RET_PERMISSION_MODIFY");
        registerReceiver(br, localIntentFilter);
        // The password-update broadcasts are registered only when an update is pending.
        if (needUpdatePwd) {
            updatePwdManger.registerPwdBroadcast();
        }
        isRegFilter = true;
    }


    //判断是否有摇头权限
    private boolean hasShakeHeadPermission() {
        return !contact.isSupportFunction(8) && (contact.getAddType() != 2 || !contact.isStartPermissionManage() || contact.hasPermission(3));
    }


    private void showUpdateRtspDialog() {
        if (!needUpdatePwd) {
            // Shown at most once per screen and never while a password update is pending; the
            // stream is hung up before the prompt appears.
            if (isFirstShowRtspUpdate && (rtspDialog == null || !rtspDialog.isShowing())) {
                P2PClient.getInstance().hangUp();
                rtspDialog = new UpdatePwdDialog(context, UpdatePwdDialog.DialogType.UPDATE_RTSP_PWD);
                rtspDialog.setContentMsg(getResources().getString(R.string.rtsp_update));
                rtspDialog.setDescription(getResources().getString(R.string.rtsp_update_description));
                rtspDialog.setOnLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The left button opens the RTSP password screen and ends this session.
                        Intent textIntent = new Intent(context, ModifyRTSPPasswordActivity.class);
                        textIntent.putExtra("contact", contact);
                        textIntent.putExtra("rtspState", 1);
                        textIntent.putExtra("isMonitor", true);
                        startActivity(textIntent);
                        reject();
                    }
                });
                rtspDialog.setOnRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The right button sends RTSP type 0 and waits; the RET_SET_RTSP_TYPE
                        // branch closes the loading dialog.
                        P2PClient.getInstance().setRtspType(contact.getRealContactID(), contact.contactPassword, 0, contact.getDeviceIp());
                        showLoadingDialog();
                    }
                });
                rtspDialog.setOnCloseClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callDevice();//关闭后再重新拉取视频
                        loadErrorView.setLoading();
                        loadErrorView.setVisibility(View.VISIBLE);
                    }
                });
                rtspDialog.show();
                isFirstShowRtspUpdate = false;
            }
        }
    }


    //关闭rtsp打开P2P弹窗
    private void showCloseRtspSuccessDialog() {
        // A new notice is built only when none is showing; closing it in any way redials.
        if (closeRtspDialog == null || !closeRtspDialog.isShowing()) {
            String title = getResources().getString(R.string.gpio_success);
            String content = getResources().getString(R.string.re_open_rtsp_set);
            closeRtspDialog = new PromptDialog2(context, title, content);
            closeRtspDialog.setContentGravity(Gravity.CENTER);
            closeRtspDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    callDevice();//再重新拉取视频
                    loadErrorView.setLoading();
                    loadErrorView.setVisibility(View.VISIBLE);
                }
            });
            closeRtspDialog.show();
        }
    }


    //显示白光灯
    private void showWhiteLight() {
        // Tag 0 shows the off image as normal and on as pressed; tag 1 swaps the pair.
        int tag = (int) whitelight.getTag(); //获取当前开关状态(用了menuItemView的tag)
        if (tag == 0) {
            whitelight.buildDefualtType(R.drawable.white_light_off_hand, R.drawable.white_light_on_hand); //切换 -开和关的图
        } else {
            whitelight.buildDefualtType(R.drawable.white_light_on_hand, R.drawable.white_light_off_hand);
        }
    }


    /**
     * Recording starts 500 ms after display. isRequestRecord is cleared afterwards, so a later
     * display in the same screen does not record again unless callAnotherDevice sets it.
     */
    private void delayStartRecord() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startMonitorRecoding(contact);
                isRequestRecord = false;
            }
        }, 500);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                // On one specific phone model, recording is stopped first and the exit is delayed
                // by 200 ms; everywhere else reject stops recording itself.
                boolean isVivoX9sPlus = Utils.isSpecificBrand("vivo", "vivo X9s L");
                if (isRecording && isVivoX9sPlus) {
                    stopMonitorReocding();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reject();
                        }
                    }, 200);
                } else {
                    reject();
                }
                break;
            case R.id.iv_set:
                // Settings queries the device and waits; the 9997 branch in br opens the control
                // screen only while this dialog is showing.
                P2PClient.getInstance().queryDeviceSettings(contact.getRealContactID(), contact.getPassword(), contact.getDeviceIp());
                showLoadingDialog();
                break;
            case R.id.zoom_add:
                // A quick repeat tap is ignored; setFocusZoom clamps the target step to the range
                // 0 to 10.
                if (!Utils.isFastDoubleClick()) {
                    setFocusZoom(currentPosition + 1);
                }
                break;
            case R.id.zoom_reduce:
                if (!Utils.isFastDoubleClick()) {
                    setFocusZoom(currentPosition - 1);
                }
                break;
            case R.id.iv_full_screen:
                // Full screen needs live video and no talking; the landscape wheel replaces the
                // portrait one.
                if (isMonitoring && !isSpeak) {
                    steeringWheelViewBg.setVisibility(View.GONE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    landScapeWheelView.setVisibility(View.VISIBLE);

                }
                break;
            case R.id.iv_p_voice:
            case R.id.iv_l_voice:
                setVoiceState();
                break;
            case R.id.iv_p_screenshot:  //竖屏截屏
            case R.id.iv_l_screenshot:
                // The screenshot goes through permission request 3, whose accept branch calls
                // captureScreen(-1).
                PermissionUtils.getPermissionCombined(this, 3, permissionCombinedResult, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
            case R.id.iv_defence_state:  //设置布防
                setDefence();
                break;
            case R.id.iv_p_speak:
            case R.id.iv_l_speak:
                if (isSpeak) {
                    noSpeak();
                } else {
                    speak();
                }
                break;
            case R.id.iv_p_video:
            case R.id.iv_l_video:
                // Recording goes through permission request 2, whose accept branch calls
                // videoRecord.
                PermissionUtils.getPermissionCombined(this, 2, permissionCombinedResult, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
            case R.id.iv_hangup:
                // Portrait is forced before leaving.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                reject();
                break;
            case R.id.iv_auto_cruise:
                changeAuto(true);
                break;
            case R.id.tx_help:
                // The offline help dialog's reconnect button opens the network setup screen and
                // finishes this one.
                DevOfflinePromptDialog promptDialog = new DevOfflinePromptDialog(context);
                promptDialog.setDevOffLineListener(new DevOfflinePromptDialog.DevOffLineListener() {
                    @Override
                    public void onReConnectClick() {
                        promptDialog.dismiss();
                        Intent intent = new Intent(context, NetworkModeActivity.class);
                        context.startActivity(intent);
                        finish();
                    }

                });

                promptDialog.show();
                break;
            default:
                break;
        }
    }


    //切换当前布防状态
    private void changeDefenceState() {
        // Only 1 shows the armed icon; 0 and the unknown -1 both show disarmed.
        if (defenceState == 1) {//布防
            iv_defence_state.setImageResource(R.drawable.deployment);
        } else {
            iv_defence_state.setImageResource(R.drawable.disarm);
        }
    }


    //切换当前布防状态
    private void setDefence() {
        // Without permission nothing is sent. 1 sends 0 and 0 sends 1; an unknown state of -1
        // sends nothing.
        if (!isDefencePermission) {
            T.showShort(context, R.string.insufficient_permissions);//权限不足
            return;
        }
        if (defenceState == 1) {
            P2PClient.getInstance().setRemoteDefence(contact.getRealContactID(), contact.getPassword(), 0, contact.getDeviceIp());
        } else if (defenceState == 0) {
            P2PClient.getInstance().setRemoteDefence(contact.getRealContactID(), contact.getPassword(), 1, contact.getDeviceIp());
        }
    }


    //开始/停止录像
    private void videoRecord() {
        // Needs live video and ignores a quick repeat tap.
        if (isMonitoring && !Utils.isFastDoubleClick()) {
            if (isRecording) {
                stopMonitorReocding();
            } else {
                startMonitorRecoding(contact);
            }
        }
    }



    public void startMonitorRecoding(Contact contact) {
        // Building the file name can throw when no storage path is available; the user gets
        // sd_no_exist and nothing starts.
        try {
            pathName = Utils.getVideoRecodeName(NpcCommon.mThreeNum, contact);
        } catch (NoSuchFieldException | NullPointerException e) {
            T.show(context, R.string.sd_no_exist, 2000);
            e.printStackTrace();
            return;
        }
        boolean result = P2PClient.getInstance().startRecord(pathName);

        // Icons and the status view change only after the client confirms that recording started;
        // a failure passes a literal code string to T.
        if (result) {
            isRecording = true;
            iv_p_video.setImageResource(R.drawable.bg_button_localrecode_on);
            iv_l_video.setImageResource(R.drawable.bg_button_localrecode_on_h);
            if (PanFunction != null) {
                PanFunction.setItemImage(0, new int[]{
                        R.drawable.playback_recoding,
                        R.drawable.playback_recoding_p
                });
            }

            ShowRecordStateView(screenOrientation, 2);
            T.showShort(context, R.string.recoder_start);
        } else {
            T.showLong(context, "30403002");
        }
    }


    /**
     * 停止录屏
     */
    public void stopMonitorReocding() {
        // The flag is cleared before the state check, so the local state ends as not recording
        // even when the client reports state 0.
        isRecording = false;
        if (P2PClient.getInstance().getRecordState() == 0) {
            T.showLong(context,
                    R.string.recoder_error);
        } else {
            // The folder shown to the user is the local video root followed by the account number
            // and the contact id.
            String localPath = AppConfig.Relese.LOCALVIDEO_PATH + java.io.File.separator
                    + NpcCommon.mThreeNum
                    + java.io.File.separator + contact.contactId;

            T.showLong(context,
                    getResources().getString(R.string.recoder_stop)
                            + localPath);
        }

        iv_p_video.setImageResource(R.drawable.bg_button_localrecode);
        iv_l_video.setImageResource(R.drawable.bg_button_localrecord_h);
        if (PanFunction != null) {
            PanFunction.setItemImage(0, new int[]{
                    R.drawable.playback_recod,
                    R.drawable.playback_recod_p
            });
        }
        DismissRecordStateView();
    }


    /**
     * 设置录像状态显示框
     *
     * @param screenOrientation :横竖屏
     * @param state             显示状态
     */
    private void ShowRecordStateView(int screenOrientation, int state) {
        // The view is added once and reused; later calls change only its state, so the orientation
        // given first stays.
        if (vRecordStatus == null) {
            vRecordStatus = new VideoStatusView(context, screenOrientation, state);
            layout_p2p.addView(vRecordStatus);
        } else {
            vRecordStatus.setState(state);
        }
        vRecordStatus.setVisibility(View.VISIBLE);
        vRecordStatus.startLoading();
    }


    /**
     * 停止录像消除状态显示框
     */
    private void DismissRecordStateView() {
        if (vRecordStatus != null) {
            vRecordStatus.setVisibility(View.GONE);
        }
    }


    private void getCurrentAndMaxVolume() {
        // The manager is fetched once; currentVolume is taken before setDefaultVolume may mute the
        // stream, so onDestroy can restore it.
        if (audioManager == null) audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }


    private void setDefaultVolume() {
        // The monitor_voice setting is negated, so a stored true starts the session muted.
        boolean voice = !SharedPreferencesManager.getInstance().getSystemSet(context, "monitor_voice");
        if (voice) {
            openVoice();
        } else {
            closeVoice();
        }
    }


    private void setVoiceState() {
        if (isCloseVoice) {
            openVoice();
        } else {
            closeVoice();
        }
    }


    private void openVoice() {
        // Icons are changed only when sound was off. A remembered volume of 0 becomes 1, so
        // unmuting is always audible.
        if (isCloseVoice) {
            iv_p_voice.setImageResource(R.drawable.selector_half_screen_voice_open);
            iv_l_voice.setImageResource(R.drawable.m_voice_on);
        }
        isCloseVoice = false;
        if (PanFunction != null) {
            PanFunction.setItemImage(1, new int[]{
                    R.drawable.monitor_l_pan_voice,
                    R.drawable.monitor_l_pan_voice_p
            });
        }

        if (currentVolume == 0) {
            currentVolume = 1;
        }
        if (audioManager != null)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
    }


    private void closeVoice() {
        // Only the stream is set to 0; currentVolume keeps the earlier level for openVoice and
        // onDestroy.
        if (!isCloseVoice) {
            iv_p_voice.setImageResource(R.drawable.selector_half_screen_voice_close);
            iv_l_voice.setImageResource(R.drawable.m_voice_off);
        }
        isCloseVoice = true;
        if (PanFunction != null) {
            PanFunction.setItemImage(1, new int[]{
                    R.drawable.monitor_l_pan_voiceoff,
                    R.drawable.monitor_l_pan_voiceoff_p
            });
        }
        if (audioManager != null)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    }


    public void showError(String errorMessage, int nType) {
        // other error types get one more connection attempt
        if (!connectSenconde && nType != 9
                && nType != 0
                && nType != 3
                && nType != 4
                && nType != 5
                && nType != 7) {
            // The redial runs on a background thread after 200 ms; finally marks the retry as used
            // even if sleep was interrupted.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        connectSenconde = true;
                        callDevice();
                    }

                }
            }).start();
        } else {
            String error = errorMessage;
            if (loadErrorView != null) {
                // Code 0 on a device the user does not own shows the permission text instead of
                // the message given, and code 0 always opens the password flow.
                if (nType == 0 && contact.getAddType() != 0) {
                    error = getResources().getString(R.string.insufficient_permissions);
                }
                loadErrorView.setError(error);
            }

            if (nType == 0) {
                showPasswordErrorDialog();
            }

        }

    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // volume keys are left unconsumed so the system still adjusts the stream
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            // For example, with maxVolume 15 and currentVolume 15, another press leaves 15; from
            // 0, one press gives 1 and the icons switch to sound on.
            currentVolume++;
            if (currentVolume > maxVolume) {
                currentVolume = maxVolume;
            }
            if (currentVolume != 0) {
                isCloseVoice = false;
                iv_p_voice.setImageResource(R.drawable.selector_half_screen_voice_open);
                iv_l_voice.setImageResource(R.drawable.m_voice_on);
                if (PanFunction != null) {
                    PanFunction.setItemImage(1, new int[]{
                            R.drawable.monitor_l_pan_voice,
                            R.drawable.monitor_l_pan_voice_p
                    });
                }
            }

            return false;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // The count never goes below 0, and reaching 0 marks sound as off with the muted
            // icons.
            currentVolume--;
            if (currentVolume < 0) {
                currentVolume = 0;
            }
            if (currentVolume == 0) {
                isCloseVoice = true;
                iv_p_voice.setImageResource(R.drawable.selector_half_screen_voice_close);
                iv_l_voice.setImageResource(R.drawable.m_voice_off);
                if (PanFunction != null) {
                    PanFunction.setItemImage(1, new int[]{
                            R.drawable.monitor_l_pan_voiceoff,
                            R.drawable.monitor_l_pan_voiceoff_p
                    });
                }
            }

            return false;
        }
        return super.dispatchKeyEvent(event);

    }


    /**
     * 挂断视频对讲
     */
    private void reject() {
        // The first call stops recording before releasing the client, and later calls only finish,
        // because isReject stays set until startMonitor.
        if (!isReject) {
            isReject = true;
            if (isRecording) {
                stopMonitorReocding();
            }
            final P2PClient client = P2PClient.getInstance();
            client.release();
        }
        this.finish();
    }



    /**
     * 视频对讲
     */
    private void startMonitor() {
        // Clears isReject so the next reject releases the client again, then dials and queries the
        // device.
        isReject = false;
        loadErrorView.setLoading();
        P2PConnect.setPlaying(true);
        callDevice();
        getDeviceState();
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Playback is marked on while in the foreground and off in onPause.
        P2PConnect.setPlaying(true);
    }


    @Override
    protected void onP2PViewSingleTap(MotionEvent event) {
        // A tap sends a focus gesture when 3D gestures are on, then toggles the landscape
        // controls.
        changeCameraFocus(event);
        changeControl();
    }


    @Override
    protected void onZoomPicture(float oldDist, float newDirt, float rotateAngle, float moveDist, PictureZoomType type) {
        // Only with the gesture switch on and video live: the computed command bytes go to the
        // device, and the overlay is removed 800 ms after the last zoom.
        if (cbSwitchGesture.isChecked()&&isMonitoring) {
            whitelightHandler.removeCallbacks(removeGestureThread);
            threeDGestureView.onZoomPicture(oldDist, newDirt, rotateAngle, moveDist, layout_p2p, type, ratio, new ThreeDGestureView.GestureMoveListener() {

                @Override
                public void onSuccess(CameraSteeringWheelView.CommandOption commandOption, byte[] data) {
                    MediaPlayer.getInstance().native_p2p_hxst_control(commandOption.cmdOption, data);
                    Log.d("get_three_data", "zoom:" + Arrays.toString(data));
                }

                @Override
                public void onFailure() {
                }
            });
            whitelightHandler.postDelayed(removeGestureThread, 800);
        }

    }


    private void changeCameraFocus(MotionEvent event) {
        // Same flow as onZoomPicture for a single tap point.
        if (cbSwitchGesture.isChecked()&&isMonitoring) {
            whitelightHandler.removeCallbacks(removeGestureThread);
            threeDGestureView.showCameraFocus(layout_p2p, event, ratio, new ThreeDGestureView.GestureMoveListener() {
                @Override
                public void onSuccess(CameraSteeringWheelView.CommandOption commandOption, byte[] data) {
                    MediaPlayer.getInstance().native_p2p_hxst_control(commandOption.cmdOption, data);
                    Log.d("get_three_data", "focus:" + Arrays.toString(data));
                }

                @Override
                public void onFailure() {
                }
            });
            whitelightHandler.postDelayed(removeGestureThread, 800);
        }
    }

    private void removeGesturePicture() {
        layout_p2p.removeView(threeDGestureView);
    }


    @Override
    protected void turnCamera() {
        // Used as the hook that shows the first-use gesture guide.
        showGestureGuide();
    }


    @Override
    protected void onCaptureScreenResult(boolean isSuccess, int prepoint) {
        if (isSuccess) {
            // -1: plain screenshot, otherwise the screenshot is stored for a preset point
            if (prepoint == -1) {
                // Panorama shots get the cached timestamp drawn on them by DrawTextImageTask,
                // which reports back through CopyImageHandler; other shots are previewed, saved to
                // the gallery and announced straight away.
                if (pView.isPanorama()) {
                    new DrawTextImageTask(CopyImageHandler, TextViewCatch, context)
                            .execute(new String[]{(String) Utils.getScreenShotImagePath(contact.contactId, 1).get(0)});
                } else {
                    List<String> screenShotImagePath = Utils.getScreenShotImagePath(contact.contactId, 1);
                    if (screenShotImagePath.size() > 0) {
                        String imagePath = screenShotImagePath.get(0);
                        layout_p2p.showScreenShotImageView(imagePath, screenOrientation, ratio);
                        T.showShort(context,
                                getResources().getString(R.string.capture_success)
                                        + AppConfig.Relese.SCREENSHORT);
                        Utils.saveImgToGallery(screenShotImagePath.get(0));
                    }
                }
            } else {
                // Preset shots are copied to the preset's image path; if the task throws, the
                // preset is still added to the popup.
                try {
                    new CopyImgaShootTask(CopyImageHandler, prepoint)
                            .execute(new String[]{(String) Utils.getScreenShotImagePath(contact.contactId, 1).get(0),
                                    Utils.getPrepointPath(contact.contactId, prepoint)});
                } catch (Exception e) {
                    if (prepointPop != null) {
                        prepointPop.addPrepoint(prepoint);
                    }
                }
            }
        } else {
            T.showShort(context, R.string.capture_failed);
        }
    }


    private void initTimeTextView() {
        // Any earlier timestamp view is found by its tag and removed, so repeated displays never
        // stack copies.
        View view = layout_p2p.findViewWithTag("TimeTextView");
        if (view != null) {
            layout_p2p.removeView(view);
        }
        if (contact != null && contact.isPanorama()) {
            TimeTextView = new MoniterTimeTextview(context, pView.getBlackHigh());
            TimeTextView.setTag("TimeTextView");
            layout_p2p.addView(TimeTextView);
        }
        // Keeps the title overlay above the newly added timestamp view.
        titleView.bringToFront();
    }


    private void hideTimeTextView() {
        // Clearing the field makes onVideoPTS and onPreCapture skip the timestamp for non-panorama
        // devices.
        if (TimeTextView != null) {
            layout_p2p.removeView(TimeTextView);
            TimeTextView = null;
        }
    }


    @Override
    public void onPreCapture(int type, int prepoint) {
        // keep the time text so it can be drawn onto the screenshot
        if (TimeTextView != null) {
            TimeTextView.setDrawingCacheEnabled(true);
            TextViewCatch = TimeTextView.getDrawingCache();
        }
    }


    @Override
    protected void onVideoPTS(long videoPTS) {
        // The view update is posted to the UI thread, and skipped when no timestamp view exists.
        if (TimeTextView != null) {
            ((ChangeFocusZoomActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TimeTextView.setTime(videoPTS);
                }
            });
        }
    }


    @Override
    public void onAvBytesPerSec(int bytesPerSec) {
        // Each bitrate report is shown in the title overlay.
        if (titleView != null) {
            titleView.setBitRate(bytesPerSec);
        }
    }


    @Override
    public int getActivityInfoId() {
        return 35;
    }


    @Override
    protected void onGoBack() {

    }


    @Override
    protected void onGoFront() {

    }


    @Override
    protected void onExit() {

    }


    @Override
    protected void onPause() {
        super.onPause();
        P2PConnect.setPlaying(false);
    }


    @Override
    public void onStop() {
        // Going to the background ends the session, unless the password-update dialog is showing,
        // so the screen survives a trip to the password page and its onActivityResult.
        if (updatePwdManger == null || !updatePwdManger.dialogShowing()) {
            reject();
        }
        super.onStop();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExit = true;
        // Back needs two presses within 2000 ms: the first passes a hint to T, the second forces
        // portrait and leaves. For example, presses at 0 and 1.5 s leave, while presses at 0 and 3
        // s only show the hint twice. Both back paths return true.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                T.showShort(context,
                        R.string.press_again_monitor);
                exitTime = System.currentTimeMillis();
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                reject();
            }
        } else {
            isExit = super.onKeyDown(keyCode, event);
        }
        return isExit;

    }


    @Override
    public void onDestroy() {
        // Restores the music stream to currentVolume, which closeVoice leaves unchanged.
        if (audioManager != null)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);

        updatePwdManger.destroyManager();
        // br is unregistered only if regFilter ran.
        if (isRegFilter) {
            unregisterReceiver(br);
            isRegFilter = false;
        }
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.cancelTimer();
        }
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
        // Cancelling the timer and clearing both handlers stops the auto-hide task, the 30-second
        // white-light poll, pending gesture removals and screenshot messages.
        timer.cancel();
        if(whitelightHandler != null){
            whitelightHandler.removeCallbacksAndMessages(null);
        }
        if(CopyImageHandler != null){
            CopyImageHandler.removeCallbacksAndMessages(null);
        }
        // The monitor id is kept when another live view was started, since that screen has set its
        // own.
        if (!isToOtherMonitor) {
            SettingListener.setMonitorID("");
            P2PConnect.setCurrent_state(0);
        }
        if (!((Activity) context).isFinishing()) {
            hindLoadingDialog();
        }
        super.onDestroy();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean touch = false;
        // Hold to talk: pressing asks for microphone permission, or talks if it is already
        // granted, but only while video is live; releasing always stops. A handled event returns
        // true, so no click follows.
        if (v.getId() == R.id.iv_p_speak) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (isMonitoring) {
                        requestAudioPermission();
                        touch = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    noSpeak();
                    touch = true;
                    break;
            }
        } else if (v.getId() == R.id.iv_l_speak) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (isMonitoring) {
                        requestAudioPermission();
                        touch = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    noSpeak();
                    touch = true;
                    break;
            }
        }
        return touch;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The field is updated first, because changeUIByOrientation and later UI code read it.
        screenOrientation = newConfig.orientation;
        changeUIByOrientation();
    }


    private void changeUIByOrientation() {


        // Portrait shows the title, portrait controls and portrait wheel with a 46 dp control bar.
        // Landscape hides the gesture guide, shows the landscape controls and wheel with a 55 dp
        // bar and scales the video; panorama contacts swap the bar for their own control.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_control
                .getLayoutParams();
        RelativeLayout.LayoutParams video_format_Params = (RelativeLayout.LayoutParams) video_format
                .getLayoutParams();
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setHalfScreen(true);
            layout_title.setVisibility(View.VISIBLE);
            p_control.setVisibility(View.VISIBLE);
            iv_full_screen.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            rl_control.setVisibility(View.VISIBLE);
            l_control.setVisibility(View.GONE);
            iv_hangup.setVisibility(View.GONE);
            steeringWheelViewBg.setVisibility(View.VISIBLE);
            landScapeWheelView.setVisibility(View.GONE);

            cbSwitchGesture.setButtonDrawable(R.drawable.check_box_portrait_3d_gesture_switch);

            pView.halfScreen();
            titleView.screenType(1);
            layoutParams.height = Utils.dip2px(context, 46);
            video_format_Params.leftMargin = Utils.dip2px(context, 16);
            changePanFunctionControl(false);
            rl_control.setVisibility(View.VISIBLE);
            if (!contact.isPanorama()) {
                video_format.setVisibility(View.VISIBLE);
            } else {
                video_format.setVisibility(View.GONE);
            }
        } else {
            setHalfScreen(false);
            hideGestureGuide();
            layout_title.setVisibility(View.GONE);
            p_control.setVisibility(View.GONE);
            iv_full_screen.setVisibility(View.GONE);
            l_control.setVisibility(View.VISIBLE);
            iv_hangup.setVisibility(View.VISIBLE);
            steeringWheelViewBg.setVisibility(View.GONE);
            landScapeWheelView.setVisibility(View.VISIBLE);
            titleView.screenType(0);

            cbSwitchGesture.setButtonDrawable(R.drawable.check_box_land_scape_3d_gesture_switch);
            screenScale();
            setPositionName();
            layoutParams.height = Utils.dip2px(context, 55);
            video_format_Params.leftMargin = Utils.dip2px(context, 22.5f);
            if (contact.isPanorama()) {
                rl_control.setVisibility(View.GONE);
                // 开启全景控制器
                changePanFunctionControl(true);
            } else {
                rl_control.setVisibility(View.VISIBLE);
            }
        }
        rl_control.setLayoutParams(layoutParams);
        video_format.setLayoutParams(video_format_Params);
        // The hide timer restarts on every rotation; MyTimerTask acts only in landscape.
        startTimer();
    }


    /**
     * 根据横竖屏屏幕比例缩放视频
     */
    private void screenScale() {
        // In display mode 1 the scale mode decides half or full screen. Otherwise contact type 2
        // stays half screen, matching its 4:3 ratio in getRatio, and other types go full screen.
        if (P2PView.displayMode == 1) {
            if (P2PView.scaleMode == 0) {
                setIsLand(true);
                isFullScreen = false;
                pView.halfScreen();
            } else {
                setIsLand(false);
                isFullScreen = true;
                pView.fullScreen();
            }
        } else {
            if (contact.contactType == 2) {
                setIsLand(true);
                isFullScreen = false;
                pView.halfScreen();
            } else {
                setIsLand(false);
                isFullScreen = true;
                pView.fullScreen();
            }
        }
    }


    private void speak() {
        // The talk path is unmuted before the permission check. Without permission only a hint
        // dialog appears; with it the talk icons, a voice overlay and the closing of the clarity
        // and panorama controls follow.
        setMute(false);
        if (!PermissionUtils.hasAudioPermission()) {
            String hint = PermissionUtils.getHintStr(this, false, Manifest.permission.RECORD_AUDIO);
            if (!TextUtils.isEmpty(hint)){
                PermissionUtils.showHintDialog(this,hint);
            }
        } else {
            iv_p_speak.setImageResource(R.drawable.portrait_speak_p);
            iv_l_speak.setImageResource(R.drawable.ic_send_audio_p);
            isSpeak = true;
            if (speakVoiceState == null) {
                speakVoiceState = new SpeakVoiceState(context, screenOrientation);
                layout_p2p.addView(speakVoiceState);
            } else {
                speakVoiceState.setVisibility(View.VISIBLE);
            }

            if (video_format != null) {
                video_format.close();
            }
            if (PanDisplayControl != null) {
                PanDisplayControl.hindControl();
            }
        }

    }


    private void noSpeak() {
        // Resets both talk icons, mutes the talk path and hides the voice overlay; safe to call
        // when not talking.
        iv_p_speak.setImageResource(R.drawable.portrait_speak);
        iv_l_speak.setImageResource(R.drawable.ic_send_audio);
        setMute(true);
        isSpeak = false;
        if (speakVoiceState != null) {
            speakVoiceState.setVisibility(View.GONE);
        }
    }


    /******************
     * 全景功能下设置 开启
     ***************************/
    /**
     * 切换全景展示模式(180和360)
     */
    private void initDisplay() {
        // Rebuilt on each display: the old selector is removed by its tag, the new one is added
        // hidden, and auto cruise is offered only for 180-degree panorama.
        if (contact != null && contact.isPanorama()) {
            View view = layout_p2p.findViewWithTag("PanDisplayControl");
            if (view != null) {
                layout_p2p.removeView(view);
            }
            PanDisplayControl = new MonitorPanImConView(context, contact);
            PanDisplayControl.setTag("PanDisplayControl");
            PanDisplayControl
                    .setOnMonitorPanClickListner(ItemPanDisplay);
            layout_p2p.addView(PanDisplayControl);
            PanDisplayControl.dissMiss();
            if (contact.is180Panorama()) {
                iv_auto_cruise.setVisibility(View.VISIBLE);
            } else {
                iv_auto_cruise.setVisibility(View.GONE);
            }
        } else {
            Log.e("initDisplay", "mContact==null or mContact is not Panorama");
        }

    }


    /**
     * 显示切换全景模式界面
     */
    private void showDisplay() {
        if (contact != null && contact.isPanorama() && PanDisplayControl != null) {
            PanDisplayControl.show();
        }
    }


    /**
     * 隐藏切换全景模式界面
     */
    private void DismissDisplay() {
        if (contact != null && contact.isPanorama() && PanDisplayControl != null && layout_p2p != null) {
            PanDisplayControl.dissMiss();
            layout_p2p.removeView(PanDisplayControl);

        }
    }


    /**
     * 刷新切换形状
     */
    private void frushFishEyeShape() {
        // Waits 800 ms after accept before setting the default shape.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                changeFishEyeShape();
            }
        }, 800);
    }


    private void changeFishEyeShape() {
        // 180-degree panorama defaults to mode 0 and 360-degree to mode 3, saved and applied
        // together.
        if (contact != null && contact.is180Panorama()) {
            Utils.setSelectMode(contact, 0);
            pView.setShapeType(Utils.getShapeType(contact, 0));
        } else if (contact != null && contact.is360Panorama()) {
            Utils.setSelectMode(contact, 3);
            pView.setShapeType(Utils.getShapeType(contact, 3));
        }
    }


    /**
     * 切换云台控制器的显示模式
     */
    public void changePanFunctionControl(boolean bool) {
        // For panorama, the control bar is created once with a record icon matching isRecording
        // and linked to pView. true sets panorama mode 1 for landscape and false sets 2; other
        // contacts always get 2 and the shape selector is hidden.
        if (contact != null && contact.isPanorama()) {
            if (PanFunction == null) {
                PanFunction = new MonitorPanView(context, contact.subType);
                PanFunction.setTag("PanFunction");
                PanFunction.setOnMonitorPanClickListner(ItemPanClick);

                if (isRecording) {
                    PanFunction.setItemImage(0, new int[]{
                            R.drawable.playback_recoding,
                            R.drawable.playback_recoding_p});
                } else {
                    PanFunction.setItemImage(0, new int[]{
                            R.drawable.playback_recod,
                            R.drawable.playback_recod_p});
                }
                View[] PanFunction_control = {PanFunction};
                pView.setLinkedView(PanFunction_control);
                layout_p2p.addView(PanFunction);
            }
            if (bool) {
                if (pView != null) {
                    pView.setPanoramaMode(1);
                }
            } else {
                if (pView != null) {
                    pView.setPanoramaMode(2);
                }
            }

        } else {
            if (pView != null) {
                pView.setPanoramaMode(2);
            }
            if (PanDisplayControl != null) {
                PanDisplayControl.setVisibility(View.GONE);
            }
        }

    }


    /**
     * 开启或关闭陀螺仪跟踪
     */
    private void changeGyro() {
        // Toggles tracking by sending gesture 5 with 1 to start or 0 to stop, and swaps the icon.
        // While tracking, the orientation listener is paused.
        if (!bSensorTracker) {
            bSensorTracker = true;
            try {
                MediaPlayer.getInstance()._OnGesture(5, 1, 0, 0);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if (PanFunction != null) {
                PanFunction.setItemImage(
                        4,
                        new int[]{
                                R.drawable.monitor_l_pantuo_on,
                                R.drawable.monitor_l_pantuo_on_p});
            }
        } else {
            bSensorTracker = false;
            try {
                MediaPlayer.getInstance()._OnGesture(5, 0, 0, 0);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if (PanFunction != null) {
                PanFunction.setItemImage(4, new int[]{
                        R.drawable.monitor_l_pantuo,
                        R.drawable.monitor_l_pantuo_p});
            }
        }
    }


    private void changeAuto(boolean b) {
        // Every caller here passes true, which sends cruise mode 1 with 2.
        if (b) {
            P2PClient.getInstance().setCruiseMode(1, 2);
        } else {
            P2PClient.getInstance().setCruiseMode(0, -1);
        }
    }


    /**
     * 菜单项点击处理: 预置点、触发列表、开门、布防、白光
     */
    private void controlType(MenuItemView view) {
        // Fun types: 0 opens presets (only with live video), 1 closes the preset popup and opens
        // the sensor switches, 2 opens the door, 3 sends defence 1 or 0 from the item's open
        // state, and 4 flips the white light before sending.
        switch (view.getFunType()) {
            case 0: {
                if (!isMonitoring) {
                    T.showShort(context, R.string.prepoint_cannottosee);
                    break;
                }
                showRememberPontPopWindow();
                break;
            }
            case 1: {
                if (prepointPop != null && prepointPop.isShowing()) {
                    prepointPop.disMiss();
                }
                showSwitchPop(sensors);
                break;
            }
            //开门
            case 2: {
                openDoor();
                break;
            }
            case 3: {
                if (view.isOpen()) {
                    P2PClient.getInstance().setDefenceState(contact.getRealContactID(), contact.getPassword(), 1, contact.getDeviceIp());
                } else {
                    P2PClient.getInstance().setDefenceState(contact.getRealContactID(), contact.getPassword(), 0, contact.getDeviceIp());
                }
                break;
            }
            //打开或关闭白光
            case 4: {
                if ((Integer) view.getTag() == 1) {
                    view.setTag(0);
                    showWhiteLight();
                    P2PClient.getInstance().setWhiteLight(contact.getRealContactID(), contact.getPassword(), 0, contact.getDeviceIp());
                } else {
                    view.setTag(1);
                    showWhiteLight();
                    P2PClient.getInstance().setWhiteLight(contact.getRealContactID(), contact.getPassword(), 1, contact.getDeviceIp());
                }
                break;
            }
            default:
                break;
        }
    }


    /**
     * 开门
     */
    private void openDoor() {
        // A known lock type of 0 uses the wired flow and 1 the wireless one; no reply yet also
        // uses the wired flow, and any other value does nothing.
        if (lockState != -1) {
            if (lockState == 0) {
                wiredLock();
            } else if (lockState == 1) {
                wirelessLock();
            }
        } else {
            wiredLock();
        }
    }


    /**
     * 无线锁
     */
    private void wirelessLock() {
        // Tapping a lock row confirms first. The name is read from preferences under "lock" plus
        // the contact id, with the index as key; unnamed rows are numbered, and an index of 0 or
        // less is shown one higher, so index 0 appears as 1.
        lockPop = new LockPopWindow(context, null, Utils.dip2px(context, 112), lockState, contact.contactId);
        lockPop.setOnLockListener(new LockPopWindow.OnLockListener() {
            @Override
            public void dealLockClick(ImageView iv, int index) {
                lockIndex = index;
                ConfirmOrCancelDialog dialog = new ConfirmOrCancelDialog(context);
                String lockName = SharedPreferencesManager.getInstance().getData(context, "lock" + contact.contactId, "" + lockIndex);
                int showIndex = lockIndex;
                if (index <= 0) {
                    showIndex++;
                }
                if (!TextUtils.isEmpty(lockName)) {
                    dialog.setTitle(getString(R.string.is_open_lock) + lockName);
                } else {
                    dialog.setTitle(getString(R.string.is_open_lock) + getString(R.string.lock) + showIndex);
                }

                dialog.setTextNo(getString(R.string.cancel));
                dialog.setTextYes(getString(R.string.confirm));
                dialog.setOnYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only rows 1 and 2 send a command, row 1 on channel 2 and row 2 on
                        // channel 1; other rows just close the dialog.
                        switch (lockIndex) {
                            case 1:
                                P2PClient.getInstance().controlWirelessLock(getIpDeviceId(), contact.getPassword(), 2, new int[]{-15, 1000, -15}, contact.getDeviceIp());
                                break;
                            case 2:
                                P2PClient.getInstance().controlWirelessLock(getIpDeviceId(), contact.getPassword(), 1, new int[]{-15, 1000, -15}, contact.getDeviceIp());
                                break;
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setOnNoClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }

            @Override
            public void dealLongLockClick(TextView txt, final int index) {
                final InputPasswordDialog inputLockDialog = new InputPasswordDialog(context);
                inputLockDialog.setType(0);
                inputLockDialog.show();
                inputLockDialog.settingDialog(getString(R.string.custom_lock_name), "", getString(R.string.hint_input_lock_name), 100, context.getString(R.string.confirm), context.getString(R.string.cancel), 128);
                inputLockDialog.setInputPasswordClickListener(new InputPasswordDialog.InputPasswordClickListener() {
                    @Override
                    public void onCancelClick() {
                        inputLockDialog.dismiss();
                    }

                    @Override
                    public void onOkClick(String type, String title) {
                        // A long press renames the row: empty names and names longer than 10
                        // characters are rejected, and valid ones are shown and saved under the
                        // same preference key.
                        if (TextUtils.isEmpty(title)) {
                            T.showShort(context, R.string.not_empty);
                            return;
                        } else {
                            if (title.length() > 10) {
                                T.showShort(context, context.getString(R.string.hint_input_error));
                                return;
                            }
                            txt.setText(title);
                            SharedPreferencesManager.getInstance().putData(context, "lock" + contact.contactId, "" + index, title);
                            T.showShort(context, R.string.set_wifi_success);
                            inputLockDialog.dismiss();
                        }
                    }
                });
            }
        });
        lockPop.showAtLocation(pView, Gravity.BOTTOM, 0, 0);
    }


    /**
     * 有线锁
     */
    private void wiredLock() {
        // Confirming sends the command string and the unlock request in that order, then closes
        // the dialog.
        final ConfirmOrCancelDialog dialog = new ConfirmOrCancelDialog(context);
        dialog.setTitle(R.string.confirm_open_door);
        dialog.setTextYes(context.getResources().getString(R.string.confirm));
        dialog.setTextNo(context.getResources().getString(R.string.cancel));
        dialog.setOnNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                P2PClient.getInstance().sendCommand(contact.getRealContactID(), contact.getPassword(), "IPC1anerfa:unlock", contact.getDeviceIp());
                P2PClient.getInstance().unlockDoor(contact.getRealContactID(), contact.getPassword(), contact.getDeviceIp());
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * 获取所有传感器数据
     */
    private void getAllSensorData() {
        // The reply arrives as RET_GET_SENSOR_WORKMODE and fills sensors.
        FisheyeSetHandler.getInstance().sGetSenSorWorkMode(contact.getContactId(), contact.getPassword());
    }


    /**
     * 显示触发列表
     *
     * @param sensors
     */
    private void showSwitchPop(List<Sensor> sensors) {

        // A new popup is built each time with the current sensor list, then told whether sensor
        // data has loaded.
        switchPop = new SwitchPopwindow(context, Utils.dip2px(context, 107), sensors);
        switchPop.setOnSwitchListner(popwindowListner);
        switchPop.showAtLocation(pView, Gravity.BOTTOM, 0, 0);
        switchPop.getSensored(SwitchPopState);
    }


    private void paserSensorData(byte[] data, byte sensorCount, int sensorLen,
                                 byte isExist, int isExitLen) {
        byte[] t = new byte[21];
        // Both checks stop reads past the end. For example, 2 sensors need 2 × 21 + 14 = 56 bytes;
        // with sensorLen 42 and 1 record, 42 + 14 + 24 = 80 bytes are needed.
        if (sensorCount * 21 + 14 > data.length) {
            return;
        }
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
                System.arraycopy(data, sensorLen + 14 + i * 24, temp, 0, 24);
                Sensor sensor1 = new Sensor(0, temp, temp[0]);
                Sensor sensor = getSensorByData(sensor1.getSensorData(), 0);
                // Only control sensors whose 4-byte id is not already in sensors are added, so
                // repeated replies do not duplicate rows.
                if (sensor1.isControlSensor() && sensor == null) {
                    sensors.add(sensor1);
                }
            }
        } else if (data[3] == 1) { // 第二版
            byte[] temp = new byte[49];
            byte[] temp2 = new byte[24];
            for (int i = 0; i < isExist; i++) {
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
     * Requests the lamp state of every control sensor in the list with the same request byte.
     */
    private void getLampState(byte statu) {
        for (Sensor sensor : sensors) {
            if (sensor.isControlSensor()) {
                getLampState(statu, sensor);
            }
        }
    }


    private void getLampState(byte statu, Sensor sensor) {
        // Non-control sensors are skipped; the request goes to getIpDeviceId with that sensor's
        // data.
        if (sensor.isControlSensor()) {
            FisheyeSetHandler.getInstance().sGetLampStatu(getIpDeviceId(),
                    contact.getPassword(), statu,
                    sensor.getSensorData());
        }
    }


    /**
     * Compares the 4 bytes at start with the first 4 bytes of each sensor's data and returns the
     * first match, or null. Replies pass start 4 and the parser passes start 0.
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
        // Returns -1 when the sensor is not in the list.
        int index = sensors.indexOf(sensor);
        return index;
    }


    public void setLocation(int[] location) {
        // Keeps the index of each entry equal to 1; for example {1, 0, 1, 0, 0} gives [0, 2].
        preSetLocations.clear();
        for (int i = 0; i < location.length; i++) {
            if (location[i] == 1) {
                preSetLocations.add(i);
            }
        }
    }


    private void showRememberPontPopWindow() {
        // A new popup is built only when none is showing, so the preset byte it reads is the one
        // from the latest reply.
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
        // After confirmation the loading dialog opens and option 1 is sent with the PrePoints
        // value; location is not used.
        dialog.setOnButtonOkListener(new NormalDialog.OnButtonOkListener() {

            @Override
            public void onClick() {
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
        // Only one loading dialog at a time. After 10 seconds without a reply, other_was_checking
        // goes to T; replies close it through hindLoadingDialog.
        if (loadDialog == null || !loadDialog.isShowing()) {
            loadDialog = new NormalDialog(context);
            loadDialog.showLoadingDialog();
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
     * Clamps to 0 to 10 and sends only if the last send, stored in SharedPreferences, was more
     * than 4000 ms ago. For example, 11 becomes 10; a request 3 s after the last one sends nothing
     * and leaves currentPosition unchanged.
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
        // Alarm types 13 and 54 put the banner in state 2, others in state 0. A banner is created
        // only once, and is moved down when the menu strip is not empty.
        int state = 0;
        if (type == 13 || type == 54) {// 呼叫
            state = 2;
        }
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
        // Removes the banner from the layout and clears the flag; the alarmClose reference itself
        // is kept.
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
                if (closeVoice != null) {
                    closeVoice.setVisibility(View.GONE);
                }
                // The same contact object as the field is addressed by getIpDeviceId; any other
                // contact by its real id.
                FisheyeSetHandler.getInstance().sKeepClientCmd(
                        contact == ChangeFocusZoomActivity.this.contact ? getIpDeviceId() : contact.getRealContactID(),
                        contact.getPassword());
            }
        });
        dialog.showNormalDialog();
    }


    private void NewMessageDialog(String content, String bundealid,
                                  boolean CanBut, AlarmMessage AlarmMsg) {
        // A newer alarm dialog replaces one that is still showing.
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
        // Unknown contacts are unbound with device ip 0; the loading dialog waits for
        // DELETE_BINDALARM_ID.
        dialog.setOnButtonOkListener(new NormalDialog.OnButtonOkListener() {
            @Override
            public void onClick() {
                Contact cact = FList.getInstance().getContactById(bundealid);
                P2PClient.getInstance().unbindAlarm(bundealid,
                        cact == null ? 0 : cact.getDeviceIp());
                dialog.dismiss();
                showLoadingDialog();
            }
        });
        dialog.showDialog();
    }


    private void seeMonitor(String contactId) {// 看其他设备
        // Known devices are watched at once; unknown ones ask for a password through
        // createPassDialog.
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
        pView.gestureEnabled = false;
        isMonitoring = false;
        connectSenconde = false;
        isSupportPrepoint = false;
        isSupportFoucusZoom = false;
        isFirstShowRtspUpdate = false;
        if (alarmMessage != null && alarmMessage.getAlarmType() == 13) {// 呼叫
            isSurpportOpenDoor = true;
        } else {
            isSurpportOpenDoor = false;
        }
        isCallAnother = true;
        isRequestRecord = true;
        lampItem = null;

        // Panorama and non-HXST devices open their own live view, which finishes this one; other
        // devices reuse this screen with a rebuilt menu, a new clarity list and a new call.
        if (contact.isPanorama()) {
            toMoniterPanoma(contact);
        } else if (!Utils.isHXSTDevice(contact)) {
            toMoniterActivity(contact);
        } else {
            pView.setPanorama(contact.getSubType());
            title.setText(contact.contactId);
            loadErrorView.setLoading();
            loadErrorView.setVisibility(View.VISIBLE);
            list.clear();
            control_list.clearDatas();
            initVideoFormat();
            hideAlarmCloseVoice();
            initUIbyDeviceType();
            // In landscape the controls start hidden for the new device.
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
        // On managed shared devices without permission 4, talking is turned off and both talk
        // buttons are disabled or hidden.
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
     * Appends to list without clearing it, so callAnotherDevice clears list and the strip first.
     * Smart-home contacts get a sensor item (not for shared ones) and lose the defence icon.
     */
    private void initUIbyDeviceType() {
        if (contact.isSmartHomeContatct()) {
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
        // Contact type 5 and door calls use click toggles plus an unlock item; all others use hold
        // to talk through onTouch.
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


    private void createPassDialog(final String contactId) {
        // The entered password reaches listener.check together with this contact id.
        passworddialog = new MyInputPassDialog(context,
                Utils.getStringByResouceID(R.string.check), contactId, getResources()
                .getString(R.string.input_device_pwd), listener);
        passworddialog.show();
    }


    private void closecreatePassDialog(final String contactId,
                                       AlarmCloseVoice closeAlarmCloseVoice) {
        // The banner is kept so closelistener can switch it to loading after the password.
        alarmCloseVoice = closeAlarmCloseVoice;
        closepassworddialog = new MyInputPassDialog(context,
                Utils.getStringByResouceID(R.string.mute_the_alarm), contactId, getResources()
                .getString(R.string.input_device_pwd), closelistener);
        closepassworddialog.show();
    }


    private boolean isValidPwd(String pwd) {
        // Blank input after trimming is refused, as is input longer than 30 characters; the
        // untrimmed length is checked.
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
        // Ignored in portrait. In landscape it runs the hide or show animations; animationListener
        // completes the toggle, and showing restarts the five-second hide timer.
        if ((int) screenOrientation == 1) {// 竖屏不处理
            return;
        }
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
            startTimer();
        }
    }




    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning gestures off also removes any gesture picture still shown.
        if (R.id.cb_switch_gesture == buttonView.getId()) {
            if (isChecked) {
                T.show(this, getResources().getString(R.string.three_d_gesture_is_opened),
                        2000);

            } else {
                T.show(this, getResources().getString(R.string.three_d_gesture_is_closed),
                        2000);
                layout_p2p.removeView(threeDGestureView);
            }

        }
    }



    @Override
    public void onDirectionChange(CameraSteeringWheelView.CommandOption type, byte[] command) {
        // Direction commands are sent only while the load or error view is not visible.
        if(loadErrorView==null || loadErrorView.getVisibility()!= View.VISIBLE){
            MediaPlayer.getInstance().native_p2p_hxst_control(type.cmdOption,command);
            Log.d("get_change_direction","type = "+type);

        }

    }


    @Override
    public void onCloseBTClick(int flag) {
        // Called when the password-update dialog closes, and starts monitoring.
        startMonitor();
    }


    private void startTimer(){
        // The previous task is cancelled, so only the most recent one hides the controls after
        // 5000 ms.
        if(timerTask!=null){
            timerTask.cancel();

        }
        timerTask=new MyTimerTask();
        timer.schedule(timerTask,5000);

    }



    public void showSingleHangupDialog() {
        // Confirming and any other dismissal both leave the session.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new ConfirmDialog(context);
            confirmDialog.setTitle(getResources().getString(R.string.device_wait_network));
            confirmDialog.setOnComfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reject();



                }
            });
            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    reject();
                }
            });
            confirmDialog.show();
        }
    }


    public void getRatio(int[] factor){
        // Panorama uses 1. Otherwise {1, 0} gives 4:3, {1, anything else} gives 16:9, and any
        // other first value gives 4:3 for contact type 2 and 16:9 for the rest.
        if(contact.isPanorama()){
            ratio=1;
        }else {
            if (factor[0] == 1) {
                if (factor[1] == 0) {
                    ratio = 1.33333333f;
                } else {
                    ratio = 16f / 9f;
                }
            } else {
                if (contact.contactType == 2)
                    ratio = 4f / 3f;
                else
                    ratio = 16f / 9f;
            }
        }
    }



    private void setLampState(boolean lightState) {
        if (lampItem != null) {
            if (lightState) {
                if (!lampItem.isOpen()) {
                    lampItem.setOpen(true);
                    return;
                }
            } else {
                if (lampItem.isOpen()) {
                    lampItem.setOpen(true);
                    return;
                }
            }
            lampItem.setOpen(false);
        }
    }


    @Override
    protected int onPreFinshByLoginAnother() {
        // The session is released before the base class handles a login from another place.
        reject();
        return super.onPreFinshByLoginAnother();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 comes back from the password-update web page: results 1 to 3 go to the
        // manager, and anything else closes its dialogs and starts monitoring.
        if (2 == requestCode) {
            //从H5修改密码界面回来
            if (1 == resultCode || 2 == resultCode || 3 == resultCode) {
                updatePwdManger.comeBackFromH5Web(resultCode);
                updatePwdManger.closeAllDialog();
            } else {
                updatePwdManger.closeAllDialog();
                startMonitor();
            }

        }


    }


    private void showOrHideSetByAddType() {


    }


    private void setSettingIsHide(boolean isLandscape) {
        // Shared devices never show settings; otherwise true hides it and false shows it.
        if (contact.getAddType() == 2) {
            iv_set.setVisibility(View.GONE);
            return;
        }

        if (isLandscape) {
            iv_set.setVisibility(View.GONE);
        } else {

            iv_set.setVisibility(View.VISIBLE);
        }

    }


    private void toMoniterPanoma(Contact contact){

        if(contact!=null){
            // Hands this contact to the panorama screen with auto-record on, then marks the
            // handover so onDestroy keeps the monitor id, and leaves.
            Intent intent = new Intent(this, PanoramaActivity.class);
            IntentUtils.getInstance().changeMoniterIntent(context,contact,intent);
            intent.putExtra("contact",contact);
            intent.putExtra("requestRecord", true);
            intent.putExtra("connectType", 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            isToPanorma=true;
            isToOtherMonitor = true;
            reject();


        }
    }


    private void toMoniterActivity(Contact contact){
        if(contact!=null){
            // Same handover as toMoniterPanoma, but into the general monitor screen.
            Intent intent = new Intent(this, MonitorActivity.class);
            IntentUtils.getInstance().changeMoniterIntent(context,contact,intent);
            intent.putExtra("contact",contact);
            intent.putExtra("requestRecord", true);
            intent.putExtra("connectType", 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            isToPanorma=false;
            isToOtherMonitor = true;
            reject();


        }
    }


    private void showGuideLayout(int size){
        // Only for pan-tilt devices on first use: the guide is added once to the window content
        // and the preference is cleared so it is not shown again. Only size 0 shows it.
        if (contact.isSupportShakeHead() && isShowGuide()) {
            parent = (ViewGroup) findViewById(android.R.id.content);
            GuideRelayout layoutGuideNew = (GuideRelayout) parent.findViewWithTag("guide");
            if (layoutGuideNew == null) {
                layoutGuideNew = (GuideRelayout) LayoutInflater.from(this).inflate(R.layout.view_guide_three_d_gesture_monitor, null);
            }
            if(size==0){
                if(!layoutGuideNew.isShown()){
                    guideClickCount=0;
                    guideTipTV=(TextView) layoutGuideNew.findViewById(R.id.tx_tips);
                    guideTipTV.setTypeface(TextViewUtils.setTypeFont(guideTipTV,"happy.ttf"));
                    guideTipTV.setText(R.string.three_d_gesture_focus_guide_tips);
                    guideImageIV=(ImageView) layoutGuideNew.findViewById(R.id.iv_raw);
                    layoutGuideNew.setTag("guide");
                    parent.addView(layoutGuideNew);
                    setShowGuide();
                    layoutGuideNew.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 每次点击切换到下一条引导，最后一次点击关闭引导
                            guideClickCount++;
                            if(1==guideClickCount){
                                guideTipTV.setText(R.string.three_d_gesture_picture_zoom_in_guide_tips);
                                guideImageIV.setImageResource(R.drawable.zoom_direction_control_guide_move_to_bottomright);
                            }else if(2==guideClickCount){
                                guideTipTV.setText(R.string.three_d_gesture_picture_zoom_out_guide_tips);
                                guideImageIV.setImageResource(R.drawable.zoom_direction_control_guide_move_to_topleft);
                            }else{
                                v.setVisibility(View.GONE);
                                parent.removeView(v);
                            }
                        }
                    });

                }

            }

        }

    }


    private boolean isShowGuide(){

        // True until setShowGuide stores false.
        return SharedPreferencesManager.getInstance().getIsFirstUseGestureMoniter(context);
    }


    private void setShowGuide(){
        SharedPreferencesManager.getInstance().putIsFirstUseGestureMoniter(context,false);
    }


    private int getGuideTopMargin(int size){
        // Top margin equals title height plus half of four fifths of the rest of the screen minus
        // 192 dp. For example, screen 1920, title 168 and 192 dp as 576 give 168 + (1401 − 576) /
        // 2 = 580.
        int dp56=(int)context.getResources().getDimension(R.dimen.title_height);
        int yu=MyApp.SCREENHIGHT-dp56;
        int zhixiang=Utils.dip2px(context,192);
        return dp56+(yu*4/5-zhixiang)/2;
    }


    private void showGestureGuide(){
        // Shown once per install, only in portrait and only for pan-tilt devices; the Set button
        // opens the system settings screen with this contact.
        if (contact.isSupportShakeHead() && SharedPreferencesManager.getInstance().getBooleanData(context, "is_show_monitor_getsture_guide") == false&&screenOrientation!=Configuration.ORIENTATION_LANDSCAPE) {
            parent = (ViewGroup) findViewById(android.R.id.content);
            guide = (GuideRelayout) parent.findViewWithTag("gesture_guide");
            if (guide == null) {


                guide = (GuideRelayout) LayoutInflater.from(this).inflate(R.layout.monitor_gesture_guide, null);
                ImageView iv_close = (ImageView) guide.findViewById(R.id.iv_close);

                TextView tx_flip=(TextView) guide.findViewById(R.id.tx_flip);
                TextView tx_flip_h=(TextView) guide.findViewById(R.id.tx_flip_h);
                TextView tx_flip_v=(TextView) guide.findViewById(R.id.tx_flip_v);
                Button bt_set=(Button)guide.findViewById(R.id.bt_set);
                tx_flip.setText(Utils.getThreeColorSizeStyleString(getResources().getString(R.string.flip_gesture1),getResources().getString(R.string.flip_gesture2),getResources().getString(R.string.flip_gesture3),getResources().getColor(R.color.white),getResources().getColor(R.color.gesture_orange),getResources().getColor(R.color.white),(int)getResources().getDimension(R.dimen.text_size), (int)getResources().getDimension(R.dimen.text_size), (int)getResources().getDimension(R.dimen.text_size)));
                if(Utils.isZhOrEn()){
                    Typeface typeface=Typeface.createFromAsset(getAssets(),"fonts/happy.ttf");
                    tx_flip.setTypeface(typeface);
                    tx_flip_h.setTypeface(typeface);
                    tx_flip_v.setTypeface(typeface);
                    bt_set.setTypeface(typeface);


                }

                iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guide.setVisibility(View.GONE);
                        parent.removeView(guide);
                    }
                });
                bt_set.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guide.setVisibility(View.GONE);
                        parent.removeView(guide);
                        Intent intent=new Intent();
                        intent.setClass(context, SettingSystemActivity.class);
                        intent.putExtra("contact",contact);
                        intent.putExtra("connectType",connectType);
                        intent.putExtra("isMonitor",true);
                        startActivity(intent);

                    }
                });
                guide.setTag("gesture_guide");
                parent.addView(guide);
                SharedPreferencesManager.getInstance().putBooleanData(context, "is_show_monitor_getsture_guide", true);
            }
        }

    }


    private void hideGestureGuide(){
        // Called on switching to landscape, so the portrait-only guide never shows there.
        parent = (ViewGroup) findViewById(android.R.id.content);
        guide = (GuideRelayout) parent.findViewWithTag("gesture_guide");
        if(guide!=null) {
            guide.setVisibility(View.GONE);
            parent.removeView(guide);
        }
    }




    private void requestAudioPermission(){
        // Speaks at once when the microphone is granted; otherwise request 1 follows, and its
        // accept branch opens audio recording.
        if(!PermissionUtils.hasPermissions(this,Manifest.permission.RECORD_AUDIO)){
            PermissionUtils.getPermissionCombined(this,1, permissionCombinedResult,Manifest.permission.RECORD_AUDIO);
        }else{
            speak();
        }
    }


    private void showOfflineView(String str){
        // The load and error view is removed, so the offline panel is the only status shown.
        ll_offline.setVisibility(View.VISIBLE);
        layout_p2p.removeView(loadErrorView);
        tx_open_offline_notify.setVisibility(View.GONE);
        tx_offline_time.setText(str);
    }



    public void showDeleteDialog(){
        // Confirming finishes the screen, since the user no longer has access to this device.
        if (deleteDialog == null || !deleteDialog.isShowing())
        {
            deleteDialog = new ConfirmDialog(context);
            deleteDialog.setTitle(context.getResources().getString(R.string.delete_by_owner));
            deleteDialog.setGravity(android.view.Gravity.CENTER);
            deleteDialog.setTxButton(context.getResources().getString(R.string.i_get_it));
            deleteDialog.setOnComfirmClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if(deleteDialog!=null) {
                        deleteDialog.dismiss();
                    }
                    finish();
                }
            });
            deleteDialog.show();
        }
    }



    public void showPasswordErrorDialog(){
        // Without a contact a generic error dialog appears; add type 1 gets the reset notice, 2
        // the invalid-share notice, and others a password prompt.
        if(contact==null) {
            if (passwordErrorDialog == null) {
                passwordErrorDialog = new PasswordErrorDialog(this);
            }
            if (!passwordErrorDialog.isShowing()) {
                passwordErrorDialog.show();
            }
        }else{
            if(contact.getAddType() == 1){
                showResetDialog();

            }else if(contact.getAddType() == 2){
                showUnUseDialog();
            }else {
                showPasswordInput(contact);
            }
        }
    }


    public void showPasswordError(Context context,Contact contact){
        // Same choice as showPasswordErrorDialog, except that other add types get the generic
        // error dialog instead of a prompt.
        if (contact == null) {
            if (passwordErrorDialog == null) {
                passwordErrorDialog = new PasswordErrorDialog(context);
            }
            if (!passwordErrorDialog.isShowing()) {
                passwordErrorDialog.show();
            }
        } else {
            if (contact.getAddType() == 1) {
                showResetDialog();

            } else if (contact.getAddType() == 2) {
                showUnUseDialog();
            } else {
                if (passwordErrorDialog == null) {
                    passwordErrorDialog = new PasswordErrorDialog(context);
                }
                if (!passwordErrorDialog.isShowing()) {
                    passwordErrorDialog.show();
                }
            }
        }
    }


    public void showResetDialog(){
        // Confirming finishes the screen.
        if (resetDialog == null || !resetDialog.isShowing())
        {
            resetDialog = new ConfirmDialog(this);
            resetDialog.setTitle(getResources().getString(R.string.insufficient_permissions)+"!\n"+getResources().getString(R.string.master_reset_device));
            resetDialog.setGravity(android.view.Gravity.CENTER);
            resetDialog.setTxButton(getResources().getString(R.string.i_get_it));
            resetDialog.setOnComfirmClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if(resetDialog!=null) {
                        resetDialog.dismiss();
                    }
                    finish();
                }
            });
            resetDialog.show();
        }
    }



    public void showPasswordInput(Contact contact){
        // A new prompt is built only when none is showing, and its OK goes to
        // inputPwdClickListener.
        if (inputPwdDialog == null || !inputPwdDialog.isShowing()) {
            inputPwdDialog = new InputPasswordDialog(this);
            inputPwdDialog.setInputPasswordClickListener(inputPwdClickListener);
            inputPwdDialog.setContactId(contact.contactId);
            inputPwdDialog.show();
        }
    }


    public void showUnUseDialog(){
        // Confirming finishes the screen.
        if (unUseDialog == null || !unUseDialog.isShowing())
        {
            unUseDialog = new ConfirmDialog(this);
            unUseDialog.setTitle(getResources().getString(R.string.share_device_invalid));
            unUseDialog.setGravity(android.view.Gravity.CENTER);
            unUseDialog.setTxButton(getResources().getString(R.string.i_get_it));
            unUseDialog.setOnComfirmClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if(unUseDialog!=null) {
                        unUseDialog.dismiss();
                    }
                    finish();
                }
            });
            unUseDialog.show();
        }
    }


    /**
     * Closes any password or access dialog left from the previous device before switching.
     */
    private void callAnotherDismissDialog() {
        if (unUseDialog != null) {
            if (unUseDialog.isShowing()) {
                unUseDialog.dismiss();
            }
        }
        if (resetDialog != null) {
            if (resetDialog.isShowing()) {
                resetDialog.dismiss();
            }
        }
        if (inputPwdDialog != null) {
            if (inputPwdDialog.isShowing()) {
                inputPwdDialog.dismiss();
            }
        }
        if (passwordErrorDialog != null) {
            if (passwordErrorDialog.isShowing()) {
                passwordErrorDialog.dismiss();
            }
        }
    }

}
