/*
 * Runs a live viewing session for the camera contact passed in the launching intent, drawing video
 * through the panorama base activity and layering overlays and controls on top. onCreate reads the
 * contact and flags and builds the UI. It then either shows a password or permission dialog, or
 * registers the broadcast receiver and runs initData, which may check for an app update before
 * starting the call. Call progress arrives as broadcasts handled by br: accept opens audio, ready
 * starts playback, and display marks the session as monitoring and shows the overlays. Talk,
 * record, screenshot, mute, lock, lamp and preset actions send commands through P2PClient.
 * reject() ends the call and finishes the activity, guarded by isReject.
 */
package com.landalia;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.hdl.log.AppLogger;
import com.landalia.activity.MainControlActivity;
import com.landalia.activity.ModifyRTSPPasswordActivity;
import com.landalia.activity.NetworkModeActivity;
import com.landalia.data.Contact;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.entity.LocalRec;
import com.landalia.entity.Sensor;
import com.landalia.fisheye.FisheyeSetHandler;
import com.landalia.global.AppConfig;
import com.landalia.global.FList;
import com.landalia.global.MyApp;
import com.landalia.global.NpcCommon;
import com.landalia.listener.DrawTextImageTask;
import com.landalia.syncdevice.NetDeviceOptioner;
import com.landalia.utils.AppUpdateUtil;
import com.landalia.utils.LocalRecUtils;
import com.landalia.utils.PermissionUtils;
import com.landalia.utils.T;
import com.landalia.utils.UpdatePwdManger;
import com.landalia.utils.Utils;
import com.landalia.utils.WifiUtils;
import com.landalia.widget.ConfirmDialog;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.DevOfflinePromptDialog;
import com.landalia.widget.HeaderView;
import com.landalia.widget.InputPasswordDialog;
import com.landalia.widget.LockPopWindow;
import com.landalia.widget.MobileFlowTipView;
import com.landalia.widget.MoniterTimeTextview;
import com.landalia.widget.MonitorLoadErrorView;
import com.landalia.widget.MonitorTitleView;
import com.landalia.widget.NormalDialog;
import com.landalia.widget.PasswordErrorDialog;
import com.landalia.widget.PromptDialog2;
import com.landalia.widget.RelativeP2PView;
import com.landalia.widget.RememberPontPopWindow;
import com.landalia.widget.ScreenShotDialog;
import com.landalia.widget.SpeakVoiceState;
import com.landalia.widget.SwitchPopwindow;
import com.landalia.widget.UpdatePwdDialog;
import com.landalia.widget.VideoStatusView;
import com.landalia.widget.control.MonitorPanImConView;
import com.landalia.widget.control.MonitorPanView;
import com.landalia.widget.menulist.MenuItemView;
import com.landalia.widget.menulist.MenuRecycleView;
import com.landalia.widget.prepointPopwindow;
import com.cydara.entity.AppUpdateResult;
import com.cydara.http.HttpMethods;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PClient;
import com.p2p.core.config.AccountApi;
import com.p2p.core.pano.BasePanoActivity;
import com.p2p.core.pano.PanoParentRelativelayout;
import com.p2p.core.update.AppUpdateState;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for every toolbar button wired in initUI, and as the password-update
 * callback whose onCloseBTClick starts monitoring again.
 */
public class PanoramaActivity extends BasePanoActivity implements View.OnClickListener, UpdatePwdManger.OnUpdatePwdDialogListener{


    /**
     * Request codes passed to PermissionUtils.getPermissionCombined; permissionCombinedResult
     * matches them to choose which action runs once permission is granted.
     */
    public static final int REQUEST_AUDIO_SPEAK_PERMISSION_ID = 1;
    public static final int REQUEST_RECORD_VIDEO_PERMISSION_ID = 2;
    public static final int REQUEST_SCREEN_SHOT_PERMISSION_ID = 3;

    private Context context;
    private HeaderView header_view;

    private LinearLayout p_control;
    private ImageView iv_p_speak;
    private ImageView iv_p_video;
    private ImageView iv_p_screenshot;
    private ImageView iv_p_voice;
    TextView tx_help, tx_open_offline_notify;
    private LinearLayout l_control;
    private ImageView iv_full_screen;
    private TextView title;
    private ImageView iv_hangup;
    private ImageView iv_l_voice;
    private ImageView iv_l_screenshot;
    private ImageView iv_defence_state;
    private ImageView iv_l_speak;
    private ImageView iv_l_video;

    private RelativeLayout layout_title;

    /**
     * Obtained in getCurrentAndMaxVolume and used only on STREAM_MUSIC, which openVoice,
     * closeVoice and onDestroy change directly.
     */
    private AudioManager audioManager;


    // data
    private int maxVolume;
    /**
     * Last known music volume, read at start. Volume keys move it within 0..maxVolume in
     * dispatchKeyEvent. closeVoice leaves it untouched, so openVoice and onDestroy can put the
     * stream back to this level.
     */
    private int currentVolume;

    private Contact mContact;
    private NormalDialog loadDialog;

    /**
     * Set by regFilter. onDestroy unregisters br only when this is true, because regFilter never
     * runs for a contact that cannot monitor.
     */
    private boolean isRegFilter = false;
    private ImageView back_btn;

    private boolean isSurpportOpenDoor = false;


    private RelativeP2PView layout_p2p;

    private boolean isShowScreenShot = false;
    private MonitorLoadErrorView loadErrorView;

    /**
     * True while talk mode is on; full-screen clicks and the title back button are ignored while
     * it is set.
     */
    private boolean isSpeak = false;
    /**
     * True while the speaker is muted. It is toggled by openVoice and closeVoice, and set when the
     * volume keys reach 0.
     */
    private boolean isCloseVoice = false;
    /**
     * Taken from the "requestRecord" extra; with the auto-record setting on, P2P_READY starts one
     * recording and delayStartRecord clears the flag.
     */
    private boolean isRequestRecord = false;

    LinearLayout ll_offline;
    TextView tx_offline_time;
    PasswordErrorDialog passwordErrorDialog;
    ConfirmDialog confirmDialog;
    ConfirmDialog deleteDialog;
    ConfirmDialog unUseDialog;
    private InputPasswordDialog inputPwdDialog;

    ConfirmDialog resetDialog;

    private Handler whitelightHandler;
    private MonitorTitleView titleView;
    private VideoStatusView vRecordStatus;

    private RelativeLayout rl_control;

    private MenuRecycleView control_list;
    private ArrayList<MenuItemView> list = new ArrayList<>();
    /**
     * True between a successful startRecord and stopMonitorReocding; reject and the landscape
     * record button read it to decide what to stop or which icon to draw.
     */
    private boolean isRecording = false;
    /**
     * Becomes true on RET_P2PDISPLAY. Talking, recording, presets and reject's header snapshot all
     * require it.
     */
    private boolean isMonitoring = false;
    /**
     * Allows one automatic retry in showError; set after that retry or once video displays, so
     * later failures show the error view instead.
     */
    private boolean connectSenconde = false;
    /**
     * Guard for reject so repeated hang-up paths finish only once; startMonitor clears it for a
     * new call.
     */
    private boolean isReject = false;
    /**
     * Whether the landscape title and controls are on screen; flipped only when a hide or show
     * animation ends.
     */
    private boolean isShowControl = true;
    /**
     * Crop ratio in percent, so 100 becomes 1.0f when passed to setCutRatio; crop centre values
     * are in thousandths, so 500 means 0.5f.
     */
    private int curCutRatio = 100;
    private int curCutX = 500, curCutY = 500;

    private MobileFlowTipView llMobileFlowTip;
    /**
     * 180°
     */
    private ImageView iv_auto_cruise;
    private MonitorPanView PanFunction;
    private MonitorPanImConView PanDisplayControl;
    private RememberPontPopWindow prepointPop;
    boolean isH265 = false;
    private ImageView iv_set;


