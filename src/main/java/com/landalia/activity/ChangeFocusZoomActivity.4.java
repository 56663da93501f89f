package com.landalia.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.gwell.view.gwellviewlibrary.BoundSelectView;
import com.landalia.data.Contact;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.entity.LocalRec;
import com.landalia.global.FList;
import com.landalia.global.MyApp;
import com.landalia.syncdevice.NetDeviceOptioner;
import com.landalia.utils.AppUpdateUtil;
import com.landalia.utils.LocalRecUtils;
import com.landalia.utils.T;
import com.landalia.utils.UpdatePwdManger;
import com.landalia.utils.Utils;
import com.landalia.utils.WifiUtils;
import com.landalia.widget.GuideRelayout;
import com.landalia.widget.HeaderView;
import com.landalia.widget.InputPasswordDialog;
import com.landalia.widget.MobileFlowTipView;
import com.landalia.widget.MonitorLoadErrorView;
import com.landalia.widget.MonitorTitleView;
import com.landalia.widget.RelativeP2PView;
import com.landalia.widget.ScreenShotDialog;
import com.landalia.widget.control.CameraSteeringWheelView;
import com.landalia.widget.control.ThreeDGestureView;
import com.landalia.widget.menulist.MenuItemView;
import com.landalia.widget.menulist.MenuRecycleView;
import com.cydara.entity.AppUpdateResult;
import com.cydara.http.HttpMethods;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.Base3DGestureActivity;
import com.p2p.core.BaseP2PView;
import com.p2p.core.P2PClient;
import com.p2p.core.P2PView;
import com.p2p.core.config.AccountApi;
import com.p2p.core.update.UpdateCheckState;

import java.io.File;

