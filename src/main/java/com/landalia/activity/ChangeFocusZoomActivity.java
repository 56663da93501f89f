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

public class ChangeFocusZoomActivity extends Base3DGestureActivity implements View.OnClickListener,
        View.OnTouchListener, CompoundButton.OnCheckedChangeListener, UpdatePwdManger.OnUpdatePwdDialogListener,
        CameraSteeringWheelView.DirectionCallBack {

    private AlarmCloseVoice alarmCloseVoice;
    private RememberPontPopWindow prepointPop;
    private Dialog closepassworddialog;
    private LockPopWindow lockPop;


    private Context context;
    private Contact contact;
    AlarmMessage alarmMessage;
    private static final int SYSROTATIONOPENSTATUS = 1;
    /**
     * The permission request codes 1, 2 and 3 must stay distinct, so each permission result can be
     * matched to speaking, recording or taking a screenshot.
     */
    public static final int REQUEST_AUDIO_SPEAK_PERMISSION_ID = 1;
    public static final int REQUEST_RECORD_VIDEO_PERMISSION_ID = 2;
    public static final int REQUEST_SCREEN_SHOT_PERMISSION_ID = 3;
    AudioManager audioManager;
    float ratio;
    int videoMode;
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


    int mOrientation;
    OrientationEventListener mOrientationEventListener;
    AlarmCloseVoice alarmClose;
    boolean isReject = false;
    boolean isCloseVoice = false;
    boolean isSurpportOpenDoor = false;
    TextView tx_offline_time;
    TextView tx_help;
    TextView tx_open_offline_notify;
    LinearLayout p_control;
    LinearLayout ll_offline;
    LinearLayout l_control;
    int connectType;
    boolean connectSenconde = false;
    boolean isRecording = false;
    boolean isMonitoring = false;
    boolean isSpeak = false;

    private MonitorPanView PanFunction;
    private MonitorPanImConView PanDisplayControl;
    private VideoStatusView vRecordStatus;
    private MobileFlowTipView llMobileFlowTip;
    boolean isShowControl = true;
    boolean isShowScreenShot = false;
    boolean isRequestRecord = false;
    CheckBox cbSwitchGesture;
    RelativeLayout rl_control;
    SpeakVoiceState speakVoiceState;
    ScreenShotDialog screenShotDialog;
    private MoniterTimeTextview TimeTextView;
    private Bitmap TextViewCatch;
    ImageView back_btn;
    private ViewGroup parent;

    HeaderView header_view;
    int maxVolume;
    int currentVolume;
    RelativeP2PView layout_p2p;
    private final static String VIEWTAG = "guide";
    private final static String VIEW_GESTURE_GUIDE_TAG = "gesture_guide";
    private int screenOrientation;
    ImageView iv_auto_cruise;
    MonitorLoadErrorView loadErrorView;
    int currentPosition = 0;
    boolean isShowAlarmClose = false;
    boolean isCallAnother = false;
    ConfirmDialog confirmDialog;
    ConfirmDialog deleteDialog;
    ConfirmDialog resetDialog;
    ConfirmDialog unUseDialog;
    NormalDialog dialog;
    NormalDialog loadDialog;
    GuideRelayout guide;
    /**
     * This byte stays -1 until it is assigned, so -1 must never be used as real preset-point data.
     */
    public byte PrePointInfo = -1;
    UpdatePwdManger updatePwdManger;
    UpdatePwdDialog rtspDialog;
    private boolean isSupportPrepoint = false;
    private boolean needUpdatePwd;
    RelativeLayout layout_title;
    MenuRecycleView control_list;
    ArrayList<MenuItemView> list = new ArrayList<>();
    /**
     * 锁-预置位布局
     */
    private PreSetLocationLayout preSetLocationLayout;
    boolean isSupportFoucusZoom = false;
    private int sendCount;
    private int isSend;

    /**
     * Like lockIndex and defenceState, this starts at -1, which is outside the values set later
     * and means no state has been received yet.
     */
    int lockState = -1;

    private int lockIndex = -1;
    private boolean isToPanorma = false;
    private int guideClickCount = 0;
    private boolean isRtspType = false;


    private MenuItemView lampItem;
    ImageView iv_set;
    TextView title;
    private String imgPath;

    private int defenceState = -1;
    boolean isDefencePermission = true;

    private boolean bSensorTracker = false;
    private PromptDialog2 closeRtspDialog;
    MenuItemView whitelight;
    Handler whitelightHandler;
    private static final int SwitchH = 107;
    private static final int LOCKHEIGHT = 112;
    SwitchPopwindow switchPop;
    private Dialog passworddialog;
    private InputPasswordDialog inputPwdDialog;

    PasswordErrorDialog passwordErrorDialog;



    MyTimerTask timerTask;
    /**
     * Delay after which the inner arrows of a gesture direction are hidden.
     */
    private final static int GESTURE_PICTURE_AUTO_REMOVE_INTERVAL = 800;//隐藏手势方向内部箭头的时间

    /**
     * Fired by a java.util.Timer, so run() executes on the timer's background thread, not the UI
     * thread.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            ((ChangeFocusZoomActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The check is made when the task fires, not when it was scheduled. So a
                    // rotation to portrait, or controls already hidden, turns the tick into a
                    // no-op.
                    if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE && isShowControl) {
                        changeControl();
                    }
                }
            });
        }
    }

    private boolean isRegFilter = false;

    boolean isFirstShowRtspUpdate = true;

    ArrayList<SelectItem> video_modes = new ArrayList<SelectItem>();
    BoundSelectView.OnItemClickListener videoFormatClickListener = new BoundSelectView.OnItemClickListener() {
        @Override
        public void onItemClick(SelectItem item, View view, boolean userClick) {
            // Acts only when userClick is false. Selections flagged as user clicks change nothing
            // here.
            if (!userClick) {
                // Any running recording is stopped before the quality changes, so a recording
                // never spans two quality settings.
                if (isRecording) {
                    stopMonitorReocding();
                }
                // prepare() is always called before setVideoQuality(), and both take the item's
                // value unchanged.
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


}