    /**
     * One callback serves all three request codes. ACCEPT runs the action, REFUSE_ONCE shows a
     * short hint, and REFUSE_FOREVER shows a hint dialog. Nothing appears when PermissionUtils
     * returns an empty hint string.
     */
    PermissionUtils.OnPermissionCombinedResult permissionCombinedResult = new PermissionUtils.OnPermissionCombinedResult() {
        @Override
        public void onResult(int requestCode, PermissionUtils.PermissionResultType resultType) {
            if (REQUEST_AUDIO_SPEAK_PERMISSION_ID == requestCode) {//录音权限申请回调处理
                switch (resultType) {
                    case ACCEPT:
                        // With microphone permission granted, audio capture is opened through
                        // MediaPlayer.
                        MediaPlayer.openAudioRecord();
                        break;
                    case REFUSE_ONCE:
                        String hintStr = PermissionUtils.getHintStr(PanoramaActivity.this, true, Manifest.permission.RECORD_AUDIO);
                        if (!TextUtils.isEmpty(hintStr)) {
                            T.show(PanoramaActivity.this, hintStr, 2000);
                        }
                        break;
                    case REFUSE_FOREVER:
                        String hintStr2 = PermissionUtils.getHintStr(PanoramaActivity.this, false, Manifest.permission.RECORD_AUDIO);
                        if (!TextUtils.isEmpty(hintStr2)) {
                            PermissionUtils.showHintDialog(PanoramaActivity.this, hintStr2);
                        }
                        break;
                }
            } else if (REQUEST_RECORD_VIDEO_PERMISSION_ID == requestCode) {//录像权限回调处理
                switch (resultType) {
                    case ACCEPT:
                        // videoRecord toggles recording and still returns early when not
                        // monitoring or on a fast second click.
                        videoRecord();
                        break;
                    case REFUSE_ONCE:
                        String hintStr = PermissionUtils.getHintStr(PanoramaActivity.this, true, Manifest.permission.READ_EXTERNAL_STORAGE);
                        if (!TextUtils.isEmpty(hintStr)) {
                            T.show(PanoramaActivity.this, hintStr, 2000);
                        }
                        break;
                    case REFUSE_FOREVER:
                        String hintStr2 = PermissionUtils.getHintStr(PanoramaActivity.this, false, Manifest.permission.READ_EXTERNAL_STORAGE);
                        if (!TextUtils.isEmpty(hintStr2)) {
                            PermissionUtils.showHintDialog(PanoramaActivity.this, hintStr2);
                        }
                        break;
                }
            } else if (REQUEST_SCREEN_SHOT_PERMISSION_ID == requestCode) {//截屏权限申请回调处理
                switch (resultType) {
                    case ACCEPT:
                        // onPreCapture caches the time overlay bitmap before capture(0), so the
                        // image drawn after the capture can include the playback time.
                        onPreCapture(1, -1);
                        capture(0);
                        break;
                    case REFUSE_ONCE:
                        String hintStr = PermissionUtils.getHintStr(PanoramaActivity.this, true, Manifest.permission.READ_EXTERNAL_STORAGE);
                        if (!TextUtils.isEmpty(hintStr)) {
                            T.show(PanoramaActivity.this, hintStr, 2000);
                        }
                        break;
                    case REFUSE_FOREVER:
                        String hintStr2 = PermissionUtils.getHintStr(PanoramaActivity.this, false, Manifest.permission.READ_EXTERNAL_STORAGE);
                        if (!TextUtils.isEmpty(hintStr2)) {
                            PermissionUtils.showHintDialog(PanoramaActivity.this, hintStr2);
                        }
                        break;
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the contact must be read before initUI, because initUI and showSpearkUI
        // dereference mContact without a null check on every path.
        super.onCreate(savedInstanceState);
        addStatusBar();
        setContentView(R.layout.activity_panamo);
        context = this;
        setWindowFlag();
        // The launching intent must carry a "contact" extra; mContact is used unchecked right
        // below.
        mContact = (Contact) getIntent().getSerializableExtra("contact");
        connectType = getIntent().getIntExtra("connectType", 0);
        isRequestRecord = getIntent().getBooleanExtra("requestRecord", false);
        needUpdatePwd = getIntent().getBooleanExtra("needUpdatePwd", false);
        initUI();
        showSpearkUI();
        // A contact that cannot monitor only gets the password-error flow. No receiver is
        // registered and no call starts, so onDestroy skips unregistering.
        if (!mContact.isCanMonitor()) {
            showPasswordErrorDialog();
        } else {
            getCurrentAndMaxVolume();
            regFilter();
            setDefaultVolume();
            // A stored ratio of 0 keeps the default 100, which means no crop.
            if (mContact.getCutRatio() != 0) {
                curCutRatio = mContact.getCutRatio();
            }
            initData();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Marks playback active while visible; onPause clears it.
        P2PConnect.setPlaying(true);
    }

    private void setWindowFlag() {
        Utils.setKeepScreenOn(getWindow());
    }


    /**
     * Read from the "connectType" extra, default 0. With an offline contact, 0 shows the offline
     * panel while any other value still calls. Value 1 also enables the hang-up dialog on a reject
     * with code 9.
     */
    private int connectType;

    /**
     * Binds views and attaches this as their click listener. It adds the error and title overlays
     * to layout_p2p, then builds device-specific menu items. loadErrorView must exist before
     * UpdatePwdManger is created, because the manager receives it.
     */
    private void initUI() {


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

        control_list = (MenuRecycleView) findViewById(R.id.control_list);

        iv_auto_cruise = (ImageView) findViewById(R.id.iv_auto_cruise);

        iv_set = (ImageView) findViewById(R.id.iv_set);

        tx_offline_time = (TextView) findViewById(R.id.tx_offline_time);
        tx_help = (TextView) findViewById(R.id.tx_help);
        tx_open_offline_notify = (TextView) findViewById(R.id.tx_open_offline_notify);

        ll_offline = (LinearLayout) findViewById(R.id.ll_offline);

        llMobileFlowTip = (MobileFlowTipView) findViewById(R.id.mftv_monitor_mobile_flow_tip);
        // When the phone is on mobile data, a data-usage tip is shown over the video.
        if (WifiUtils.isMobileConnected(context)) {
            llMobileFlowTip.show();
        }


        tx_help.setOnClickListener(this);
        tx_open_offline_notify.setOnClickListener(this);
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
        iv_set.setOnClickListener(this);
        header_view.setBlackFore();

        if (mContact != null) {
            header_view.updateMonitorImage(mContact.contactId);
            // The device name is shown limited to 12 characters by Utils.setTextWithLimit.
            Utils.setTextWithLimit(title, mContact.contactName, 12);
        }

        loadErrorView = new MonitorLoadErrorView(context);
        loadErrorView.setRefreshClickListener(refreshClickListener);
        layout_p2p.addView(loadErrorView);

        titleView = new MonitorTitleView(context);
        titleView.setBackClickListener(backClickListener);
        layout_p2p.addView(titleView);

        initUIbyDeviceType();

        // Starts as portrait until onConfigurationChanged reports a different orientation.
        screenOrientation = Configuration.ORIENTATION_PORTRAIT;
        updatePwdManger = new UpdatePwdManger(this, mContact, loadErrorView, this);
        layout_p2p.setScreenShotListener(screenShotListener);
        showOrHideSetByAddType();
        // Settings stay hidden until RET_P2PDISPLAY calls setSettingIsHide(false); shared devices
        // keep them hidden.
        setSettingIsHide(true);

    }

    private void showSpearkUI() {
        // Talk is disabled only for a shared contact (addType 2) with permission management on and
        // without permission 4. RET_PERMISSION_MODIFY calls this again after updating permissions.
        if (mContact.getAddType() == 2 && mContact.isStartPermissionManage() && !mContact.hasPermission(4)) {
            isSpeak = false;
            iv_p_speak.setEnabled(false);
            iv_p_speak.setAlpha(0.5f);
            iv_l_speak.setVisibility(View.GONE);
        } else {
            iv_p_speak.setEnabled(true);
            iv_p_speak.setAlpha(1f);
            iv_l_speak.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_hangup:
            case R.id.back_btn:
                // On one specific handset model checked by Utils.isSpecificBrand, an active
                // recording is stopped first and reject runs 200 ms later. Everywhere else reject
                // is called at once and stops the recording itself.
                boolean otherVivox9s = Utils.isSpecificBrand("vivo", "vivo X9s L");
                if (isRecording && otherVivox9s) {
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
                onSetClick();
                break;
            case R.id.iv_full_screen:
                if (!isSpeak) {
                    // Full screen is ignored while talking, matching the title back button, so
                    // orientation is not switched mid-talk.
                    setScreenOritation(0);
                }
                break;
            case R.id.iv_l_voice:
            case R.id.iv_p_voice:
                //打开或关闭扬声器
                //设置是否开关静音
                setVoiceState();
                break;
            case R.id.iv_l_screenshot:
            case R.id.iv_p_screenshot:
                // The screenshot is debounced, then storage permissions are requested; the capture
                // itself runs from permissionCombinedResult on ACCEPT.
                if (!Utils.isFastDoubleClick()) {
                    PermissionUtils.getPermissionCombined(this, REQUEST_SCREEN_SHOT_PERMISSION_ID, permissionCombinedResult, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                break;
            case R.id.iv_l_video:
            case R.id.iv_p_video:
                // There is no debounce here because videoRecord applies Utils.isFastDoubleClick
                // itself after permission is granted.
                PermissionUtils.getPermissionCombined(this, REQUEST_RECORD_VIDEO_PERMISSION_ID, permissionCombinedResult, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
            case R.id.iv_auto_cruise:
                changeUnityAuto(true);
                break;
            case R.id.iv_p_speak:
            case R.id.iv_l_speak:
                // Click-style talk toggle: a second tap stops talk, and a first tap starts it only
                // once video is displayed. Hold-to-talk devices use speakListner instead.
                if (isSpeak) {
                    noSpeak();
                } else if (isMonitoring) {
                    requestAudioPermission();
                }
                break;
            case R.id.tx_help:
                // Offline help: reconnecting opens NetworkModeActivity and closes this screen.
                final DevOfflinePromptDialog promptDialog = new DevOfflinePromptDialog(context);
                promptDialog.setDevOffLineListener(new DevOfflinePromptDialog.DevOffLineListener() {
                    @Override
                    public void onReConnectClick() {
                        promptDialog.dismiss();
                        Intent networkIntent = new Intent(context, NetworkModeActivity.class);
                        context.startActivity(networkIntent);
                        finish();
                    }
                });
                promptDialog.show();
                break;
        }
    }

    private void initData() {
        // Only an online contact (onLineState 1) goes through the update and password checks. The
        // app-update query runs when this device is flagged and the check is not skipped. A
        // flagged but skipped check calls startMonitor directly; an unflagged device goes to
        // checkNeedUpdatePwd.
        if (mContact != null && 1 == mContact.onLineState) {
            boolean isNeedUpdate = SharedPreferencesManager.getInstance().getIsNeedUpdateApp(this, mContact.contactId);

            if (isNeedUpdate && !AppUpdateState.getInstance().skipUpdateCheck) {
                AccountApi.AccountApiHolder.getInstance();
                SubscriberListener<AppUpdateResult> subscriberListener = new SubscriberListener<AppUpdateResult>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onNext(AppUpdateResult model) {
                        if (context != null) {
                            if (Utils.isTostCmd(model)) {
                                T.showLong(context, Utils.GetToastCMDString(model));
                            } else {
                                switch (model.getError_code()) {
                                    // For this server error code, an app-wide SESSION_ID_ERROR
                                    // broadcast is sent and no monitoring is started from this
                                    // response.
                                    case "10902012":
                                        Intent intent = new Intent();
                                        intent.setAction("com.valtatro.SESSION_ID_ERROR");
                                        MyApp.app.sendBroadcast(intent);
                                        break;
                                    case "0":
                                        // Update flag 1 shows the update dialog with isConnectP2p
                                        // true, so closing or accepting it starts monitoring
                                        // through the dismiss listener.
                                        if (1 == model.getUpdateFlag()) {//有更新
                                            showAppUpdateDialog(model, true);
                                        } else {
                                            checkNeedUpdatePwd();
                                        }
                                        break;
                                    default:
                                        checkNeedUpdatePwd();
                                        break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String errorCode, Throwable e) {
                        // A failed update query does not block viewing; it continues to the
                        // password-update check.
                        checkNeedUpdatePwd();
                    }
                };
                HttpMethods.getInstance().appUpdate(subscriberListener);
            } else {
                if (!isNeedUpdate) {
                    checkNeedUpdatePwd();
                } else {
                    startMonitor();
                }
            }
        } else {
            // Offline contact: with connectType 0 the offline panel replaces the video; otherwise
            // a call is still attempted.
            if (connectType == 0) {
                showOfflineView("");
            } else {
                startMonitor();
            }
        }
    }

    private void checkNeedUpdatePwd() {
        // When the intent asked for a password update, UpdatePwdManger runs that flow and
        // onCloseBTClick starts monitoring later. Otherwise the panorama is set up, device state
        // is queried and the crop is applied; for example, a stored ratio of 80 becomes
        // setCutRatio(0.8f).
        if (needUpdatePwd) {
            loadErrorView.setError("");
            updatePwdManger.updateDevicePwd();
        } else {
            initPano();
            getDeviceState();
            setCutRatio(curCutRatio / 100f);
        }
    }

    /**
     * Both buttons dismiss the dialog, so the single dismiss listener decides whether to start the
     * call. initData passes true and onSetClick passes false, so the settings path never restarts
     * monitoring.
     */
    private void showAppUpdateDialog(AppUpdateResult result, boolean isConnectP2p) {

        final AlertDialog updateAppDialog = new AlertDialog.Builder(this, R.style.Translucent_NoTitle).create();
        updateAppDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isConnectP2p) {
                    startMonitor();
                }
            }
        });
        updateAppDialog.setCanceledOnTouchOutside(false);
        updateAppDialog.show();
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_update_app_strong, null);
        view.findViewById(R.id.close_dialog_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAppDialog.dismiss();

            }
        });

        view.findViewById(R.id.update_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAppDialog.dismiss();
                AppUpdateUtil.getInstance().startDownload(PanoramaActivity.this, result);
            }
        });
        updateAppDialog.setContentView(view);
    }


    /**
     * A loading dialog that is already showing is reused, and the method returns before a second
     * timeout is set. A new one gets a 10-second timeout whose listener only shows a toast.
     */
    private void showLoadingDialog() {
        if (loadDialog == null || !loadDialog.isShowing()) {
            loadDialog = new NormalDialog(context);
            loadDialog.showLoadingDialog();
        }else {
            return;
        }
        loadDialog.setTimeOut(10000L);
        loadDialog.setOnNormalDialogTimeOutListner(new NormalDialog.OnNormalDialogTimeOutListner() {
            @Override
            public void onTimeOut() {
                T.showShort(context, R.string.other_was_checking);
            }
        });
    }

    /**
     * Type 0 (user screenshot) passes -1 and any other type passes 1 to captureScreenPano.
     * onCaptureScreenResult draws the time overlay only when it receives -1.
     */
    private void capture(int type) {
        String shotPhotoPath = Utils.getScreenShotPath(mContact, type);
        if (type == 0) {
            captureScreenPano(-1, shotPhotoPath);
        } else {
            captureScreenPano(1, shotPhotoPath);
        }
        // saveImage is called on the same path right after the capture request.
        saveImage(shotPhotoPath);

    }


    private void setDefaultVolume() {
        // The "monitor_voice" setting false starts with sound on; true starts muted.
        boolean isMonitorVoice = SharedPreferencesManager.getInstance().getSystemSet(context, "monitor_voice");
        if (!isMonitorVoice) {
            openVoice();
        } else {
            closeVoice();
        }
    }


    /**
     * Settings button: the same update gate as initData, but the update dialog here does not
     * restart the call. In the normal case a password check is sent and a loading dialog shown.
     * The ACK_RET_CHECK_PASSWORD reply opens MainControlActivity only while that loading dialog is
     * still visible.
     */
    private void onSetClick() {
        // 设置
        boolean isNeedUpdate = SharedPreferencesManager.getInstance().getIsNeedUpdateApp(this, mContact.contactId);

        if (isNeedUpdate && !AppUpdateState.getInstance().skipUpdateCheck) {
            AccountApi.AccountApiHolder.getInstance();
            SubscriberListener<AppUpdateResult> subscriberListener = new SubscriberListener<AppUpdateResult>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onNext(AppUpdateResult model) {
                    if (context != null) {
                        if (Utils.isTostCmd(model)) {
                            T.showLong(context, Utils.GetToastCMDString(model));
                        } else {
                            switch (model.getError_code()) {
                                case "0":
                                    if (1 == model.getUpdateFlag()) {//有更新
                                        showAppUpdateDialog(model, false);
                                    } else {
                                        // The reply arrives in br as ACK_RET_CHECK_PASSWORD.
                                        // showLoadingDialog right after the request is what lets
                                        // the 9997 branch go on to open settings.
                                        P2PClient.getInstance().checkPassword(mContact.getRealContactID(), mContact.getPassword(), mContact.getDeviceIp());
                                        showLoadingDialog();
                                    }
                                    break;
                                default:
                                    P2PClient.getInstance().checkPassword(mContact.getRealContactID(), mContact.getPassword(), mContact.getDeviceIp());
                                    showLoadingDialog();
                                    break;
                            }
                        }
                    }
                }

                @Override
                public void onError(String errorCode, Throwable e) {
                    P2PClient.getInstance().checkPassword(mContact.getRealContactID(), mContact.getPassword(), mContact.getDeviceIp());
                    showLoadingDialog();
                }
            };
            HttpMethods.getInstance().appUpdate(subscriberListener);
        } else {
            if (!isNeedUpdate) {
                P2PClient.getInstance().checkPassword(mContact.getRealContactID(), mContact.getPassword(), mContact.getDeviceIp());
                showLoadingDialog();
            }
        }
    }

    private void setVoiceState() {
        // Toggles speaker mute from whichever voice button was pressed, portrait or landscape.
        if (isCloseVoice) {
            openVoice();
        } else {
            closeVoice();
        }
    }