public class ChangeFocusZoomActivity extends Base3DGestureActivity implements View.OnClickListener, View.OnTouchListener,
        CompoundButton.OnCheckedChangeListener, UpdatePwdManger.OnUpdatePwdDialogListener, CameraSteeringWheelView.DirectionCallBack {

    private Context context;
    ImageView iv_p_video;// 竖屏View上
    ImageView iv_p_speak;
    ImageView iv_p_screenshot;
    ImageView iv_p_voice;
    ImageView back_btn;
    TextView title;// title
    ImageView iv_full_screen;// 全屏
    ImageView iv_hangup;// 挂断
    ImageView iv_l_voice;// 横屏view下
    ImageView iv_l_screenshot;
    ImageView iv_defence_state;
    ImageView iv_l_speak;// 说话
    ImageView iv_l_video;
    ImageView iv_auto_cruise;
    int connectType;
    boolean isSpeak = false;
    LinearLayout ll_offline;// 离线提示
    TextView tx_offline_time;// 显示离线时长
    TextView tx_help;
    TextView tx_open_offline_notify;// 打开离线通知
    LinearLayout p_control;
    LinearLayout l_control;
    HeaderView header_view;
    RelativeLayout layout_title;
    RelativeP2PView layout_p2p;
    /**
     * Set from the "needUpdatePwd" extra; false sends the flow straight to startMonitor.
     */
    private boolean needUpdatePwd;// 是否需要修改密码,默认false
    BoundSelectView video_format;
    MenuRecycleView control_list;
    RelativeLayout rl_control;
    private MobileFlowTipView llMobileFlowTip;
    CheckBox cbSwitchGesture;
    private Contact contact;
    private int defenceState = -1;
    private boolean bSensorTracker = false;
    ScreenShotDialog screenShotDialog;
    boolean isShowScreenShot = false;
    boolean isSurpportOpenDoor = false;
    boolean isRequestRecord = false;
    int mOrientation;
    OrientationEventListener mOrientationEventListener;
    CameraSteeringWheelView portraitWheelView;
    CameraSteeringWheelView landScapeWheelView;
    RelativeLayout steeringWheelViewBg;
    MonitorLoadErrorView loadErrorView;
    MonitorTitleView titleView;
    UpdatePwdManger updatePwdManger;
    Handler whitelightHandler;
    ThreeDGestureView threeDGestureView;
    ImageView iv_set;
    private int screenOrientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_focus_zoom);
        context = this;
        connectType = getIntent().getIntExtra("connectType", 0);
        contact = (Contact) getIntent().getSerializableExtra("contact");
        isSurpportOpenDoor = getIntent().getBooleanExtra("isSurpportOpenDoor", false);
        isRequestRecord = getIntent().getBooleanExtra("requestRecord", false);
        needUpdatePwd = getIntent().getBooleanExtra("needUpdatePwd", false);
        initUI();
        // The "contact" extra must be present. initUI and this check dereference it without a null
        // test. A missing connectType reads as 0, which enables the password and offline branches.
        if (connectType == 0 && !contact.isCanMonitor()) {
            showPasswordErrorDialog();
        } else {
            regFilter();
            // 获取当前音量
            getCurrentAndMaxVolume();
            setDefaultVolume();
            initp2pView();

            // The handler is only created on the monitoring path, so it stays null when the
            // password error dialog is shown.
            whitelightHandler = new Handler();
            initData();
        }
    }

    /**
     * Angle changes from the video surface are ignored on this screen.
     */
    private BaseP2PView.AngleChangeListener SurfaceListner = new BaseP2PView.AngleChangeListener() {
        @Override
        public void onAngleChangeListner(float type) {
        }
    };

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

        // The mobile data warning reflects the connection only at creation time.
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

        loadErrorView = new MonitorLoadErrorView(context);
        loadErrorView.setRefreshClickListener(refreshClickListener);
        layout_p2p.addView(loadErrorView);

        // The title bar is added after the error view, so it draws above it in layout_p2p.
        titleView = new MonitorTitleView(context, true);
        titleView.setBackClickListener(backClickListener);
        layout_p2p.addView(titleView);

        threeDGestureView = new ThreeDGestureView(context);
        cbSwitchGesture.setOnCheckedChangeListener(this);

        updatePwdManger = new UpdatePwdManger(this, contact, loadErrorView, this);

        layout_p2p.setIsHXSTDevice(true);

        initUIbyDeviceType();
        initVideoFormat();

        // The screen starts in portrait before the orientation listener is set up.
        screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        startListenerOrientation();

        layout_p2p.setScreenShotListener(screenShotListener);
        showOrHideSetByAddType();
        setSettingIsHide(true);
    }

    private void startListenerOrientation() {
        mOrientationEventListener = new OrientationEventListener(context) {

            @Override
            public void onOrientationChanged(int rotation) {
                // Rotation is frozen while talking or while sensor tracking is on, so the layout
                // does not flip mid-session.
                if (!isSpeak && !bSensorTracker) {
                    if (rotation == ORIENTATION_UNKNOWN) return;
                    //监听角度变化，此方法会执行多次。
                    int orientation = getOrientationByRotation(rotation);
                    // This callback fires for every small angle change. Acting only when the
                    // mapped orientation changes avoids repeated setRequestedOrientation calls.
                    if (orientation != mOrientation) {
                        mOrientation = orientation;
                        // The orientation is applied only when getRotationStatus returns 1.
                        // mOrientation is still updated, so a later change is compared against the
                        // latest reading.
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
            File screenFile = new File(filePath);
            // The preview only opens if the screenshot file was really written.
            if (screenFile.exists()) {
                LocalRec localRec = LocalRecUtils.getInfo(screenFile, LocalRec.Type.TypeImage);
                // isShowScreenShot stays true until the dialog is dismissed.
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
    MenuItemView.OnClickMenuItemViewListener itemViewListener = new MenuItemView.OnClickMenuItemViewListener() {

        @Override
        public void onClick(MenuItemView itemView) {
            controlType(itemView);
        }
    };

    // init数据data
    private void initData() {
        // Only an online contact (onLineState 1) gets the app update check. Offline with
        // connectType 0 shows the offline view. Any other connectType starts monitoring whatever
        // the online state is.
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
                        // The reply can arrive asynchronously, so context is checked before it is
                        // used for toasts or dialogs.
                        if (context != null) {
                            if (Utils.isTostCmd(appUpdateResult)) {
                                T.showLong(context, Utils.GetToastCMDString(appUpdateResult));
                            } else {
                                // Only code "0" with updateFlag 1 defers monitoring to the update
                                // dialog. "10902012" broadcasts SESSION_ID_ERROR and starts
                                // nothing. Every other code falls through to the password check.
                                switch (appUpdateResult.getError_code()) {
                                    case "0":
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

                    // A failed update request must not block the stream, so it continues the same
                    // way as a "no update" reply.
                    @Override
                    public void onError(String code, Throwable e) {
                        checkNeedUpdatePwd();
                    }
                };
                HttpMethods.getInstance().appUpdate(listener);
            } else {
                // The update check is skipped when no update is flagged or this run has already
                // checked. With no flag, the password check still runs. With the flag set and
                // already checked, monitoring starts directly and the password check is bypassed.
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
     * When a password update is required, the update flow runs and startMonitor is not called
     * here.
     */
    private void checkNeedUpdatePwd() {
        if (needUpdatePwd) {
            loadErrorView.setError("");
            updatePwdManger.updateDevicePwd();
        } else {
            startMonitor();
        }
    }

    private void showAppUpdateDialog(final AppUpdateResult appUpdateResult, final boolean isConnectP2p) {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Translucent_NoTitle).create();
        // The listener is attached before show(), so every way the dialog closes starts monitoring
        // when isConnectP2p is true. That includes the close icon and "update now".
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isConnectP2p) {
                    startMonitor();
                }
            }
        });
        // Touching outside cannot close the update prompt. It closes through its own buttons.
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
                // Dismissing first lets monitoring start through the dismiss listener while the
                // download runs.
                dialog.dismiss();
                AppUpdateUtil.getInstance().startDownload(ChangeFocusZoomActivity.this, appUpdateResult);
            }
        });
        // The content view is set after show(), because AlertDialog builds its default layout
        // during show() and would otherwise replace this one.
        dialog.setContentView(contentView);
    }

    private InputPasswordDialog inputPwdDialog;

    private GuideRelayout.GuideListner<GuideRelayout> guideListner = new GuideRelayout.GuideListner<GuideRelayout>() {
        @Override
        public void onGuideShow(GuideRelayout guideLayout) {
        }

        @Override
        public void onGuideDismiss(GuideRelayout guideLayout) {

        }

        @Override
        public void onLayoutState(GuideRelayout guideLayout, int layoutState) {
            LinearLayout llGuide = (LinearLayout) guideLayout.findViewById(R.id.ll_guide);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            ImageView iv = (ImageView) guideLayout.findViewById(R.id.iv_raw);
            // 2: landscape layout
            if (layoutState == 2) {
                // Panorama views use their own guide images in both orientations.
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
            // An invalid password leaves the dialog open and changes nothing.
            if (isValidPwd(pwd)) {
                if (inputPwdDialog != null && inputPwdDialog.isShowing()) {
                    inputPwdDialog.dismiss();
                }

                P2PClient.getInstance();
                // The converted form is kept as contactPassword and the typed text as
                // userPassword. Both are set before callDevice so the new call uses them.
                String contactPassword = P2PClient.convertPassword(pwd);
                contact.userPassword = pwd;
                contact.contactPassword = contactPassword;
                contact.defenceState = 2;
                // The modify time is stored in seconds, e.g. 1700000000123 ms becomes
                // "1700000000".
                contact.setModifyTime(String.valueOf(System.currentTimeMillis()/1000L));
                // The contact is only saved locally and synced to the server if it is already in
                // the list. Otherwise only this in-memory copy changes.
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

        // Cancel also drops the reference, so the next showing creates a new dialog.
        @Override
        public void onCancelClick() {
            if (inputPwdDialog != null) {
                inputPwdDialog.dismiss();
                inputPwdDialog = null;
            }
        }
    };

}