    /**
     * 根据不同的设备类型设置不同的UI界面显示
     */
    private void initUIbyDeviceType() {

        // Smart-home contacts not added as shared (addType 2) get a sensor menu item with funType
        // 1, which controlType routes to the sensor popup. The defence button is hidden for all
        // smart-home contacts.
        if (mContact.isSmartHomeContatct()) {
            if (mContact.getAddType() != 2) {
                MenuItemView sensoritem = new MenuItemView(context);
                sensoritem.buildDefualtType(R.drawable.monitor_control_sensor, R.drawable.monitor_control_sensor_p);
                sensoritem.setFunType(1);
                sensoritem.setShowPosition(1);
                sensoritem.setOnClickMenuItemViewListener(itemViewListener);
                list.add(sensoritem);
            }
            //不显示布防状态
            iv_defence_state.setVisibility(View.GONE);

        }
        // Contacts other than type 5 use press-and-hold talk through speakListner. Type 5, or
        // open-door support, uses click talk and adds a door item with funType 2. The door item is
        // added only for non-shared contacts or shared ones holding permission 7.
        if (mContact.contactType != 5 && !isSurpportOpenDoor) {
            iv_p_speak.setOnTouchListener(speakListner);
            iv_l_speak.setOnTouchListener(speakListner);
        } else {
            iv_p_speak.setOnClickListener(this);
            iv_l_speak.setOnClickListener(this);
            //门铃锁默认加一个锁门
            if(mContact.getAddType() != 2  || mContact.hasPermission(7)) {
                MenuItemView keyItemView = new MenuItemView(context);
                keyItemView.buildDefualtType(R.drawable.monitor_control_key, R.drawable.monitor_control_key_p);
                keyItemView.setFunType(2);
                keyItemView.setShowPosition(2);
                keyItemView.setOnClickMenuItemViewListener(itemViewListener);
                list.add(keyItemView);
            }


        }
        //180全景
        if (mContact.is180Panorama()) {
            iv_auto_cruise.setVisibility(View.VISIBLE);
        } else {
            iv_auto_cruise.setVisibility(View.GONE);
        }
        //360全景
        if (!mContact.is360Panorama() && PanDisplayControl != null) {
            PanDisplayControl.dissMiss();
        }
        // Only the items built above are set here; the lamp and white-light items are appended
        // later with addItem when their broadcasts arrive.
        control_list.setDatas(list);

    }

    private OrientationEventListener mOrientationEventListener;
    int mOrientation;

    private void startListenerOrientation() {
        mOrientationEventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                //屏幕方向改变，根据角度改变方向
                if (isSpeak) {
                    return;
                }
                // OrientationEventListener reports -1 when the phone lies flat and no angle can be
                // measured, so no change is made.
                if (orientation == -1) {
                    return;//手机平放时，检测不到有效的角度
                }
                int nowOrientation = getOrientationByRotation(orientation);
                // setScreenOritation runs only when the bucketed orientation changes, not on every
                // angle update.
                if (nowOrientation != mOrientation) {
                    mOrientation = nowOrientation;
                    setScreenOritation(mOrientation);
                }
            }

        };

    }

    private void controlType(MenuItemView itemView) {
        // Routes a menu item by funType. 0 opens presets (only while monitoring), 1 the sensor
        // popup and 2 the door flow. 3 sends lamp state 1 when the item is open and 0 otherwise. 4
        // toggles the white light.
        switch (itemView.getFunType()) {
            case 0:
                if (!isMonitoring) {
                    T.showShort(context, R.string.prepoint_cannottosee);
                } else {
                    showRememberPontPopWindow();
                }
                break;
            case 1:
                showSwitchPop(sensors);
                break;
            case 2:
                openDoor();
                break;
            case 3:
                if (itemView.isOpen()) {
                    P2PClient.getInstance();
                    P2PClient.setLampState(mContact.getRealContactID(), mContact.getPassword(), 1,mContact.getDeviceIp());
                } else {
                    P2PClient.getInstance();
                    P2PClient.setLampState(mContact.getRealContactID(), mContact.getPassword(), 0,mContact.getDeviceIp());
                }

                break;
            case 4:
                // The tag holds the light state as 1 or 0; it is flipped and redrawn before the
                // command is sent. RET_SET_WHITELIGHT flips it back if the device reports failure.
                if ((Integer) itemView.getTag() == 1) {
                    itemView.setTag(0);
                    showWhiteLight();
                    P2PClient.getInstance().setWhiteLightState(mContact.getRealContactID(), mContact.getPassword(), 0, mContact.getDeviceIp());
                } else {
                    itemView.setTag(1);
                    showWhiteLight();
                    P2PClient.getInstance().setWhiteLightState(mContact.getRealContactID(), mContact.getPassword(), 1, mContact.getDeviceIp());
                }
                break;
        }
    }


    MenuItemView.OnClickMenuItemViewListener itemViewListener = new MenuItemView.OnClickMenuItemViewListener() {
        @Override
        public void onClick(MenuItemView item) {
            controlType(item);
        }
    };

    @Override
    public PanoParentRelativelayout initParent() {
        // Also kept in ll_panama, because changePanFunctionControl registers and shows the
        // landscape panel through it.
        ll_panama = (PanoParentRelativelayout) findViewById(R.id.rl_parent);
        return ll_panama;
    }


    /**
     * Passed to each new RememberPontPopWindow; starts at -1.
     */
    public byte PrePointInfo = -1;

    private void showRememberPontPopWindow() {
        // A new preset popup is built only when none is showing, anchored to the bottom of pView.
        if (prepointPop == null || !prepointPop.isShowing()) {
            prepointPop = new RememberPontPopWindow(context, mContact, PrePointInfo);
            prepointPop.setOnPopwindowListner(listner);
            prepointPop.showAtLocation(pView, Gravity.BOTTOM, 0, 0);
        }


    }

    private prepointPopwindow.OnPopwindowListner listner = new prepointPopwindow.OnPopwindowListner() {
        @Override
        public void onDeletePrepoint(List<String> delete, int pointState) {
            // Deleting requires at least one selected preset. Adding sends setPrePoints with
            // operation 1 and the popup's pointState, then waits under a loading dialog.
            if (delete.size() <= 0) {
                T.showLong(context, R.string.selecte_least_one);
            } else {
                deletedPrepoint(delete.size(), pointState);
            }
        }

        @Override
        public void addPrepoint(final int pointState) {

            Utils.setPrePoints(mContact.getRealContactID(), mContact.getPassword(), 1, pointState);
            showLoadingDialog();
        }
    };

    /**
     * Asks for confirmation first; only OK shows the loading dialog and sends setPrePoints with
     * operation 3 for pointState.
     */
    public void deletedPrepoint(int deletedSize, final int pointState) {
        String title = context.getResources().getString(R.string.delete);
        String message = context.getResources().getString(R.string.sure_to_delete);
        String ok = context.getResources().getString(R.string.delete);
        String cancel = context.getResources().getString(R.string.cancel);
        NormalDialog dialog = new NormalDialog(context, title, message, ok, cancel);
        dialog.setOnButtonOkListener(new NormalDialog.OnButtonOkListener() {
            @Override
            public void onClick() {
                showLoadingDialog();
                Utils.setPrePoints(mContact.getRealContactID(), mContact.getPassword(), 3, pointState);
            }
        });
        dialog.showDialog();

    }

    private void showOrHideSetByAddType() {
        // Shared contacts (addType 2) never show the defence button.
        if (mContact.getAddType() == 2) {
            iv_defence_state.setVisibility(View.GONE);
        } else {
            iv_defence_state.setVisibility(View.VISIBLE);
        }
    }

    private void setSettingIsHide(boolean isSettingHide) {
        // For shared contacts settings stay hidden whatever is passed; for others, true hides and
        // false shows.
        if (mContact.getAddType() == 2) {
            iv_set.setVisibility(View.GONE);
        } else {
            if (isSettingHide) {
                iv_set.setVisibility(View.GONE);
            } else {
                iv_set.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public ViewGroup initRelativeLayout() {
        // Container that receives every overlay added here: error view, title, talk state, record
        // state, time text and pan controls.
        return layout_p2p;
    }

    @Override
    public void callDevice() {
        // Records which device is being monitored and sets the connection state to 1; onDestroy
        // resets them to "" and 0. The password argument is the account number followed by ":",
        // and the contact's IP address is passed as an int from Utils.ipToIntValue.
        SettingListener.setMonitorID(mContact.contactId);
        P2PConnect.setCurrent_state(1);
        String pwd = NpcCommon.mThreeNum + ":";
        P2PClient.getInstance().call(
                mContact.getPassword(), true, 1, mContact.getIpContactId(),
                mContact.getIpMark(), pwd, 1, mContact.contactId, mContact.subType,
                mContact.videow, mContact.videoh, mContact.fishPos,Utils.ipToIntValue(mContact.ipadressAddress));

    }


    /**
     * Same call as callDevice, but it passes contactId in place of the IP contact id and an empty
     * IP mark. showError uses it for one specific error string.
     */
    private void callDeviceById() {
        SettingListener.setMonitorID(mContact.contactId);
        P2PConnect.setCurrent_state(1);
        String pwd = NpcCommon.mThreeNum + ":";
        P2PClient.getInstance().call(
                mContact.getPassword(), true, 1, mContact.contactId,
                "", pwd, 1, mContact.contactId, mContact.subType,
                mContact.videow, mContact.videoh, mContact.fishPos,Utils.ipToIntValue(mContact.ipadressAddress));

    }

    @Override
    protected void onCaptureScreenResult(boolean isOk, int screenOrientation) {

        Log.e("gw", "onCaptureScreenResult: " + isOk + ", " + screenOrientation + h265RecordScreen);

        // When h265RecordScreen is set, this result is consumed by clearing the flag and nothing
        // is shown.
        if (h265RecordScreen) {
            h265RecordScreen = false;
            return;
        }
        if (isOk) {
            // Only -1, the user screenshot from capture(0), goes on to draw the time text. It
            // hands the first type-1 screenshot path, the cached time bitmap and CopyImageHandler
            // to DrawTextImageTask, and CopyImageHandler shows the result when it receives message
            // 1000.
            if (screenOrientation == -1) {
                DrawTextImageTask drawTextImageTask;
                String drawImagePath = "";

                drawImagePath = (String) Utils.getScreenShotImagePath(mContact.contactId, 1).get(0);
                drawTextImageTask = new DrawTextImageTask(CopyImageHandler, TextViewCatch, context);
                drawTextImageTask.execute(drawImagePath);

            }

        } else {
            T.showShort(context,  R.string.capture_failed);
        }



    }

    @Override
    public int getSubType() {
        // Falls back to 33 when no contact is set.
        return mContact == null ? 33 : mContact.getSubType();
    }


    @Override
    public void captureHeader() {
            // A type-1 capture, taken by reject and reloadActivity while monitoring and before
            // hanging up.
            capture(1);
    }

    @Override
    public void onParentClick(View v) {
        AppLogger.d("onParentClick:" + v.getClass());
        // A tap on the video hides the panorama display control and, for 180° devices, stops auto
        // cruise. The landscape controls are then toggled.
        if (mContact != null && mContact.isPanorama()) {
            if (PanDisplayControl != null) {
                PanDisplayControl.hindControl();
            }
            if (mContact != null && mContact.is180Panorama()){//180°的Tag
                changeUnityAuto(false);
            }
        }
        changeControl();
    }

    @Override
    public void onPreCapture(int screenOrientation, int captureTime) {
        // Turns on the time view's drawing cache and keeps its bitmap in TextViewCatch;
        // CopyImageHandler turns the cache off after showing the screenshot.
        if (TimeTextView != null) {
            TimeTextView.setDrawingCacheEnabled(true);
            TextViewCatch = TimeTextView.getDrawingCache();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        P2PConnect.setPlaying(false);
    }


    /************************************语音&视频&抓拍*******************************************/
    private void openAudio() {
        // Sent on P2P_ACCEPT to open both the audio and video streams of the call.
        P2PClient.getInstance().openAudioAndVideo(1, 1);
    }

    /**
     * Talk indicator overlay, created on the first speak and then only shown or hidden.
     */
    private SpeakVoiceState speakVoiceState;
    /**
     * Playback-time overlay, built only for panoramic contacts in initTimeTextView; onVideoPTS
     * feeds it.
     */
    private MoniterTimeTextview TimeTextView;
    private Bitmap TextViewCatch;

    /**
     * Checks the microphone permission itself, so callers that skip requestAudioPermission still
     * show the hint dialog. With permission it swaps both talk icons, sets isSpeak, shows the talk
     * overlay and hides the panorama display control.
     */
    private void speak() {
        //打开麦克风
        setMute(false);
        boolean hasPermission = PermissionUtils.hasAudioPermission();
        if (!hasPermission) {
            String hintStr = PermissionUtils.getHintStr(this, false, Manifest.permission.RECORD_AUDIO);
            if (!TextUtils.isEmpty(hintStr)) {
                PermissionUtils.showHintDialog(this, hintStr);
            }
        } else {
            iv_p_speak.setImageResource(R.drawable.portrait_speak_p);
            iv_l_speak.setImageResource(R.drawable.ic_send_audio_p);
            setMute(false);
            isSpeak = true;
            if (speakVoiceState == null) {
                speakVoiceState = new SpeakVoiceState(context,screenOrientation);
                layout_p2p.addView(speakVoiceState);
            } else {
                speakVoiceState.setVisibility(View.VISIBLE);
            }
            if (PanDisplayControl != null) {
                PanDisplayControl.hindControl();
            }
        }
    }

    /**
     * Safe to call when talk never started, as speakListner does on every finger-up; it mutes the
     * microphone and restores the icons.
     */
    private void noSpeak() {
        iv_p_speak.setImageResource(R.drawable.portrait_speak);
        iv_l_speak.setImageResource(R.drawable.ic_send_audio);
        setMute(true);
        isSpeak = false;
        if (speakVoiceState != null) {
            speakVoiceState.setVisibility(View.GONE);
        }
    }

    private void getCurrentAndMaxVolume() {
        // Music-stream volume is what openVoice, closeVoice and onDestroy change.
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(context.AUDIO_SERVICE);
        }
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private void openVoice() {
        isCloseVoice = false;
        iv_p_voice.setImageResource(R.drawable.selector_half_screen_voice_open);
        iv_l_voice.setImageResource(R.drawable.m_voice_on);
        if (PanFunction != null) {
            PanFunction.setItemImage(1, new int[]{R.drawable.monitor_l_pan_voice, R.drawable.monitor_l_pan_voice_p});
        }
        // Unmuting at level 0 would stay silent, so the level is raised to 1 first.
        if (currentVolume == 0) {
            currentVolume = 1;
        }
        if (audioManager != null) {
            // Flag 0 changes the volume without showing the system volume panel.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        }
    }

    private void closeVoice() {
        isCloseVoice = true;
        iv_p_voice.setImageResource(R.drawable.selector_half_screen_voice_close);
        iv_l_voice.setImageResource(R.drawable.m_voice_off);
        if (PanFunction != null) {
            PanFunction.setItemImage(1, new int[]{R.drawable.monitor_l_pan_voiceoff, R.drawable.monitor_l_pan_voiceoff_p});
        }
        if (audioManager != null) {
            // Sets the stream to 0 but keeps currentVolume, so openVoice and onDestroy can restore
            // the previous level.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        }
    }


    /**
     * Hold-to-talk: finger-down starts talk only while monitoring and consumes the event.
     * Finger-up always calls noSpeak. Other actions are not consumed.
     */
    private View.OnTouchListener speakListner = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (isMonitoring) {
                        requestAudioPermission();
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    noSpeak();
                    return true;
            }
            return false;
        }
    };


    @Override
    public int getActivityInfoId() {
        return 100000;
    }

    /**
     * 注册广播
     */
    private void regFilter() {
        // The receiver is registered only from onCreate's monitoring branch.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.P2P_ACCEPT");
        filter.addAction("com.valtatro.P2P_READY");
        filter.addAction("com.valtatro.P2P_REJECT");
        filter.addAction("com.valtatro.RET_P2PDISPLAY");
        filter.addAction("com.valtatro.P2P_MONITOR_NUMBER_CHANGE");
        filter.addAction("com.valtatro.RET_GET_REMOTE_DEFENCE");
        filter.addAction("com.valtatro.RET_SET_REMOTE_DEFENCE");
        filter.addAction("com.valtatro.ACK_GET_REMOTE_DEFENCE");
        filter.addAction("com.valtatro.RET_GET_SENSOR_WORKMODE");
        filter.addAction("com.valtatro.RET_TF_VIDEO_STATE");
        filter.addAction("com.valtatro.MONITOR_NEWDEVICEALARMING");
        filter.addAction("com.valtatro.DELETE_BINDALARM_ID");
        filter.addAction("com.valtatro.ACK_RET_CHECK_PASSWORD");
        filter.addAction("com.valtatro.RET_GET_SD_CARD_FORMAT");
        filter.addAction("com.valtatro.RET_SET_WHITELIGHT");
        filter.addAction("com.valtatro.RET_GET_WHITELIGHT_STATE");
        filter.addAction("com.valtatro.RET_GET_WHITELIGHT_SUPPORT");
        filter.addAction("com.valtatro.RET_P2PPARAM");
        filter.addAction("com.valtatro.RET_DELETE_VISITOR");
        filter.addAction("com.valtatro.RET_PERMISSION_MODIFY");
        filter.addAction("com.valtatro.P2P_RESOLUTION_CHANGE");
        filter.addAction("com.valtatro.RET_GET_RTSP_TYPE");
        filter.addAction("com.valtatro.RET_SET_RTSP_TYPE");
        filter.addAction("com.valtatro.GET_LAMP_STATUS");


        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(br, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(br, filter);
        }
        // Password-update broadcasts are registered only when the intent asked for a password
        // update.
        if (needUpdatePwd) {
            updatePwdManger.registerPwdBroadcast();
        }
        isRegFilter = true;
    }


    /**
     * Taken from the "needUpdatePwd" extra. It routes checkNeedUpdatePwd and the refresh button to
     * the update flow, and suppresses the RTSP prompt.
     */
    private boolean needUpdatePwd;
    UpdatePwdManger updatePwdManger;
    UpdatePwdDialog rtspDialog;
    /**
     * Limits the RTSP prompt to one showing per activity, even if RET_GET_RTSP_TYPE arrives again.
     */
    boolean isFirstShowRtspUpdate = true;

    /**
     * 提示用户重设RTSP
     */
    private void showUpdateRtspDialog() {

        if (needUpdatePwd) {
            return;
        }
        if (!isFirstShowRtspUpdate) {
            return;
        }
        if (rtspDialog == null || !rtspDialog.isShowing()) {

            // The call is stopped while the prompt is up. The left button opens
            // ModifyRTSPPasswordActivity and ends this session. The right button asks the device
            // to change RTSP type. The close button calls the device again.
            P2PClient.getInstance().stopCall();
            rtspDialog = new UpdatePwdDialog(context, UpdatePwdDialog.DialogType.UPDATE_RTSP_PWD);
            rtspDialog.setContentMsg(getResources().getString(R.string.rtsp_update));
            rtspDialog.setDescription(getResources().getString(R.string.rtsp_update_description));
            rtspDialog.setOnLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ModifyRTSPPasswordActivity.class);
                    intent.putExtra("contact", mContact);
                    intent.putExtra("rtspState", 1);
                    intent.putExtra("isMonitor", true);
                    startActivity(intent);
                    reject();
                }
            });
            rtspDialog.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 0 is requested here; the answer arrives as RET_SET_RTSP_TYPE, which
                    // dismisses the loading dialog and either shows the success prompt or
                    // reconnects.
                    P2PClient.getInstance().setRtspType(mContact.getRealContactID(), mContact.contactPassword, 0,mContact.getDeviceIp());
                    showLoadingDialog();
                }
            });
            rtspDialog.setOnCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callDevice();
                    loadErrorView.setLoading();
                    loadErrorView.setVisibility(View.VISIBLE);
                }
            });
            rtspDialog.show();
            isFirstShowRtspUpdate = false;
        }
    }

    private PromptDialog2 closeRtspDialog;

    /**
     * 显示弹窗提示用户
     */
    private void showCloseRtspSuccessDialog() {
        // Dismissing the success prompt, by any means, reconnects and shows the loading view.
        if (closeRtspDialog == null || !closeRtspDialog.isShowing()) {
            String title = getResources().getString(R.string.gpio_success);
            String content = getResources().getString(R.string.re_open_rtsp_set);
            closeRtspDialog = new PromptDialog2(context, title, content);
            closeRtspDialog.setContentGravity(Gravity.CENTER);
            closeRtspDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    callDevice();
                    loadErrorView.setLoading();
                    loadErrorView.setVisibility(View.VISIBLE);
                }
            });

            closeRtspDialog.show();
        }
    }

    BroadcastReceiver br = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch compares the action string in turn; several listed actions are
            // deliberately ignored.
            if (intent.getAction().equals("com.valtatro.P2P_ACCEPT")) {
                Log.e("TimeTest", "------------P2P_ACCEPT-------------");
                openAudio();
            } else if (intent.getAction().equals("com.valtatro.P2P_READY")) {
                Log.e("TimeTest", "------------P2P_READY-------------");
                Log.e("dxsTest", "P2P_READY");
                // P2P_READY starts bit-rate reporting and playback. Auto-record runs only when the
                // intent requested it and the "alarm_monitor_auto_record" setting is on, and it is
                // delayed 500 ms.
                StartGetBitRate();
                boolean isAutoRecord = SharedPreferencesManager.getInstance().getSystemSet(context, "alarm_monitor_auto_record");
                if (isRequestRecord && isAutoRecord) {
                    delayStartRecord();
                }
                startPlay();

            } else if (intent.getAction().equals("com.valtatro.RET_P2PDISPLAY")) {
                Log.e("TimeTest", "------------RET_P2PDISPLAY-------------");
                // First displayed frame: stops further automatic retries, enables monitoring-only
                // actions, rebuilds the panorama and time overlays, hides the loading view and
                // reveals settings.
                connectSenconde = true;
                isMonitoring = true;
                header_view.setVisibility(View.GONE);
                initDisplay();
                showDisplay();

                initTimeTextView();

                if (loadErrorView != null) {
                    loadErrorView.setVisibility(View.GONE);
                }

                setSettingIsHide(false);

            } else if (intent.getAction().equals("com.valtatro.P2P_REJECT")) {

                String error = intent.getStringExtra("error");
                // A missing code defaults to 9. Besides showError, code 9 on a connectType-1
                // session that is not already ending opens the hang-up dialog.
                int code = intent.getIntExtra("code", 9);
                showError(error, code);
                if (code == 9 && connectType == 1 && !isReject) {
                    showSingleHangupDialog();
                }
            } else if (intent.getAction().equals("com.valtatro.P2P_MONITOR_NUMBER_CHANGE")) {
                // Every extra defaults to -1, and only the viewer count is passed on to the title
                // view.
                int watchNumber = intent.getIntExtra("number", -1);
                int isRecording = intent.getIntExtra("isRecording", -1);
                int isHaveTF = intent.getIntExtra("isHaveTF", -1);
                int videoType = intent.getIntExtra("videoType", -1);
                int isVideoSuccess = intent.getIntExtra("isVideoSuccess", -1);

                if (titleView != null) {
                    if (mContact.getAddType() == 2) {//分享用户不显示码流
                        titleView.setWatchNumber(watchNumber, false);
                    } else {
                        titleView.setWatchNumber(watchNumber, true);
                    }
                }


            } else if (intent.getAction().equals("com.valtatro.RET_TF_VIDEO_STATE")
                    || intent.getAction().equals("com.valtatro.RET_GET_SD_CARD_FORMAT")
                    || intent.getAction().equals("com.valtatro.RET_GET_REMOTE_DEFENCE")
                    || intent.getAction().equals("com.valtatro.RET_SET_REMOTE_DEFENCE")
                    || intent.getAction().equals("com.valtatro.ACK_GET_REMOTE_DEFENCE")) {
                //不处理这些事件

            } else if (intent.getAction().equals("com.valtatro.RET_GET_SENSOR_WORKMODE")) {
                // With boption 1 the payload is parsed. It needs at least the 14-byte header: RF
                // count at byte 4, RfSensorOffset from bytes 5 on, Zigbee count at byte 9 and
                // offset from byte 10. After parsing, lamp states are queried with option 1.
                int resultcode = intent.getIntExtra("iSrcID", 0);
                byte needProcess = intent.getByteExtra("boption", (byte) -1);
                byte[] devData = intent.getByteArrayExtra("data");
                if (needProcess == 1) {
                    // A header shorter than 14 bytes returns early, leaving SwitchPopState
                    // unchanged.
                    if(devData.length < 14){
                        return;
                    }
                    int RfSensorOffset = Utils.bytesToInt(devData,5);
                    int ZigbeeSensorOffset = Utils.bytesToInt(devData,10);
                    paserSensorData(devData, devData[4], RfSensorOffset, devData[9], ZigbeeSensorOffset);
                    getLampState((byte) 1);
                }
                // State 1 marks the sensor list as loaded; an open switch popup is told so now,
                // and later popups in showSwitchPop.
                SwitchPopState = 1;
                if (switchPop != null) {
                    switchPop.getSensored(SwitchPopState);
                }

            } else if (intent.getAction().equals("com.valtatro.RET_GET_LAMPSTATE")
                    || intent.getAction().equals("com.valtatro.ACK_RET_PRESET_POS")
                    || intent.getAction().equals("com.valtatro.GET_PREPOINT_SURPPORTE")
                    || intent.getAction().equals("com.valtatro.RET_GET_PRESETMOTOROS") ||
                    intent.getAction().equals(
                            "com.valtatro.RET_SET_PRESETMOTOROS") ||
                    intent.getAction().equals(
                            "com.valtatro.RET_DELETE_PRESETMOTOROS") ||
                    intent.getAction().equals(
                            "com.valtatro.RET_GET_IS_PRESETMOTOROS"
                    )
                    || intent.getAction().equals("com.valtatro.RET_GET_ALLARMIMAGE")) {
                //不处理这些事件
            } else if (intent.getAction().equals("com.valtatro.GET_LAMP_STATUS")) {
                int state = intent.getIntExtra("result", -1);
                String mDeviceId = intent.getStringExtra("deviceId");
                // Lamp replies for other devices are ignored.
                if (!mDeviceId.equals(mContact.getRealContactID())) {
                    return;
                }
                // -1 means no usable result and adds nothing. The lamp item is built once with
                // funType 3. A result of 1 sets it closed and any other value sets it open before
                // it is added to the menu.
                if (state != -1) {
                    if (lampItem == null) {

                        lampItem = new MenuItemView(context);
                        lampItem.buildSwitchLoaddingType(R.drawable.lightoff, R.drawable.lightoff, R.drawable.lighton, R.drawable.lighton, R.drawable.switch_loading);
                        lampItem.setFunType(3);
                        lampItem.setShowPosition(3);
                        lampItem.setOnClickMenuItemViewListener(itemViewListener);

                    }
                    if (state == 1) {
                        lampItem.setOpen(false);
                    } else {
                        lampItem.setOpen(true);
                    }


                    control_list.addItem(lampItem);
                }
            } else if (intent.getAction().equals("com.valtatro.SET_LAMP_STATUS")
                    || intent.getAction().equals("com.valtatro.ACK_SET_LAMP_STATUS")
                    || intent.getAction().equals("com.valtatro.MONITOR_NEWDEVICEALARMING")
                    || intent.getAction().equals("com.valtatro.RET_GET_FOCUS_ZOOM_POSITION")
                    || intent.getAction().equals("com.valtatro.RET_SET_FOCUS_ZOOM_POSITION")
                    || intent.getAction().equals("com.valtatro.DELETE_BINDALARM_ID")

                    ) {
                //不处理这些事件
            } else if (intent.getAction().equals("com.valtatro.ACK_RET_CHECK_PASSWORD")) {
                int pwdResult = intent.getIntExtra("result", -1);
                String did = intent.getStringExtra("deviceId");

                // The reply is accepted when the device id matches either the contact id or its IP
                // mark.
                if (!did.equals(mContact.contactId) && !did.equals(mContact.getIpMark())) {
                    return;
                }

                // Reply codes: 9999 runs the password-error flow and 9998 resends the check. 9997
                // opens settings only if the loading dialog is showing. 9996 reports insufficient
                // permissions, also only with the loading dialog up. The check sent by
                // getDeviceState shows no loading dialog, so its 9997 reply opens nothing.
                if (pwdResult == 9999) {
                    showPasswordErrorDialog();

                } else if (pwdResult == 9998) {
                    P2PClient.getInstance().checkPassword(mContact.getRealContactID(), mContact.getPassword(), mContact.getDeviceIp());
                } else if (pwdResult == 9997) {

                    // 关闭密码验证dialog
                    if (loadDialog != null && loadDialog.isShowing()) {
                        loadDialog.dismiss();
                        if (mContact != null && mContact.contactId != null) {
                            Contact ttContact;
                            // In AP mode, settings receive a substitute contact: id "1", password
                            // "0", type 7, mode 1, and the address from Utils.getAPDeviceIp. If
                            // that address cannot be resolved, ipadressAddress is simply left
                            // unset.
                            if (FList.getInstance().isApMode(mContact.contactId)) {
                                ttContact = new Contact();
                                ttContact.contactName = mContact.contactName;
                                ttContact.contactPassword = "0";
                                ttContact.messageCount = 0;
                                ttContact.contactId = "1";
                                ttContact.contactType = 7;
                                try {
                                    ttContact.ipadressAddress = InetAddress
                                            .getByName(Utils
                                                    .getAPDeviceIp(context));
                                } catch (UnknownHostException e1) {
                                    e1.printStackTrace();
                                }
                                ttContact.mode = 1;
                            } else {
                                ttContact = mContact;
                            }
                            Intent intent1 = new Intent();
                            intent1.setClass(context, MainControlActivity.class);
                            intent1.putExtra("contact", ttContact);
                            intent1.putExtra("type", mContact.contactType);
                            intent1.putExtra("connectType", connectType);
                            intent1.putExtra("isMonitor", true);
                            PanoramaActivity.this.startActivity(intent1);
                            // The settings screen is started before this session is ended and
                            // closed.
                            reject();
                        }
                    }
                } else if (pwdResult == 9996) {
                    if (loadDialog != null && loadDialog.isShowing()) {
                        loadDialog.dismiss();
                        T.showShort(context, R.string.insufficient_permissions);
                    }
                }
            } else if (intent.getAction().equals("com.valtatro.RET_SET_WHITELIGHT")) {
                int result = intent.getIntExtra("result", -1);
                // Result 0 confirms the change. Any other result flips the tag back, because the
                // UI was switched before the command was sent.
                switch (result) {
                    case 0:
                        // 0 设置成功
                        T.showShort(context, getString(R.string.set_wifi_success));
                        break;
                    default:
                        if ((Integer) whitelight.getTag() == 1) {
                            whitelight.setTag(0);
                            showWhiteLight();
                        } else {
                            whitelight.setTag(1);
                            showWhiteLight();
                        }
                        T.showShort(context, getString(R.string.set_wifi_pwd_fail));
                        break;
                }

            } else if (intent.getAction().equals("com.valtatro.RET_GET_WHITELIGHT_STATE")) {
                int state = intent.getIntExtra("result", -1);
                String mDeviceId = intent.getStringExtra("deviceId");
                // Only replies for this device are used; lightState is stored for the support
                // check.
                if (mContact.getRealContactID().equals(mDeviceId)) {
                    lightState = state;
                    AppLogger.e("获取白光灯状态：" + lightState);
                    // The first reply creates the white-light item with funType 4 and its own
                    // toggle listener. It stays hidden unless support was already reported, and
                    // the state is polled every 30 s when whitelightHandler exists. Later replies
                    // only update the tag and icons.
                    if (whitelight == null) {
                        whitelight = new MenuItemView(context);
                        whitelight.setTag(lightState);
                        showWhiteLight();

                        whitelight.setFunType(4);
                        whitelight.setOnClickMenuItemViewListener(new MenuItemView.OnClickMenuItemViewListener() {
                            @Override
                            public void onClick(MenuItemView item) {
                                if ((Integer) whitelight.getTag() == 1) {
                                    whitelight.setTag(0);
                                    showWhiteLight();
                                    P2PClient.getInstance().setWhiteLightState(mContact.getRealContactID(), mContact.getPassword(), 0, mContact.getDeviceIp());
                                } else {
                                    whitelight.setTag(1);
                                    showWhiteLight();
                                    P2PClient.getInstance().setWhiteLightState(mContact.getRealContactID(), mContact.getPassword(), 1, mContact.getDeviceIp());
                                }
                            }
                        });
                        if (lightSupport != 1) {
                            whitelight.setVisibility(View.GONE);
                        }
                        control_list.addItem(whitelight);
                        if (whitelightHandler != null) {
                            //轮询30s时间
                            whitelightHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    P2PClient.getInstance().getWhiteLightState(mContact.getRealContactID(), mContact.getPassword(), mContact.getDeviceIp());
                                    whitelightHandler.postDelayed(this, 1000 * 30);
                                }
                            });
                        }
                    } else {
                        whitelight.setTag(lightState);
                        showWhiteLight();

                    }
                }
            } else if (intent.getAction().equals("com.valtatro.RET_GET_WHITELIGHT_SUPPORT")) {
                int result = intent.getIntExtra("result", -1);
                AppLogger.e("获取61号命令：" + result);
                // Support code 3 enables the light. If the state reply came first, the item is
                // revealed here; if it comes later, the check at creation handles it.
                if (result == 3) {
                    lightSupport = 1;
                    if(lightState != -1){
                        whitelight.setVisibility(View.VISIBLE);
                    }

                }

            } else if ("com.valtatro.RET_P2PPARAM".equals(intent.getAction())) {
                int cutRatio = intent.getIntExtra("cutRatio", 100);  //裁剪比例
                int cutX = intent.getIntExtra("cutX", 500); //中心点x的值
                int cutY = intent.getIntExtra("cutY", 500); //中心点y的值
                Log.e("get_x_y_scale", "cutRatio= " + cutRatio + " ;cutX= " + cutX + " ;cutY= " + cutY);
                // 0 values fall back to defaults: ratio 100, and centre 500,500 when both
                // coordinates are 0.
                if (cutRatio == 0) {
                    cutRatio = 100;
                }
                if (cutX == 0 && cutY == 0) {//0就恢复默认值
                    cutX = 500;
                    cutY = 500;
                }
                // Work is done only on a change. The new values are stored on the contact and
                // saved to FList except in AP mode or for id "1", then applied. For example,
                // cutRatio 80, cutX 600, cutY 450 becomes setCutRatio(0.6f, 0.45f, 0.8f).
                if (curCutRatio != cutRatio
                        || curCutX != cutX
                        || curCutY != cutY) {
                    curCutRatio = cutRatio;
                    curCutX = cutX;
                    curCutY = cutY;
                    mContact.setCutRatio(curCutRatio);
                    mContact.setCutXValue(curCutX);
                    mContact.setCutYValue(curCutY);
                    if (!FList.getInstance().isApMode(mContact.contactId) && !"1".equals(mContact.contactId)) {
                        FList.getInstance().update(mContact);
                    }
                    setCutRatio(curCutX / 1000f, curCutY / 1000f, curCutRatio / 100f);
                    AppLogger.log("cutRatio = " + cutRatio);
                }

            } else if ("com.valtatro.RET_DELETE_VISITOR".equals(intent.getAction())) {
                String deviceID = intent.getStringExtra("deviceID");
                // Only a removal aimed at this device opens the dialog that closes the screen.
                if (!TextUtils.isEmpty(deviceID) && deviceID.equals(mContact.getRealContactID())) {
                    showDeleteDialog();
                }
            } else if ("com.valtatro.RET_PERMISSION_MODIFY".equals(intent.getAction())) {
                String deviceID = intent.getStringExtra("desID");
                int per = intent.getIntExtra("permission", -1);
                // Applies a permission change for this device and refreshes the talk button.
                // Without permission 6 the defence button is hidden; with it, defence states are
                // queried again.
                if (deviceID.equals(mContact.getRealContactID()) && per != -1) {
                    mContact.setPermission(per);
                    showSpearkUI();
                    if (!mContact.hasPermission(6)) {//无此权限隐藏此按钮
                        iv_defence_state.setVisibility(View.GONE);
                    } else {
                        P2PClient.getInstance().getDefenceStates(mContact.getRealContactID(), mContact.getPassword(), mContact.getDeviceIp());
                    }
                }
            } else if ("com.valtatro.P2P_RESOLUTION_CHANGE".equals(intent.getAction())) {
                isH265 = intent.getBooleanExtra("isH265", false);
            } else if ("com.valtatro.RET_GET_RTSP_TYPE".equals(intent.getAction())) {
                String deviceId = intent.getStringExtra("deviceId");
                int mode = intent.getIntExtra("result",-1);
                // The RTSP prompt is considered only for an online, non-shared contact matching
                // the reply's device, and only when the mode is 1.
                if (mContact.onLineState == 1 && deviceId.equals(mContact.getRealContactID()) && mContact.getAddType() != 2) {
                    if(mode == 1){
                        showUpdateRtspDialog();
                    }
                }
            } else if ("com.valtatro.RET_SET_RTSP_TYPE".equals(intent.getAction())) {
                int result = intent.getIntExtra("result", -1);
                // The loading dialog from the RTSP change is closed first. Result 0 shows the
                // success prompt, which reconnects when dismissed; any other result reconnects at
                // once and reports failure.
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
                if (result == 0) {
                    showCloseRtspSuccessDialog();
                } else {
                    callDevice();
                    loadErrorView.setLoading();
                    loadErrorView.setVisibility(View.VISIBLE);
                    T.showShort(context, R.string.set_wifi_pwd_fail);
                }
            }
        }
    };


    /******************************lock****************************************/

    private int lockState = -1;
    private int lockIndex = -1;
    private LockPopWindow lockPop;

    /**
     * lockState -1 or 0 opens the single confirm dialog of wiredLock; 1 opens the multi-lock
     * popup. Any other value does nothing.
     */
    private void openDoor() {
        if (lockState== - 1|| lockState ==0) {
            //门铃锁或者有线锁
            wiredLock();
        }else if(lockState == 1){
            //门铃锁或者无线锁
            wirelessLock();
        }
    }


    private void wirelessLock() {
        // Multi-lock popup sized at 112 dp. A tap confirms before sending, and a long press
        // renames the lock.
        lockPop = new LockPopWindow(context, null, Utils.dip2px(context, 112), lockState, mContact.contactId);
        lockPop.setOnLockListener(new LockPopWindow.OnLockListener() {
            @Override
            public void dealLockClick(ImageView ivLockImage, final int lockId) {
                lockIndex = lockId;
                final ConfirmOrCancelDialog dialogLockConfirm = new ConfirmOrCancelDialog(context);
                // A custom name is read from preferences under "lock" plus the contact id, keyed
                // by the lock index. Without one, a default label is built from the index.
                String lockDbName = SharedPreferencesManager.getInstance().getData(context, "lock" + mContact.contactId, "" + lockIndex);
                // Index 0 or below is shown one higher, so lock 0 is labelled 1; positive indexes
                // are shown unchanged.
                int i = lockIndex <= 0 ? lockIndex + 1 : lockIndex;
                if (!TextUtils.isEmpty(lockDbName)) {
                    dialogLockConfirm.setTitle( getString(R.string.is_open_lock) + lockDbName);
                } else {
                    dialogLockConfirm.setTitle( getString(R.string.is_open_lock) + getString(R.string.lock) + i);
                }
                dialogLockConfirm.setTextNo(getString(R.string.cancel));
                dialogLockConfirm.setTextYes(getString(R.string.confirm));
                dialogLockConfirm.setOnYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Lock 1 sends controlLock with 2 and lock 2 sends it with 1; other
                        // indexes send nothing but still close the dialog.
                        switch (lockIndex) {
                            case 1:
                                P2PClient.getInstance();
                                P2PClient.controlLock(mContact.getRealContactID(), mContact.getPassword(), 2, new int[]{-15, 1000, -15},mContact.getDeviceIp());
                                break;
                            case 2:
                                P2PClient.getInstance();
                                P2PClient.controlLock(mContact.getRealContactID(), mContact.getPassword(), 1, new int[]{-15, 1000, -15},mContact.getDeviceIp());
                                break;
                        }
                        dialogLockConfirm.dismiss();
                    }
                });
                dialogLockConfirm.setOnNoClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogLockConfirm.dismiss();
                    }
                });
                dialogLockConfirm.show();
            }

            @Override
            public void dealLongLockClick(final TextView txt, final int lockId) {
                final InputPasswordDialog inputLockDialog = new InputPasswordDialog(context);
                inputLockDialog.setType(0);
                inputLockDialog.show();
                inputLockDialog.settingDialog(getString(R.string.custom_lock_name), "", getString(R.string.hint_input_lock_name), 100, context.getString(R.string.confirm), context.getString(R.string.cancel), 0x00000080);
                inputLockDialog.setInputPasswordClickListener(new InputPasswordDialog.InputPasswordClickListener() {
                    @Override
                    public void onCancelClick() {
                        inputLockDialog.dismiss();
                    }

                    @Override
                    public void onOkClick(String userName, String userPwd) {
                        // A name must be non-empty and at most 10 characters. It is saved under
                        // the same key the confirm dialog reads, so the new label appears in later
                        // prompts.
                        if (TextUtils.isEmpty(userPwd)) {
                            T.showShort(context, R.string.not_empty);
                        } else if (userPwd.length() > 10) {
                            T.showShort(context, getString(R.string.hint_input_error));
                        } else {
                            txt.setText(userPwd);
                            SharedPreferencesManager.getInstance().putData(context, "lock" + mContact.contactId, "" +
                                    lockId, userPwd);
                            T.showShort(context, R.string.set_wifi_success);
                            inputLockDialog.dismiss();
                        }
                    }
                });
            }
        });
        lockPop.showAtLocation(pView, Gravity.BOTTOM, 0, 0);
    }

    private void wiredLock() {
        // A single confirm dialog; Yes sends the custom unlock command and then openDoor to the
        // same device.
        final ConfirmOrCancelDialog dialogLockConfirm = new ConfirmOrCancelDialog(context);
        dialogLockConfirm.setTitle(R.string.confirm_open_door);
        dialogLockConfirm.setTextYes(context.getResources().getString(R.string.confirm));
        dialogLockConfirm.setTextNo(context.getResources().getString(R.string.cancel));
        dialogLockConfirm.setOnNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogLockConfirm.dismiss();
            }
        });

        dialogLockConfirm.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                P2PClient.getInstance().sendCustomCmd(mContact.getRealContactID(), mContact.getPassword(), "IPC1anerfa:unlock", mContact.getDeviceIp());
                P2PClient.getInstance();
                P2PClient.openDoor(mContact.getRealContactID(), mContact.getPassword(), mContact.getDeviceIp());
                dialogLockConfirm.dismiss();
            }
        });

        dialogLockConfirm.show();
    }

    /******************************lock****************************************/

    SwitchPopwindow switchPop;
    /**
     * Control sensors found in RET_GET_SENSOR_WORKMODE payloads, kept without duplicates by
     * getSensorByData and shown in the switch popup.
     */
    private List<Sensor> sensors = new ArrayList<>();

    private void showSwitchPop(List<Sensor> list) {
        // The popup is 107 dp tall. It receives SwitchPopState: 0 until the first sensor reply, 1
        // after.
        switchPop = new SwitchPopwindow(context, Utils.dip2px(context, SwitchH), list);
        switchPop.setOnSwitchListner(popwindowListner);
        switchPop.showAtLocation(pView, Gravity.BOTTOM, 0, 0);
        switchPop.getSensored(SwitchPopState);
    }

    private int SwitchPopState = 0;

    private void paserSensorData(byte[] data, byte rf433Num, int rf433Length, byte zigbeeNum, int zigbeeLength) {
        byte[] parsedata = new byte[21];

        // Both bounds checks must pass before parsing: RF records are 21 bytes from offset 14, and
        // Zigbee records start at rf433Length + 14.
        if((rf433Num*21+14) > data.length){
            return;
        }
        if((rf433Length+14+zigbeeNum*24)>data.length){
            return;
        }
        for (int indexNum = 0; indexNum < rf433Num; indexNum++) {
            System.arraycopy(data, 14 + indexNum * 21, parsedata, 0, 21);
            Sensor sensor = new Sensor(0, parsedata, parsedata[0]);

        }
        // Byte 3 selects the Zigbee record size: 0 means 24-byte records. A sensor is added only
        // if it is a control sensor whose first 4 bytes match no sensor already in the list.
        if (data[3] == 0) {
            byte[] parsedata2 = new byte[24];

            for (int indexNum = 0; indexNum < zigbeeNum; indexNum++) {
                System.arraycopy(data, rf433Length + 14 + indexNum * 24, parsedata2, 0, 24);
                Sensor sensor = new Sensor(0, parsedata2, parsedata2[0]);
                Sensor s = getSensorByData(sensor.getSensorData(), 0);

                if (sensor.isControlSensor() && s == null) {
                    sensors.add(sensor);
                }
            }
        } else if (data[3] == 1) {
            // Value 1 means 49-byte records of which only the first 24 bytes are used. For
            // example, with rf433Length 42 and two records, they start at 56 and 105.
            byte[] parsedata2 = new byte[49];
            byte[] parsedata3 = new byte[24];
            for (int indexNum = 0; indexNum < zigbeeNum; indexNum++) {
                System.arraycopy(data, rf433Length + 14 + indexNum * 49, parsedata2, 0, 49);
                System.arraycopy(parsedata2, 0, parsedata3, 0, 24);

                Sensor sensor = new Sensor(0, parsedata3, parsedata3[0]);
                Sensor s = getSensorByData(sensor.getSensorData(), 0);

                if (sensor.isControlSensor() && s == null) {
                    sensors.add(sensor);
                }

            }

        }


    }

    private void getLampState(byte optionCode) {
        // Sends a lamp-state query with optionCode for every control sensor in the list.
        for (Sensor sensor : sensors) {
            if (!sensor.isControlSensor()) {
                continue;
            }
            getLampState(optionCode, sensor);
        }


    }

    private void getLampState(byte optionCode, Sensor sensor) {
        if (!sensor.isControlSensor()) {
            return;
        }
        // The request carries the sensor's own data bytes, which tell the device which sensor is
        // meant.
        FisheyeSetHandler.getInstance().sGetLampStatu(mContact.getRealContactID(), mContact.getPassword(), optionCode, sensor.getSensorData());
    }

    private Sensor getSensorByData(byte[] data, int deviceMatchCode) {

        // Compares 4 bytes of data starting at deviceMatchCode with the first 4 bytes of each
        // known sensor, and returns the first match or null.
        byte[] cmpa = new byte[4];
        byte[] sensordata = new byte[4];

        System.arraycopy(data, deviceMatchCode, cmpa, 0, 4);
        for (Sensor s : sensors) {
            System.arraycopy(s.getSensorData(), 0, sensordata, 0, 4);
            if (Arrays.equals(sensordata, cmpa)) {
                return s;
            }
        }
        return null;

    }

    private int getSensorPosition(Sensor sensor) {
        return sensors.indexOf(sensor);
    }

    private SwitchPopwindow.OnSwitchListner popwindowListner = new SwitchPopwindow.OnSwitchListner() {
        @Override
        public void onSwitchClick(int position, Sensor sensor) {
            if (!sensor.isControlSensor()) {
                return;
            }

            // Lamp states 1 or 3 send option 3, and 2 or 4 send option 2. The state is then set to
            // 0 and the row redrawn until a new reading arrives.
            if (sensor.getLampState() == 1 || sensor.getLampState() == 3) {
                getLampState((byte) 3, sensor);
            } else if (sensor.getLampState() == 2 || sensor.getLampState() == 4) {
                getLampState((byte) 2, sensor);
            }
            sensor.setLampState((byte) 0);
            switchPop.updataswitch(position);


        }
    };

    /**
     * Lamp menu item, built on the first valid GET_LAMP_STATUS reply.
     */
    private MenuItemView lampItem;//灯光开关

    /**
     * Four requests whose answers come back as broadcasts to br, among them ACK_RET_CHECK_PASSWORD
     * and RET_GET_SENSOR_WORKMODE.
     */
    private void getDeviceState() {
        P2PClient.getInstance();
        P2PClient.getDefenceStates(mContact.getRealContactID(), mContact.getPassword(), mContact.getDeviceIp());

        P2PClient.getInstance();
        P2PClient.getDeviceConfig(mContact.getRealContactID(), mContact.getPassword(), mContact.getDeviceIp());

        P2PClient.getInstance().checkPassword(mContact.getRealContactID(), mContact.getPassword(), mContact.getDeviceIp());

        FisheyeSetHandler.getInstance().sGetSenSorWorkMode(mContact.getRealContactID(), mContact.getPassword());
    }


    /**
     * Created by the first RET_GET_WHITELIGHT_STATE reply. showWhiteLight and the support branch
     * both expect it to exist.
     */
    private MenuItemView whitelight;


    /**
     * Set to 1 when the support reply reports code 3; a light item is visible only then.
     */
    int lightSupport;

    /**
     * -1 until a state reply for this device arrives.
     */
    int lightState = -1;

    private void showWhiteLight() {
        // Tag 0 puts the off icon first; any other value puts the on icon first.
        if ((Integer) whitelight.getTag() == 0) {
            whitelight.buildDefualtType(R.drawable.white_light_off_hand, R.drawable.white_light_on_hand);
        } else {
            whitelight.buildDefualtType(R.drawable.white_light_on_hand, R.drawable.white_light_off_hand);
        }
    }


    @Override
    public void onHomePressed() {
        // The call is ended before the base class handles the home press.
        reject();
        super.onHomePressed();

    }

    /**
     * Time of the last back press that showed the exit hint, used by onKeyDown's two-second
     * window.
     */
    private long exitTime = 0;


    private void reject() {
        // Runs once per session. It stops recording, takes a header snapshot while monitoring,
        // rejects the call and finishes. Confirm and dismiss in showSingleHangupDialog both land
        // here, and the second call is ignored.
        if (!isReject) {
            isReject = true;
            if (isRecording) {
                stopMonitorReocding();
            }
            if (isMonitoring) {
                captureHeader();
            }
            P2PClient.getInstance().reject();
            finish();
        }
    }


    @Override
    public void onDestroy() {
        if (isRegFilter) {
            // Unregisters only when registration happened, since onCreate may skip it.
            unregisterReceiver(br);
            isRegFilter = false;
        }
        if (whitelightHandler != null) {
            whitelightHandler.removeCallbacksAndMessages(null);
        }

        if (CopyImageHandler != null) {
            CopyImageHandler.removeCallbacksAndMessages(null);
        }
        // Cancelling the Timer stops its thread and drops any pending auto-hide task.
        timer.cancel();
        // A session that ended muted puts the music stream back to the saved level, so the phone
        // is not left silent.
        if (audioManager != null && isCloseVoice) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        }

        SettingListener.setMonitorID("");
        P2PConnect.setCurrent_state(0);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onVideoPTS(final long videoPTS) {
        // Called off the UI thread, so the time update is posted to it.
        if (TimeTextView != null) {
            ((PanoramaActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TimeTextView.setTime(videoPTS);
                }
            });
        }
    }


    @Override
    protected void onAvBytesPerSec(int bytes) {
        // Receives the bytes-per-second rate and forwards it to the title view.
        if (titleView != null) {
            titleView.setBitRate(bytes);
        }
    }



    /**
     * Message 1000 shows the first type-1 screenshot as a thumbnail and toasts success with the
     * screenshot folder. It then turns the time view's drawing cache off again. Returning false
     * lets the Handler continue its normal handling.
     */
    private Handler CopyImageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1000) {
                String filePaths = (String) Utils.getScreenShotImagePath(mContact.contactId, 1).get(0);

                layout_p2p.showScreenShotImageView(filePaths, screenOrientation, 1.0f);
                T.showShort(context, getResources().getString(R.string.capture_success) + AppConfig.Relese.SCREENSHORT);
                if (TimeTextView != null) {
                    TimeTextView.setDrawingCacheEnabled(false);
                }
            }
            return false;
        }
    });


    /**
     * A Configuration orientation value: portrait from initUI, then whatever
     * onConfigurationChanged reports.
     */
    private int screenOrientation;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 is handled here. Result codes 1 to 3 go to
        // updatePwdManger.comeBackFromH5Web; any other result closes its dialogs and starts
        // monitoring.
        if (2 == requestCode) {
            if (1 == resultCode || 2 == resultCode || 3 == resultCode) {
                updatePwdManger.comeBackFromH5Web(resultCode);
            } else {
                updatePwdManger.closeAllDialog();
                startMonitor();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        AppLogger.d("onConfigurationChanged:" + screenOrientation);
        super.onConfigurationChanged(newConfig);
        // The new orientation is stored before relayout, because changeUIByOrientation and the
        // talk and record overlays read it.
        screenOrientation = newConfig.orientation;
        changeUIByOrientation();
    }

    private void changeUIByOrientation() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_control.getLayoutParams();

        // Portrait shows the title bar, portrait buttons and full-screen button, hides the
        // landscape bar and the floating panorama panel, and sets title mode 1.
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            layout_title.setVisibility(View.VISIBLE);
            p_control.setVisibility(View.VISIBLE);
            iv_full_screen.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            rl_control.setVisibility(View.VISIBLE);

            l_control.setVisibility(View.GONE);
            iv_hangup.setVisibility(View.GONE);

            titleView.screenType(1);

            changePanFunctionControl(false);
            rl_control.setVisibility(View.VISIBLE);
        } else {
            // Landscape hides the portrait controls and sets title mode 0. Panoramic devices
            // replace the bottom control area with the floating PanFunction panel; others keep it.
            layout_title.setVisibility(View.GONE);
            p_control.setVisibility(View.GONE);
            iv_full_screen.setVisibility(View.GONE);
            l_control.setVisibility(View.VISIBLE);
            iv_hangup.setVisibility(View.VISIBLE);

            titleView.screenType(0);
            if (mContact.isPanorama()) {
                rl_control.setVisibility(View.GONE);
                changePanFunctionControl(true);
            } else {
                rl_control.setVisibility(View.VISIBLE);

            }
        }
        // Re-applies the unchanged layout params, which requests a new layout after the visibility
        // changes.
        rl_control.setLayoutParams(params);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean sup = true;
        // Back needs two presses within 2000 ms. A press at 1000 ms shows the hint, a press at
        // 2500 ms ends the session, and a press at 3200 ms after the hint would show it again. The
        // back key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                T.showShort(context,  R.string.press_again_monitor);
                exitTime = System.currentTimeMillis();
            } else {
                reject();
            }
        } else {
            sup = super.onKeyDown(keyCode, event);
        }
        return sup;
    }

    ScreenShotDialog screenShotDialog;

    RelativeP2PView.ScreenShotListener screenShotListener = new RelativeP2PView.ScreenShotListener() {
        @Override
        public void onClickScreenShot(String imagePath) {
            // Tapping the screenshot thumbnail opens a viewer only if the file still exists;
            // isShowScreenShot stays true until that viewer closes.
            File file = new File(imagePath);
            if (file.exists()) {
                LocalRec localRec = LocalRecUtils.getInfo(file, LocalRec.Type.TypeImage);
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

    public void showSingleHangupDialog() {
        // A single dialog; both confirming and dismissing end the session through reject.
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

    public void showError(String error, int code) {

        // An error string containing this code triggers a second call by device id in place of the
        // error view.
        if (error.contains("30102005")) {
            callDeviceById();
        } else {
            // The first failure before any video, with a code other than 9, retries callDevice
            // once after 200 ms on a worker thread. connectSenconde is set in finally, so the
            // retry happens even if the sleep is interrupted, and happens only once.
            if (!connectSenconde && code != 9) {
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
                if (loadErrorView != null) {
                    // For code 0 the text becomes "insufficient permissions" unless addType is 0.
                    // Code 0 also opens the password-error flow.
                    if (code == 0 && mContact.getAddType() != 0) {
                        error = getResources().getString(R.string.insufficient_permissions);
                    }
                    loadErrorView.setError(error);
                }
                if (code == 0) {
                    showPasswordErrorDialog();
                }
            }
        }
    }


    /**
     * Path of the latest recording, from Utils.getVideoRecodeName.
     */
    String pathName = "";
    /**
     * Checked and cleared in onCaptureScreenResult to swallow one capture result.
     */
    boolean h265RecordScreen = false;//录屏

    private void videoRecord() {
        // Recording toggles only while video is displayed; fast double taps are dropped.
        if (!isMonitoring) {
            return;
        }
        if (Utils.isFastDoubleClick()) {
            return;
        }

        if (isRecording) {
            stopMonitorReocding();
        } else {
            startMonitorRecoding(mContact);
        }
    }

    private void delayStartRecord() {
        // Starts one requested recording 500 ms after P2P_READY, then clears the request so later
        // ready events do not record again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startMonitorRecoding(mContact);
                isRequestRecord = false;
            }
        }, 500);
    }

    public void startMonitorRecoding(Contact contact) {
        // A missing storage path shows up as NoSuchFieldException or NullPointerException from
        // Utils; either shows the no-storage toast and records nothing.
        try {
            pathName = Utils.getVideoRecodeName(NpcCommon.mThreeNum, contact);

        } catch (NoSuchFieldException e) {
            T.show(context, R.string.sd_no_exist, 2000);
            e.printStackTrace();
            return;
        }catch (NullPointerException e){
            T.show(context, R.string.sd_no_exist, 2000);
            e.printStackTrace();
            return;
        }
        // Only a successful start sets isRecording and swaps the portrait, landscape and panel
        // icons to recording. On failure a fixed error code is toasted.
        if (P2PClient.getInstance().startRecord(pathName)) {
            isRecording = true;
            iv_p_video.setImageResource(R.drawable.bg_button_localrecode_on);
            iv_l_video.setImageResource(R.drawable.bg_button_localrecode_on_h);
            if (PanFunction != null) {
                PanFunction.setItemImage(0, new int[]{R.drawable.playback_recoding, R.drawable.playback_recoding_p});
            }

            ShowRecordStateView(screenOrientation, 2);
            T.showShort(context, R.string.recoder_start);
        } else {
            T.showLong(context, "30403002");
        }
    }

    public void stopMonitorReocding() {
        // The flag is cleared before stopping, whatever stopRecord returns. A return of 0 reports
        // an error; otherwise the toast names the folder LOCALVIDEO_PATH/account/contactId. The
        // icons are reset either way.
        isRecording = false;
        if (P2PClient.getInstance().stopRecord() == 0) {//失败
            T.showLong(context, R.string.recoder_error);
        } else {
            String path = AppConfig.Relese.LOCALVIDEO_PATH + File.separator + NpcCommon.mThreeNum + File.separator + mContact.contactId;
            T.showLong(context,  getResources().getString(R.string.recoder_stop) + path);
        }
        iv_p_video.setImageResource(R.drawable.bg_button_localrecode);
        iv_l_video.setImageResource(R.drawable.bg_button_localrecord_h);
        if (PanFunction != null) {
            PanFunction.setItemImage(0, new int[]{R.drawable.playback_recod, R.drawable.playback_recod_p});
        }
        DismissRecordStateView();
    }

    private void ShowRecordStateView(int orientation, int type) {
        // The record indicator is built once with the orientation of that moment; later calls only
        // change its type and restart the animation.
        if (vRecordStatus == null) {
            vRecordStatus = new VideoStatusView(context, orientation, type);
            layout_p2p.addView(vRecordStatus);
        } else {
            vRecordStatus.setState(type);
        }
        vRecordStatus.setVisibility(View.VISIBLE);
        vRecordStatus.startLoading();

    }

    private void DismissRecordStateView() {
        if (vRecordStatus != null) {
            vRecordStatus.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean sup = false;
        // Volume up raises currentVolume by one, capped at maxVolume, and shows sound-on icons
        // when the level is above 0. For example, with max 15, a level of 15 stays 15.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            currentVolume += 1;
            if (currentVolume > maxVolume) {
                currentVolume = maxVolume;
            }
            if (currentVolume != 0) {
                isCloseVoice = false;
                iv_p_voice.setImageResource(R.drawable.selector_half_screen_voice_open);
                iv_l_voice.setImageResource(R.drawable.m_voice_on);
                if (PanFunction != null) {
                    PanFunction.setItemImage(1, new int[]{R.drawable.monitor_l_pan_voice, R.drawable.monitor_l_pan_voice_p});
                }
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Volume down lowers it by one, not below 0. Reaching 0 shows muted icons and sets
            // isCloseVoice; for example, 1 goes to 0. Both volume branches return false, and other
            // keys go to the default dispatch.
            currentVolume -= 1;
            if (currentVolume < 0) {
                currentVolume = 0;
            }
            if (currentVolume == 0) {
                isCloseVoice = true;
                iv_p_voice.setImageResource(R.drawable.selector_half_screen_voice_close);
                iv_l_voice.setImageResource(R.drawable.m_voice_off);
                if (PanFunction != null) {
                    PanFunction.setItemImage(1, new int[]{R.drawable.monitor_l_pan_voiceoff, R.drawable.monitor_l_pan_voiceoff_p});
                }
            }
        } else {
            sup = super.dispatchKeyEvent(event);
        }
        return sup;
    }

    private boolean isValidPwd(String pwd) {
        boolean isRight = false;
        // Blank after trimming asks for a password, and over 30 characters (untrimmed) is
        // rejected; a message is toasted in both cases.
        if (TextUtils.isEmpty(pwd.trim())) {
            T.showShort(context, R.string.input_device_pwd);
        } else if(pwd.length()>30){
            T.showShort(context, R.string.device_password_invalid);
        }else {
            isRight = true;
        }
        return isRight;
    }

    /**
     * Runs on the Timer thread and hops to the UI thread. It hides the controls only if still in
     * landscape and still shown, so a rotation or manual hide in the 5 s makes it do nothing.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            ((PanoramaActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE && isShowControl) {
                        changeControl();
                    }
                }
            });
        }
    }

    private void changeControl() {
        // Landscape only. For panoramic devices only the title animates, because the bottom area
        // is replaced by the floating panel. The listener sits on the title animation alone, so
        // isShowControl flips once per toggle.
        if (screenOrientation != Configuration.ORIENTATION_PORTRAIT) {
            if (isShowControl) {
                Animation anim = AnimationUtils.loadAnimation(PanoramaActivity.this, R.anim.monitor_top_out);
                anim.setAnimationListener(animationListener);
                Animation anim2 = AnimationUtils.loadAnimation(PanoramaActivity.this, R.anim.monitor_buttom_out);
                if (mContact.isPanorama()) {
                    titleView.startAnimation(anim);
                } else {
                    rl_control.startAnimation(anim2);
                    titleView.startAnimation(anim);
                }
            } else {

                // The title is made visible before sliding in, so the in-animation is seen;
                // showing the controls also schedules the 5-second auto-hide.
                titleView.setVisibility(View.VISIBLE);
                Animation anim3 = AnimationUtils.loadAnimation(PanoramaActivity.this, R.anim.monitor_top_in);
                anim3.setAnimationListener(animationListener);
                Animation anim4 = AnimationUtils.loadAnimation(PanoramaActivity.this, R.anim.monitor_buttom_in);
                if (mContact.isPanorama()) {
                    titleView.startAnimation(anim3);
                } else {
                    titleView.startAnimation(anim3);
                    rl_control.startAnimation(anim4);
                }
                startTimer();
            }
        }
    }

    /**
     * One Timer for the whole activity; startTimer reuses it and onDestroy cancels it.
     */
    Timer timer = new Timer();
    MyTimerTask timerTask;

    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The flag flips when the animation ends, not when it starts, so a tap during an
            // animation still sees the old state.
            if (isShowControl) {
                isShowControl = false;
                if (mContact.isPanorama()) {
                    titleView.setVisibility(View.GONE);
                } else {
                    rl_control.setVisibility(View.GONE);
                    titleView.setVisibility(View.GONE);
                }
            } else {
                isShowControl = true;
                if (mContact.isPanorama()) {
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    rl_control.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };


    private void startTimer() {
        // Cancelling the previous task means only the latest 5-second countdown hides the
        // controls.
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new MyTimerTask();
        timer.schedule(timerTask, 5 * 1000);
    }

    MonitorTitleView.backClickListener backClickListener = new MonitorTitleView.backClickListener() {
        @Override
        public void onback() {
            // The title back arrow returns to portrait unless talking.
            if (!isSpeak) {
                setScreenOritation(Configuration.ORIENTATION_PORTRAIT);
            }
        }
    };

    MonitorLoadErrorView.refreshClickListener refreshClickListener = new MonitorLoadErrorView.refreshClickListener() {
        @Override
        public void onRefresh() {
            // Retry: with a pending password update the full startMonitor flow runs; otherwise
            // only the call is repeated. Either way the loading state is shown.
            if (needUpdatePwd) {
                startMonitor();
            } else {
                callDevice();
            }
            loadErrorView.setLoading();
            loadErrorView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onCloseBTClick(int type) {
        // Any close of the password-update dialog starts monitoring, whatever the type.
        startMonitor();
    }

    private void setUnClickable() {
        // Used by the offline panel so these buttons cannot act without a session.
        iv_set.setClickable(false);
        iv_p_voice.setClickable(false);
        iv_p_video.setClickable(false);
        iv_p_speak.setClickable(false);
        iv_p_screenshot.setClickable(false);
        iv_full_screen.setClickable(false);

    }

    private void initDisplay() {
        if (mContact != null && mContact.isPanorama()) {
            // Any earlier control with this tag is removed first, so repeated RET_P2PDISPLAY
            // broadcasts do not stack copies. The new one is hidden here and shown by showDisplay.
            View displayControl = layout_p2p.findViewWithTag("PanDisplayControl");
            if (displayControl != null) {
                layout_p2p.removeView(displayControl);
            }
            PanDisplayControl = new MonitorPanImConView(context, mContact);
            PanDisplayControl.setTag("PanDisplayControl");
            PanDisplayControl.setOnMonitorPanClickListner(ItemPanDisplay);
            layout_p2p.addView(PanDisplayControl);
            PanDisplayControl.dissMiss();
            if (mContact.is180Panorama()) {
                iv_auto_cruise.setVisibility(View.VISIBLE);
            } else {
                iv_auto_cruise.setVisibility(View.GONE);
                // 恢复上次选择的全景显示模式
                int lastMode = SharedPreferencesManager.getInstance().getLastPanoramicMode(context, mContact.contactId);
                int modePosition = getModePosition(lastMode, 0);
                if (-1 != lastMode) {
                    setShowMode(lastMode);
                    PanDisplayControl.setSelect(modePosition);
                    PanDisplayControl.changeControl();
                }
            }
        } else {
            Log.e("initDisplay", "mContact==null or mContact is not Panorama");
        }
    }

    private void initTimeTextView() {
        // The old time overlay is replaced by tag. A new one is created only for panoramic
        // contacts, with the height from getBlackHigh.
        View TextViewCotroll = layout_p2p.findViewWithTag("TimeTextView");
        if (TextViewCotroll != null) {
            layout_p2p.removeView(TextViewCotroll);
        }
        if (mContact != null && mContact.isPanorama()) {
            TimeTextView = new MoniterTimeTextview(context, getBlackHigh());
            TimeTextView.setTag("TimeTextView");
            layout_p2p.addView(TimeTextView);
        }
    }

    private void showDisplay() {
        if (mContact != null && mContact.isPanorama() && PanDisplayControl != null) {
            PanDisplayControl.show();
        }
    }

    private void DismissDisplay() {
        if (mContact != null && mContact.isPanorama() && PanDisplayControl != null && layout_p2p != null) {
            PanDisplayControl.dissMiss();
            layout_p2p.removeView(PanDisplayControl);
        }
    }

    private void startMonitor() {
        // Clearing isReject lets a later hang-up run again. Loading is shown, then the panorama is
        // set up, playback marked, the device called and its state queried.
        isReject = false;
        loadErrorView.setLoading();
        initPano();
        P2PConnect.setPlaying(true);
        callDevice();
        getDeviceState();
    }

    private void showOfflineView(String offlineTime) {
        // The offline panel replaces the video. Removing loadErrorView takes away its retry
        // button, and the toolbar is disabled.
        ll_offline.setVisibility(View.VISIBLE);
        layout_p2p.removeView(loadErrorView);
        tx_open_offline_notify.setVisibility(View.GONE);
        tx_offline_time.setText(offlineTime);
        setUnClickable();
    }

    private MonitorPanView.onMonitorPanClickListner ItemPanDisplay = new MonitorPanView.onMonitorPanClickListner() {
        @Override
        public void onItemClick(View view, int position, int flag) {
            // -1 from getPanMode (any flag except 0) is ignored. A valid mode is applied and saved
            // per contact for initDisplay to restore.
            int type = getPanMode(position, flag);
            if (-1 != type) {
                setShowMode(type);
                SharedPreferencesManager.getInstance().putLastPanoramicMode(context, mContact.contactId, type);
            }
        }

        @Override
        public void onItemPress(View view, int position, boolean isPressed) {

        }

        @Override
        public void onControlClick(ViewGroup parent, View view) {
            // Only a MonitorPanImConView parent toggles its own controls.
            if (parent instanceof MonitorPanImConView) {
                ((MonitorPanImConView) parent).changeControl();
            }
        }
    };

    private void changePanMode(int position, int flag) {
        if (flag == 0) {
            if (position == 0) {
                setShowMode(4);
            } else if (position == 1) {
                setShowMode(3);
            } else if (position == 2) {
                setShowMode(5);
            } else if (position == 3) {
                setShowMode(2);
            } else {
                setShowMode(1);
            }
        }
    }

    private static final int LOCKHEIGHT = 112;
    /**
     * Switch popup height in dp, converted with Utils.dip2px.
     */
    private static final int SwitchH = 107;

    private int getPanMode(int position, int flag) {
        // Flag 0 maps positions 0 to 3 to modes 4, 3, 5, 2, and any other position to 1; e.g.
        // position 2 gives mode 5. Any other flag gives -1.
        int index = 1;
        if (flag == 1) {
            index = -1;
        } else if (flag == 0) {
            if (position == 0) {
                index = 4;
            } else if (position == 1) {
                index = 3;
            } else if (position == 2) {
                index = 5;
            } else if (position == 3) {
                index = 2;
            } else {
                index = 1;
            }

        } else {
            index = -1;
        }
        return index;
    }

    // 显示模式转换为选项位置，与getPanMode相反
    private int getModePosition(int mode, int flag) {
        // Inverse of getPanMode for flag 0. Modes outside 2 to 5, including 1, give position 4, so
        // mode 1 round-trips to position 4. Other flags give -1.
        int position;
        if (flag == 0) {
            if (mode == 4) {
                position = 0;
            } else if (mode == 3) {
                position = 1;
            } else if (mode == 5) {
                position = 2;
            } else if (mode == 2) {
                position = 3;
            } else {
                position = 4;
            }
        } else {
            position = -1;
        }
        return position;
    }

    private MonitorPanView.onMonitorPanClickListner ItemPanClick = new MonitorPanView.onMonitorPanClickListner() {
        @Override
        public void onItemClick(View view, int position, int flag) {
            // Landscape panel: 0 toggles recording, 1 toggles sound, and 2 takes a debounced
            // screenshot with the time overlay cached first. 4 starts auto cruise only when flag
            // is not 0.
            switch (position) {
                case 0:
                    videoRecord();
                    break;
                case 1:
                    setVoiceState();
                    break;
                case 2:
                    if(!Utils.isFastDoubleClick()){
                        onPreCapture(1, -1);
                        capture(0);
                    }
                    break;
                case 4://自动巡航
                    if(flag != 0){
                        changeUnityAuto(true);
                    }

                    break;
            }
        }

        @Override
        public void onItemPress(View view, int position, boolean isPressed) {
            // Hold-to-talk on the panel; speak() checks the microphone permission itself.
            if (isPressed) { //手指按下说话
                speak();
            } else {   //手指抬起停止说话
                noSpeak();
            }
        }

        @Override
        public void onControlClick(ViewGroup parent, View view) {
        }
    };

    public void changePanFunctionControl(boolean isShow) {
        // For panoramic contacts the floating panel is built once, with its record icon matching
        // isRecording. It is registered as a linked view of ll_panama, then updateLinkedViews gets
        // 1 when isShow and 2 otherwise. Other contacts always get 2, and their display control is
        // hidden.
        if (mContact != null && mContact.isPanorama()) {
            if (PanFunction == null) {
                PanFunction = new MonitorPanView(context, mContact.subType);
                PanFunction.setTag("PanFunction");
                PanFunction.setOnMonitorPanClickListner(ItemPanClick);
                if (isRecording) {
                    PanFunction.setItemImage(0, new int[]{R.drawable.playback_recoding, R.drawable.playback_recoding_p});
                } else {
                    PanFunction.setItemImage(0, new int[]{R.drawable.playback_recod, R.drawable.playback_recod_p});
                }
                View[] includeViews = new View[]{PanFunction};
                ll_panama.setLinkedView(includeViews);
                layout_p2p.addView(PanFunction);
            }
            if (isShow) {
                if (ll_panama != null) {
                    ll_panama.updateLinkedViews(1);
                }
            } else {
                if (ll_panama != null) {
                    ll_panama.updateLinkedViews(2);
                }
            }
        } else {
            if (ll_panama != null) {
                ll_panama.updateLinkedViews(2);
            }
            if(PanDisplayControl != null){
                PanDisplayControl.setVisibility(View.GONE);
            }
        }
    }

    private PanoParentRelativelayout ll_panama;

    private void requestAudioPermission() {
        // The system request runs only when permission is missing, and its ACCEPT result is
        // handled in permissionCombinedResult; with permission, talk starts at once.
        boolean hasPermission = PermissionUtils.hasPermissions(this, Manifest.permission.RECORD_AUDIO);
        if (!hasPermission) {
            PermissionUtils.getPermissionCombined(this, REQUEST_AUDIO_SPEAK_PERMISSION_ID, permissionCombinedResult, Manifest.permission.RECORD_AUDIO);
        } else {//有权限，直接使用录音功能
            speak();
        }
    }

    private void reloadActivity() {
        // Ends the call with the same steps as reject but without finishing, then calls reload.
        if (!isReject) {
            isReject = true;
            if (isRecording) {
                stopMonitorReocding();
            }
            if (isMonitoring) {
                captureHeader();
            }
            P2PClient.getInstance().reject();
        }
        reload();
    }

    public void showDeleteDialog() {
        // A single dialog; confirming closes the screen with finish, not reject.
        if (deleteDialog == null || !deleteDialog.isShowing()) {
            deleteDialog = new ConfirmDialog(context);
            String showDeleteDialog = context.getResources().getString(R.string.delete_by_owner);
            deleteDialog.setTitle(showDeleteDialog);
            deleteDialog.setGravity(Gravity.CENTER);
            deleteDialog.setTxButton(context.getResources().getString(R.string.i_get_it));
            deleteDialog.setOnComfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteDialog != null) {
                        deleteDialog.dismiss();
                    }
                    finish();
                }
            });
            deleteDialog.show();
        }

    }

    public void showPasswordErrorDialog() {
        // With no contact a generic dialog is shown. addType 1 gets the reset dialog, 2 the
        // share-invalid dialog, and any other type the password input.
        if (mContact == null) {
            if (passwordErrorDialog == null) {
                passwordErrorDialog = new PasswordErrorDialog(this);
            }
            if (!passwordErrorDialog.isShowing()) {
                passwordErrorDialog.show();
            }
        } else {
            if (mContact.getAddType() == 1) {
                showResetDialog();
            } else if (mContact.getAddType() == 2) {
                showUnUseDialog();
            } else {
                showPasswordInput(mContact);
            }
        }
    }

    public void showResetDialog() {
        // Shown once at a time; confirming closes the screen.
        if (resetDialog == null || !resetDialog.isShowing()) {
            resetDialog = new ConfirmDialog(this);
            String resetDialogString = getResources().getString(R.string.insufficient_permissions)
                        + "!\n" + getResources().getString(R.string.master_reset_device);
            resetDialog.setTitle(resetDialogString);
            resetDialog.setGravity(Gravity.CENTER);
            resetDialog.setTxButton(getResources().getString(R.string.i_get_it));
            resetDialog.setOnComfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (resetDialog != null) {
                        resetDialog.dismiss();
                    }
                    finish();
                }
            });
            resetDialog.show();
        }


    }

    InputPasswordDialog.InputPasswordClickListener inputPwdClickListener = new InputPasswordDialog.InputPasswordClickListener() {
        @Override
        public void onCancelClick() {
            // Cancel also drops the reference, so the next showPasswordInput builds a new dialog.
            if (inputPwdDialog != null) {
                inputPwdDialog.dismiss();
                inputPwdDialog = null;
            }
        }

        @Override
        public void onOkClick(String id, String pwd) {
            // A valid password is stored both plain and encrypted on the contact, defenceState is
            // set to 2 and the modify time stamped. The contact is saved and synced only if FList
            // knows it. The device is then called again and its state queried.
            if (isValidPwd(pwd)) {
                if (inputPwdDialog != null && inputPwdDialog.isShowing()) {
                    inputPwdDialog.dismiss();
                }
                P2PClient.getInstance();
                String inputPwd = P2PClient.encryptPassword(pwd);
                mContact.userPassword = pwd;
                mContact.contactPassword = inputPwd;
                mContact.defenceState = 2;
                // Whole seconds since the epoch as a string, e.g. 1234567 ms becomes "1234".
                long cur = System.currentTimeMillis() / 1000;
                mContact.setModifyTime(cur + "");
                if (FList.getInstance().isContact(mContact.contactId) != null) {
                    FList.getInstance().update(mContact);
                    NetDeviceOptioner.getInstance().modifyDevice(mContact);
                }
                callDevice();
                getDeviceState();
                loadErrorView.setLoading();
                if (inputPwdDialog != null) {
                    inputPwdDialog.dismiss();
                }
            }
        }
    };

    public void showPasswordInput(Contact mContact) {
        // The parameter shadows the field; only its contactId is used, to label the dialog.
        if (inputPwdDialog == null || !inputPwdDialog.isShowing()) {
            inputPwdDialog = new InputPasswordDialog(this);
            inputPwdDialog.setInputPasswordClickListener(inputPwdClickListener);
            inputPwdDialog.setContactId(mContact.contactId);
            inputPwdDialog.show();
        }
    }

    public void showUnUseDialog() {
        // Shown once at a time for a shared device that is no longer valid; confirming closes the
        // screen.
        if (unUseDialog == null || !unUseDialog.isShowing()) {
            unUseDialog = new ConfirmDialog(this);
            unUseDialog.setTitle(getResources().getString(R.string.share_device_invalid));
            unUseDialog.setGravity(Gravity.CENTER);
            unUseDialog.setTxButton(getResources().getString(R.string.i_get_it));
            unUseDialog.setOnComfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (unUseDialog != null) {
                        unUseDialog.dismiss();
                    }
                    finish();
                }
            });
            unUseDialog.show();
        }
    }
}
