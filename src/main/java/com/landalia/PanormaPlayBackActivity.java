/*
 * Plays back a device's recorded files full screen on top of a panorama playback base class, and
 * reacts to app broadcasts while it runs. The receiver registered in onCreate drives the seek bar,
 * play and pause icon, fast-play overlay and alarm dialogs; an alarm can lead to a live monitor
 * through a delayed handler message. Previous and next move a candidate index, currentFileTemp,
 * and commit it to currentFile only when the base class accepts the file. reject() is the guarded
 * exit used by back, home, stop, screen-off and rejects: it restores muted volume, stops recording
 * and playback, then finishes. Fast play and recording exclude each other: starting fast play
 * stops recording, and changeRecoder disables the record button until fast play ends.
 */
package com.landalia;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.data.Contact;
import com.landalia.data.DataManager;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.entity.RecordFileName;
import com.landalia.fisheye.FisheyeSetHandler;
import com.landalia.global.AppConfig;
import com.landalia.global.FList;
import com.landalia.global.MyApp;
import com.landalia.global.NpcCommon;
import com.landalia.listener.DrawTextImageTask;
import com.landalia.utils.IntentUtils;
import com.landalia.utils.PasswordErrorUtils;
import com.landalia.utils.PermissionUtils;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.utils.WifiUtils;
import com.landalia.widget.AlarmCloseVoice;
import com.landalia.widget.InputPasswordDialog;
import com.landalia.widget.MoniterTimeTextview;
import com.landalia.widget.MyInputPassDialog;
import com.landalia.widget.NormalDialog;
import com.landalia.widget.PlayBackFastLayout;
import com.landalia.widget.VideoStatusView;
import com.landalia.widget.control.MonitorRangeSeekBar;
import com.landalia.widget.control.MonitorTitleViewGroup;
import com.cydara.entity.HttpResult;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.P2PClient;
import com.p2p.core.config.AccountApi;
import com.p2p.core.pano.BasePanoPlayBackActivity;
import com.p2p.core.pano.PanoParentRelativelayout;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as its own click, touch and seek-bar listener, so onClick and onTouch branch on the view id
 * of the widget that fired.
 */
public class PanormaPlayBackActivity extends BasePanoPlayBackActivity implements View.OnClickListener,
        View.OnTouchListener, MonitorRangeSeekBar.OnMonitorRangeSeekBarChangeListener {
    private PanoParentRelativelayout parent;
    private NormalDialog dialog;
    /**
     * Mute widget of the most recent alarm dialog; each alarm broadcast replaces it, and the
     * keep-client reply and both mute confirmations update its state.
     */
    AlarmCloseVoice acl;
    /**
     * Contact built from a password typed for an unknown device; the same object is posted to
     * handler to open the monitor.
     */
    Contact alarm_contact;
    private Dialog closepassworddialog;// 关闭音频密码
    private Dialog passworddialog;
    Context mContext;
    private AudioManager mAudioManager = null;
    /**
     * Music stream volume tracked locally: read once in onCreate, changed by the volume keys, and
     * written back to the stream by openVoice and by reject when muted.
     */
    private int mCurrentVolume;
    private int mMaxVolume;
    private String filename;
    RelativeLayout r_top;
    LinearLayout control_bottom;
    private boolean isControlShow = true;
    /**
     * True while playback is muted, either by closeVoice or by the volume keys reaching 0; reject
     * restores mCurrentVolume only in that case.
     */
    private boolean mIsCloseVoice = false;
    ImageView stopVoice, previous, pause, next, iv_back;
    /**
     * Set from the last alarm broadcast and copied into the contact built after a password is
     * typed.
     */
    int mainType;
    int mainTypesubType;
    /**
     * Mirrors the play state broadcasts and picks whether the pause button starts or pauses
     * playback.
     */
    boolean isPause = false;
    boolean isRegFilter = false;
    /**
     * True while a finger is on the seek bar, so seek broadcasts do not move the thumb under a
     * drag.
     */
    boolean isScroll = false;
    /**
     * Guard that lets reject run its shutdown steps only once, although several lifecycle paths
     * call it.
     */
    boolean isReject = false;
    private int pushAlarmType;
    private boolean isCustomCmdAlarm;
    TextView tx_file_name;
    ArrayList<RecordFileName> list = new ArrayList<>();
    /**
     * Index of the file that is actually playing; changed only through upDataCurrentFile after a
     * successful switch.
     */
    private int currentFile = 0;
    /**
     * Candidate index moved by previous and next before the switch is tried, and moved back when
     * the switch fails or runs out of range.
     */
    private int currentFileTemp = currentFile;
    int subType;
    /**
     * Device id of the last alarm broadcast; starting as an empty string keeps the equals call in
     * the disconnect branch valid before any alarm arrives.
     */
    private String NewMessageDeviceID = "";

    private MonitorRangeSeekBar seekbar;

    private RelativeLayout playBackLayout;
    private MoniterTimeTextview TimeTextView;
    private MonitorTitleViewGroup PanBack;//回退按钮栏
    /**
     * Id of the last alarm with message type 1, used to ignore a repeat of that alarm while its
     * password dialog is open.
     */
    private String alarm_id = "";
    private ImageView fast;
    private boolean isStartFast = false;
    private PlayBackFastLayout fastLayout;
    /**
     * True while normalDialog shows the fast-play loading spinner; onClick and state broadcasts 16
     * and 18 dismiss it and clear the flag.
     */
    private boolean isShowDialog = false;
    private NormalDialog normalDialog;
    private boolean isRecoding = false;
    private String pathName = null;
    /**
     * Set by seeMonitor before reject, so onPause keeps the playing flag set while the app
     * switches to the live monitor.
     */
    private boolean isToMonitor = false;
    /**
     * Drawing cache of the time overlay taken in onPreCapture and handed to DrawTextImageTask to
     * draw onto the saved screenshot.
     */
    private Bitmap TextViewCatch;
    private ImageView ivScreenShot;
    private ImageView ivRecod;
    private VideoStatusView vStatusView;
    private Contact mContact;
    /**
     * Registered in regFilter and unregistered in onDestroy; each branch matches one action string
     * from the filter built there.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.valtatro.P2P_REJECT")) {
                String errStr = intent.getStringExtra("error");
                // The code extra defaults to 9, so an error text with no code is still shown; only
                // an explicit code of 0 hides it, and the page closes either way.
                int i = intent.getIntExtra("code", 9);
                if (!TextUtils.isEmpty(errStr) && i != 0)
                    T.showShort(mContext, errStr);
                reject();
            } else if (intent.getAction().equals("com.valtatro.PLAYBACK_CHANGE_SEEK")) {
                // Progress is dropped while the user drags, otherwise the thumb would jump back to
                // the stream position mid-drag.
                if (!isScroll) {
                    int max = intent.getIntExtra("max", 0);
                    int now = intent.getIntExtra("current", 0);
                    // The range is reset on every update; for example max 600 and current 120 puts
                    // the thumb at 120 on a 0 to 600 bar.
                    seekbar.setRangeValues(0, max);
                    seekbar.setSelectedMaxValue(now);
                    if (isStartFast)
                        fastLayout.setFastTime(now);
                    // When fast play reaches the end of the file (current equals max) the overlay
                    // closes, which also re-enables the record button.
                    if (now == max && isStartFast)
                        dismissFastLayout();
                }
            } else if (intent.getAction().equals("com.valtatro.PLAYBACK_CHANGE_STATE")) {
                int state = intent.getIntExtra("state", 0);
                // States 0 and 1 are both treated as not playing and show the play icon; state 2
                // means playing.
                switch (state) {
                    case 0:
                        isPause = true;
                        pause.setImageResource(R.drawable.selector_playback_play);
                        break;
                    case 1:
                        isPause = true;
                        pause.setImageResource(R.drawable.selector_playback_play);
                        break;
                    case 2:
                        isPause = false;
                        pause.setImageResource(R.drawable.selector_playback_pause);
                        break;
                    // State 16 means fast play started: it clears the loading spinner, shows the
                    // overlay only if it is not already up, and switches the button back to the
                    // pause icon.
                    case 16://开始
                        if (isShowDialog) {
                            normalDialog.dismiss();
                            isShowDialog = false;
                        }
                        if (!isStartFast) {
                            showFastLayout();
                            if (isPause) {
                                isPause = false;
                                pause.setImageResource(R.drawable.selector_playback_pause);
                            }
                        }

                        break;
                    // State 18 means fast play ended: the spinner closes, the overlay hides if it
                    // was up, and the button returns to the pause icon.
                    case 18://结束
                        if (isShowDialog) {
                            normalDialog.dismiss();
                            isShowDialog = false;
                        }
                        if (isStartFast) {
                            dismissFastLayout();
                            if (isPause) {
                                isPause = false;
                                pause.setImageResource(R.drawable.selector_playback_pause);
                            }

                        }
                        break;
                    default:
                        break;
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                reject();
            } else if (intent.getAction().equals("com.valtatro.MONITOR_NEWDEVICEALARMING")) {
                // Message type defaults to 2, so any value other than 1 takes the contactId branch
                // instead of alarm_id.
                int mttype = intent.getIntExtra("messagetype", 2);
                int alarm_type = intent.getIntExtra("alarm_type", 0);
                pushAlarmType = alarm_type;
                isCustomCmdAlarm = intent.getBooleanExtra("isCustomCmdAlarm", false);
                int group = intent.getIntExtra("group", -1);
                int item = intent.getIntExtra("item", -1);
                boolean isDefault = intent.getBooleanExtra("isSupport", false);
                boolean isSupportDelete = intent.getBooleanExtra("isSupportDelete", false);
                subType = intent.getIntExtra("subType", -1);
                mainType = intent.getIntExtra("mainType", -1);
                String customMsg = intent.getStringExtra("customMsg");
                if (mttype == 1) {
                    NewMessageDeviceID = intent.getStringExtra("alarm_id");

                    // A repeat of the same alarm while its password dialog is open returns early,
                    // so the password being typed is not replaced by a new dialog.
                    if (alarm_id.equals(NewMessageDeviceID) && passworddialog != null && passworddialog.isShowing()) {
                        return;
                    }
                    alarm_id = NewMessageDeviceID;
                } else {
                    NewMessageDeviceID = intent.getStringExtra("contactId");
                    Log.i("dxsmoniter_alarm", "透传推送" + NewMessageDeviceID);
                }
                // The dialog text has two lines, the device name and then the alarm type text
                // built from the broadcast extras.
                String guardianNames = Utils.getAlarmType(NewMessageDeviceID, alarm_type, isDefault, group, item, customMsg);
                StringBuffer sBuffer = new StringBuffer();
                sBuffer.append(Utils.getStringByResouceID(R.string.tab_device))
                        .append("：").append(Utils.getDeviceName(NewMessageDeviceID));
                sBuffer.append("\n").append(Utils.getStringByResouceID(R.string.allarm_type))
                        .append(guardianNames);
                int state = 0;
                // For alarm types 54 and 13 the mute widget starts in state 2, the same state a
                // keep-client reply with option 0 sets; other types start in state 0.
                if (alarm_type == 54 || alarm_type == 13)
                    state = 2;
                // 屏蔽报警
                acl = new AlarmCloseVoice(mContext, NewMessageDeviceID);
                acl.setState(state);
                acl.setcloseClickListener(clistener);
                NewMessageDialog(sBuffer.toString(), NewMessageDeviceID, isSupportDelete, acl);

            } else if (intent.getAction().equals("com.valtatro.RET_KEEP_CLIENT")) {
                // 屏蔽报警
                int iSrcID = intent.getIntExtra("iSrcID", -1);
                // Only option 0 in the keep-client reply moves the mute widget to state 2 and
                // restarts its loading; other values leave it unchanged.
                byte boption = intent.getByteExtra("boption", (byte) -1);
                if (boption == 0)
                    if (acl != null) {
                        acl.setState(2);
                        acl.startLoading();
                    }
            } else if (intent.getAction().equals("com.valtatro.DELETE_BINDALARM_ID")) {
                // deleteResult defaults to 1, which matches neither branch, so a reply without it
                // only dismisses the pending dialog.
                int deleteResult = intent.getIntExtra("deleteResult", 1);// 删除绑定id返回值
                int resultType = intent.getIntExtra("resultType", -1);// 删除绑定id动作类型
                if (dialog != null && dialog.isShowing())// 取消删除绑定id的弹出窗口
                    dialog.dismiss();
                // Success is reported only for result type 1; other types close the dialog
                // silently.
                if (deleteResult == 0) {
                    if (resultType == 1)
                        T.showShort(mContext, R.string.set_wifi_success);
                } else if (deleteResult == -1) {
                    T.showShort(mContext, R.string.device_not_support);
                }
            } else if (intent.getAction().equals("com.valtatro.RET_CUSTOM_CMD_DISCONNECT")) {
                // 断开连接，取消dialog
                String contactId = intent.getStringExtra("contactId");
                // The alarm dialog closes only when the disconnect is for the device of the last
                // alarm and that alarm had type 13.
                if (NewMessageDeviceID.equals(contactId) && pushAlarmType == 13 && dialog != null) {
                    dialog.dismiss();
                }
            } else if (intent.getAction().equals("com.valtatro.RET_DELETE_VISITOR")) {
                // Finishes directly, without going through reject.
                finish();
            }
        }
    };


    /**
     * Password error callbacks: knowClick closes the page, while cancel and password input do
     * nothing.
     */
    PasswordErrorUtils.ClickListener pwdlistener = new PasswordErrorUtils.ClickListener() {
        @Override
        public void knowClick() {
            finish();

        }

        @Override
        public void cancleClick() {

        }

        @Override
        public void inputPwdClick(InputPasswordDialog dialog, String password, String userName) {

        }
    };
    /**
     * Device id of the alarm dialog most recently opened by NewMessageDialog.
     */
    private String contactidTemp = "";

    /**
     * Passes a mute request from the alarm dialog's widget on to closeAlarmVoice with the widget's
     * state.
     */
    AlarmCloseVoice.closeClickListener clistener = new AlarmCloseVoice.closeClickListener() {
        @Override
        public void onclose(String contactId, int state) {
            closeAlarmVoice(contactId, state);

        }
    };
    /**
     * Receives delayed messages from seeMonitor and the password listener, whose obj is the
     * Contact to watch; it opens the monitor screen and then broadcasts FINISH_PLAYBACKLIST so the
     * list screen closes too.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // On the seeMonitor path reject has already called finish, so this dismiss is skipped
            // there.
            if (!PanormaPlayBackActivity.this.isFinishing() && dialog != null && dialog.isShowing())
                dialog.dismiss();
            Contact contact = (Contact) msg.obj;
            Intent i = new Intent();
            // IntentUtils sets the target screen for the contact; the extras then ask it to open
            // with recording requested and connection type 0.
            IntentUtils.getInstance().changeMoniterIntent(mContext, contact, i);
            i.putExtra("contact", contact);
            i.putExtra("connectType", 0);
            i.putExtra("requestRecord", true);
            // Type 13 alarms also mark the monitor as supporting door opening.
            if (pushAlarmType == 13) {
                i.putExtra("isSurpportOpenDoor", true);
            }
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);

            mContext.sendBroadcast(new Intent("com.valtatro.FINISH_PLAYBACKLIST"));

            return false;
        }
    });

    private long exitTime = 0;

    private MonitorTitleViewGroup.onTitleClickListner TitleClickListner
            = new MonitorTitleViewGroup.onTitleClickListner() {
        @Override
        public void onBackClick(View v) {
            reject();
        }

    };

    /**
     * 屏幕截屏处理
     */
    private Handler CopyImageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 1000 is the success signal for a screenshot: it shows the save folder and
            // then turns the overlay's drawing cache back off.
            if (msg.what == 1000) {
                T.showShort(mContext, getResources().getString(R.string.capture_success) + AppConfig.Relese.SCREENSHORT);
                if (TimeTextView != null) {
                    // Releases the overlay cache enabled in onPreCapture, so the next screenshot
                    // builds a fresh one.
                    TimeTextView.setDrawingCacheEnabled(false);
                }
            }
            return false;
        }
    });

    /**
     * Tapping the fast overlay cancels fast play at the thumb position and re-enables the record
     * button at once, without waiting for state 18.
     */
    private View.OnClickListener fastLayoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isStartFast) {
                // 取消快放
                fastPlayCancel((Integer) seekbar.getSelectedMaxValue());

            }
            changeRecoder(true);
        }
    };

    /**
     * Cancelling the fast-play spinner calls the base class SetNoneState and re-enables the record
     * button.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            SetNoneState();
            changeRecoder(true);

        }
    };

    /**
     * Runs when the 8000 ms timeout set in onClick expires and does the same as a cancel.
     */
    private NormalDialog.OnNormalDialogTimeOutListner timeOutListner = new NormalDialog.OnNormalDialogTimeOutListner() {

        @Override
        public void onTimeOut() {
            SetNoneState();
            changeRecoder(true);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks playback as active; onPause clears the flag again unless the page is switching to
        // the monitor.
        P2PConnect.setPlaying(true);
        Utils.setKeepScreenOn(getWindow());
        setContentView(R.layout.activity_playback_pano);
        PermissionUtils.requestExternalStorePermission(PanormaPlayBackActivity.this);
        mContext = this;
        mContact = (Contact) getIntent().getSerializableExtra("contact");
        // After a recreation the list, index and file name come from the saved bundle under the
        // same keys instead of from the starting intent.
        if (savedInstanceState == null) {
            list = (ArrayList<RecordFileName>) getIntent().getSerializableExtra("playbacklist");
            currentFile = getIntent().getIntExtra("currentFile", 0);
            filename = getIntent().getStringExtra("currentFileName");
        } else {
            list = (ArrayList<RecordFileName>) savedInstanceState.getSerializable("playbacklist");
            currentFile = savedInstanceState.getInt("currentFile", 0);
            filename = savedInstanceState.getString("currentFileName");
        }
        // The candidate index starts at the opened file, so the first previous or next moves
        // relative to it.
        currentFileTemp = currentFile;
        initComponent();
        initPano();
        initTimeTextView();
        // The receiver is registered after initComponent because its branches touch seekbar,
        // pause, fastLayout and normalDialog.
        regFilter();
        // Volumes are read before getPlaybackDefaut, since openVoice uses mCurrentVolume.
        if (mAudioManager == null)
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        getPlaybackDefaut();

    }

    /**
     * 检查是否默认打开回播声音
     */
    private void getPlaybackDefaut() {
        // The playback_voice system setting decides whether playback starts with sound; closeVoice
        // sets the stream to 0 at once.
        boolean is_open_voice = SharedPreferencesManager.getInstance().getSystemSet(mContext, "playback_voice");
        if (is_open_voice) {
            openVoice();
        } else {
            closeVoice();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        P2PConnect.setPlaying(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playing is cleared when the page leaves the foreground, except during a switch to the
        // live monitor.
        if (!isToMonitor)
            P2PConnect.setPlaying(false);
    }

    @Override
    public void onHomePressed() {
        // Playback is stopped before the base class handles Home.
        reject();
        super.onHomePressed();
    }

    private void upDataCurrentFile(){
        // Commits the candidate index after previous or next succeeded.
        currentFile = currentFileTemp;
    }
    /**
     * 初始化底部按钮
     */
    private void initComponent() {
        control_bottom = (LinearLayout) findViewById(R.id.control_bottom);
        stopVoice = (ImageView) findViewById(R.id.close_voice);
        previous = (ImageView) findViewById(R.id.previous);
        pause = (ImageView) findViewById(R.id.pause);
        next = (ImageView) findViewById(R.id.next);
        seekbar = (MonitorRangeSeekBar) findViewById(R.id.seek_bar);
        playBackLayout = (RelativeLayout) findViewById(R.id.playback_layout);
        fast = (ImageView) findViewById(R.id.fast);
        // The fast-play overlay is created in code; addView must run first, because it gives the
        // overlay the RelativeLayout params that are then cast and centered.
        fastLayout = new PlayBackFastLayout(mContext);
        playBackLayout.addView(fastLayout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fastLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        fastLayout.setLayoutParams(layoutParams);
        // Hidden until state broadcast 16 reports that fast play started.
        fastLayout.setVisibility(View.GONE);
        ivScreenShot = (ImageView) findViewById(R.id.screen_shot);
        ivRecod = (ImageView) findViewById(R.id.playback_recoder);
        r_top = (RelativeLayout) findViewById(R.id.r_top);
        tx_file_name = (TextView) findViewById(R.id.tx_file_name);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        stopVoice.setOnClickListener(this);
        // onTouch returns true for the control bar, so touches on the bar's background are
        // consumed there.
        control_bottom.setOnTouchListener(this);
        previous.setOnClickListener(this);
        pause.setOnClickListener(this);
        next.setOnClickListener(this);
        seekbar.setOnRangeSeekBarChangeListener(this);
        // The touch listener only tracks drags for isScroll and returns false, so the bar still
        // handles the gesture itself.
        seekbar.setOnTouchListener(this);
        // The range stays 0 to 0 until the first seek broadcast supplies the file length.
        seekbar.setRangeValues(0, 0);
        fast.setOnClickListener(this);
        ivScreenShot.setOnClickListener(this);
        ivRecod.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        fastLayout.setOnClickListener(fastLayoutListener);
        // Panorama setup runs only for a panorama contact, using that contact's sub type.
        if (mContact!=null&&mContact.isPanorama()) {
            setPanorama(mContact.getSubType());
        }
        tx_file_name.setText(filename);
        // One shared dialog serves as the fast-play spinner, with cancel and timeout listeners
        // that re-enable the record button.
        normalDialog = new NormalDialog(mContext);
        normalDialog.setOnCancelListener(cancelListener);
        normalDialog.setOnNormalDialogTimeOutListner(timeOutListner);
        if (WifiUtils.isMobileConnected(mContext))
            T.showShort(this, R.string.mobile_flow_tip);
    }

    private void initTimeTextView() {
        TimeTextView = new MoniterTimeTextview(mContext);
        // The time overlay is placed on the panorama parent view, the field that initParent
        // assigns.
        parent.addView(TimeTextView);

    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.P2P_REJECT");
        filter.addAction("com.valtatro.PLAYBACK_CHANGE_SEEK");
        filter.addAction("com.valtatro.PLAYBACK_CHANGE_STATE");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("com.valtatro.MONITOR_NEWDEVICEALARMING");
        filter.addAction("com.valtatro.RET_KEEP_CLIENT");
        filter.addAction("com.valtatro.DELETE_BINDALARM_ID");
        filter.addAction("com.valtatro.RET_CUSTOM_CMD_DISCONNECT");
        filter.addAction("com.valtatro.RET_DELETE_VISITOR");
        // On API 33 and later the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        // Records the registration so onDestroy unregisters exactly once.
        isRegFilter = true;

    }

    private void NewMessageDialog(String message, String contactId, boolean isDefault, AlarmCloseVoice acl) {
        // Any open alarm or loading dialog is closed first, so one alarm dialog is shown at a
        // time.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = new NormalDialog(mContext);
        dialog.setContentStr(message);
        dialog.setbtnStr1(R.string.check);
        dialog.setbtnStr2(R.string.cancel);
        dialog.setbtnStr3(R.string.clear_bundealarmid);
        // The isDefault argument here gets isSupportDelete from the receiver and is passed to the
        // dialog together with the mute widget.
        dialog.showAlarmDialog(isDefault, contactId, acl);
        dialog.setOnAlarmClickListner(AlarmClickListner);
        contactidTemp = contactId;
    }

    public void closeAlarmVoice(String contactId, int state) {
        // A saved contact is muted after a confirmation using its stored password; an unknown
        // device first asks for a password.
        final Contact contact = FList.getInstance().isContact(contactId);
        if (contact != null) {
            NormalDialog dialog = new NormalDialog(
                    mContext, mContext.getResources().getString(R.string.mute_the_alarm),
                    mContext.getResources().getString(R.string.confirm_close),
                    mContext.getResources().getString(R.string.confirm),
                    mContext.getResources().getString(R.string.cancel));
            dialog.setOnButtonOkListener(new NormalDialog.OnButtonOkListener() {

                @Override
                public void onClick() {
                    // State 1 marks the mute request as sent; a keep-client reply with option 0
                    // later moves it to state 2.
                    if (acl != null) {
                        acl.setState(1);
                        acl.startLoading();
                    }
                    FisheyeSetHandler.getInstance().sKeepClientCmd(contact.getRealContactID(), contact.contactPassword);

                }
            });
            dialog.showNormalDialog();
        } else {
            closecreatePassDialog(contactId);
        }
    }


    public void closeAlarmVoice(String contactId) {
        Contact contact = FList.getInstance().isContact(contactId);
        if (contact != null) {
            NormalDialog dialog = new NormalDialog(
                    mContext, mContext.getResources().getString(R.string.mute_the_alarm),
                    mContext.getResources().getString(R.string.confirm_close),
                    mContext.getResources().getString(R.string.confirm),
                    mContext.getResources().getString(R.string.cancel));
            dialog.setOnButtonOkListener(new NormalDialog.OnButtonOkListener() {

                @Override
                public void onClick() {
                }
            });
            dialog.showNormalDialog();
        } else {
            closecreatePassDialog(contactId);
        }
    }

    private MyInputPassDialog.OnCustomDialogListener closelistener = new MyInputPassDialog.OnCustomDialogListener() {

        @Override
        public void check(String password, String contactId) {
            // Input that is blank after trimming asks for a password, and more than 30 characters
            // is rejected; for example 31 characters shows the invalid message and keeps the
            // dialog open.
            if (password.trim().equals("")) {
                T.showShort(mContext, R.string.input_device_pwd);
            } else if (password.length() > 30) {
                T.showShort(mContext, R.string.device_password_invalid);
            } else {
                if (acl != null) {
                    acl.setState(1);
                    acl.startLoading();
                }
                String pwd = P2PClient.getInstance().encodePassword(password);
                FisheyeSetHandler.getInstance().sKeepClientCmd(contactId, pwd);
                // The dialog closes only after a valid password was encoded and sent.
                closepassworddialog.dismiss();
            }
        }
    };

    void closecreatePassDialog(String contactId) {
        // A new dialog is built on each call and kept in closepassworddialog so closelistener can
        // dismiss it.
        closepassworddialog = new MyInputPassDialog(mContext, Utils.getStringByResouceID(R.string.mute_the_alarm), contactId,
                getResources().getString(R.string.input_device_pwd), closelistener);

        closepassworddialog.show();
    }

    void createPassDialog(String contactId) {
        // Password dialog for watching an unknown device; its input goes to listener.
        passworddialog = new MyInputPassDialog(mContext, Utils.getStringByResouceID(R.string.check), contactId,
                getResources().getString(R.string.input_device_pwd), listener);

        passworddialog.show();
    }

    private void seeMonitor(String contactId) {
        // A saved contact opens the monitor directly; otherwise the alarm dialog closes and a
        // password is requested.
        Contact contact = FList.getInstance().isContact(contactId);
        if (contact != null) {
            // The flag is set before reject, so the onPause that follows finish keeps the playing
            // flag.
            isToMonitor = true;
            reject();
            P2PConnect.vReject(0, "");
            Message message = new Message();
            message.obj = contact;
            // Panorama devices get 1500 ms before the monitor opens, others 500 ms.
            if (contact.isPanorama()) {
                handler.sendMessageDelayed(message, 1500);
            } else
                handler.sendMessageDelayed(message, 500);
        } else {
            if (dialog.isShowing())
                dialog.dismiss();
            createPassDialog(contactId);
        }
    }

    /**
     * 删除报警id
     */
    private void DeleteDevice(final String alarm_id) {
        // The confirmation dialog replaces the alarm dialog in the shared dialog field.
        dialog = new NormalDialog(
                mContext, mContext.getResources().getString(R.string.clear_bundealarmid),
                mContext.getResources().getString(R.string.clear_bundealarmid_tips),
                mContext.getResources().getString(R.string.confirm),
                mContext.getResources().getString(R.string.cancel));
        dialog.setOnButtonOkListener(new NormalDialog.OnButtonOkListener() {

            @Override
            public void onClick() {
                // The device is looked up first in the contact list, then in stored data for the
                // active user when that user id is set.
                Contact cantact = FList.getInstance().isContact(alarm_id);
                if (cantact == null && !TextUtils.isEmpty(NpcCommon.mThreeNum))
                    cantact = DataManager.findContactByActiveUserAndContactId(mContext,
                            NpcCommon.mThreeNum, String.valueOf(alarm_id));
                // Managed-permission contacts with a nonzero add type cancel push on the server;
                // all others ask the device to delete the alarm id, with IP 0 when no contact was
                // found.
                if (cantact != null && cantact.isStartPermissionManage() && cantact.getAddType() != 0) {//开启推送
                    cancelReceivePush(cantact);//使用后台推送
                } else
                    P2PClient.getInstance().deleteAlarmId(String.valueOf(alarm_id), cantact == null ? 0 : cantact.getDeviceIp()); // 使用透传通知
                dialog.dismiss();

                // ShowLoading puts the spinner in the shared dialog field, where the delete result
                // broadcast or the push callbacks dismiss it.
                ShowLoading();
            }
        });
        dialog.showDialog();

    }

    /**
     * 取消推送
     */
    private void cancelReceivePush(final Contact contact) {
        AccountApi.AccountApiHolder.getInstance().cancelReceivePush2(contact.getRealContactID(), new SubscriberListener<HttpResult>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onNext(HttpResult httpResult) {
                if (dialog != null && dialog.isShowing())// 取消删除绑定id的弹出窗口
                    dialog.dismiss();
                // Results flagged as toast commands show their own text and skip the error code
                // switch.
                if (Utils.isTostCmd(httpResult))
                    T.showLong(mContext, Utils.GetToastCMDString(httpResult));
                else
                    switch (httpResult.getError_code()) {
                        case "0"://取消推送成功
                            T.showShort(mContext, R.string.set_wifi_success);
                            if (contact != null) {
                                // The contact's stored permission is recomputed with
                                // Utils.getPermissionByIndex using index 8 and value 0.
                                contact.setPermission((int) Utils.getPermissionByIndex(contact.getPermission(), 8, 0));
                            }
                            break;
                        case "10902012"://session 过期
                            // An expired session is reported app-wide by broadcast instead of a
                            // message on this page.
                            Intent intent = new Intent();
                            intent.setAction("com.valtatro.SESSION_ID_ERROR");
                            MyApp.app.sendBroadcast(intent);

                            break;
                        default:
                            T.showLong(mContext, Utils.getErrorWithCode(R.string.operator_error, httpResult.getError_code()));
                            break;
                    }
            }

            @Override
            public void onError(String code, Throwable throwable) {
                if (dialog != null && dialog.isShowing())// 取消删除绑定id的弹出窗口
                    dialog.dismiss();
                T.showLong(mContext, Utils.getErrorWithCode(R.string.operator_error, code));
            }
        });
    }

    private void ShowLoading() {
        // Replaces the shared dialog field with a fresh loading dialog.
        dialog = new NormalDialog(mContext);
        dialog.showLoadingDialog();
    }

    private MyInputPassDialog.OnCustomDialogListener listener = new MyInputPassDialog.OnCustomDialogListener() {

        @Override
        public void check(String password, String contactId) {
            // Same rules as closelistener: blank input asks for a password, and more than 30
            // characters is rejected.
            if (password.trim().equals("")) {
                T.showShort(mContext, R.string.input_device_pwd);
            } else if (password.length() > 30) {
                T.showShort(mContext, R.string.device_password_invalid);
            } else {
                if (passworddialog != null && passworddialog.isShowing())
                    passworddialog.dismiss();
                String pwd = P2PClient.getInstance().encodePassword(password);
                // A temporary contact is built from the alarm's device id, the encoded password,
                // the current user and the type values saved from the alarm broadcast.
                Contact contact = new Contact();
                contact.contactId = contactId;
                contact.activeUser = NpcCommon.mThreeNum;
                contact.contactName = contactId;
                contact.contactPassword = pwd;
                contact.contactType = mainType;
                contact.subType = subType;
                PanormaPlayBackActivity.this.alarm_contact = contact;
                P2PConnect.vReject(0, "");
                Message message = new Message();
                message.obj = contact;
                // The monitor opens 500 ms later through handler, the same delay seeMonitor uses
                // for non-panorama devices.
                handler.sendMessageDelayed(message, 500);
            }
        }
    };

    /**
     * Alarm dialog buttons: check opens the monitor, delete asks to remove the alarm binding,
     * cancel only closes, and the mute callback here does nothing.
     */
    private NormalDialog.OnAlarmClickListner AlarmClickListner = new NormalDialog.OnAlarmClickListner() {

        @Override
        public void onOkClick(String contactId, boolean isDefault, Dialog dia) {
            if (dia != null) {
                if (dia.isShowing())
                    dia.dismiss();
            }
            seeMonitor(contactId);
        }

        @Override
        public void onCloceVoice(String contactId, AlarmCloseVoice acl) {

        }

        @Override
        public void onDeleteClick(String contactId, boolean isDefault, Dialog dialog) {
            if (dialog != null) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
            DeleteDevice(contactId);
        }

        @Override
        public void onCancelClick(String contactId, boolean isDefault, Dialog dialog) {
            if (dialog != null) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        }
    };

    /**
     * 关闭本页面
     */
    public void reject() {
        // Back, home, stop, screen-off and rejects can all arrive in sequence; the flag makes the
        // shutdown run once.
        if (!isReject) {
            isReject = true;
            // Restores the volume saved before muting; for example a user at 7 who muted leaves
            // the stream at 7 instead of 0.
            if (mIsCloseVoice && mAudioManager != null)
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
            // Recording is stopped while the stream still runs, and playback is stopped after it.
            if (isRecoding)
                stopMoniterReocding();
            P2PClient.getInstance().stopPlayback();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        reject();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys are only mirrored into mCurrentVolume, clamped to 0 through the stream
        // maximum; for example with maximum 15, up at 15 stays 15, and down from 1 reaches 0 and
        // shows the muted icon. Both branches return false without calling super.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            mCurrentVolume++;
            if (mCurrentVolume > mMaxVolume) {
                mCurrentVolume = mMaxVolume;
            }
            if (mCurrentVolume != 0) {
                mIsCloseVoice = false;
                stopVoice.setImageResource(R.drawable.selector_playback_voice);
            }
            return false;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            mCurrentVolume--;
            if (mCurrentVolume < 0) {
                mCurrentVolume = 0;
            }
            if (mCurrentVolume == 0) {
                mIsCloseVoice = true;
                stopVoice.setImageResource(R.drawable.selector_playback_voiceno);
            }
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDestroy() {
        // Unregisters only when regFilter ran, and clears the flag so a second call does nothing.
        if (isRegFilter) {
            mContext.unregisterReceiver(mReceiver);
            isRegFilter = false;
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Leaving the screen always ends playback; the page is not kept alive in the background.
        reject();
        super.onStop();
    }

    private void closeVoice() {
        mIsCloseVoice = true;
        // mCurrentVolume is left untouched, so openVoice and reject can restore it later.
        stopVoice.setImageResource(R.drawable.selector_playback_voiceno);
        if (mAudioManager != null) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        }
    }

    private void openVoice() {
        mIsCloseVoice = false;
        stopVoice.setImageResource(R.drawable.selector_playback_voice);
        // A saved volume of 0 is raised to 1, so unmuting is always audible.
        if (mCurrentVolume == 0) {
            mCurrentVolume = 1;
        }
        if (mAudioManager != null) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                reject();
                break;
            case R.id.next:
                Next();
                break;
            case R.id.close_voice:
                if (mIsCloseVoice) {
                    openVoice();
                } else {
                    closeVoice();
                }
                break;
            case R.id.previous:
                // The candidate index moves first; below 0 it shows a message and steps back. A
                // refused or out-of-range switch also steps back, so the index only changes on
                // success. For example at 0 it becomes -1, the message shows, and it returns to 0.
                currentFileTemp--;
                if (currentFileTemp < 0) {
                    T.showShort(mContext, R.string.no_previous_file);
                    currentFileTemp++;
                } else {
                    if (currentFileTemp < list.size() && previous(list.get(currentFileTemp).getFileName(), 0)) {
                        filename = list.get(currentFileTemp).getFileName();
                        tx_file_name.setText(filename);
                        // A new file ends any fast play and stops recording, both of which belong
                        // to the previous file.
                        if (isStartFast)
                            dismissFastLayout();
                        if (isRecoding)
                            stopMoniterReocding();
                        upDataCurrentFile();
                    } else {
                        currentFileTemp++;
                    }
                }
                break;
            case R.id.pause:
                // isPause follows the state broadcasts, so the button resumes or pauses whatever
                // the stream last reported.
                if (isPause) {
                    startPlayBack();

                } else {
                    pausePlayBack();
                }
                break;
            case R.id.fast:
                // The spinner is reset, can be cancelled by touching outside, and times out after
                // 8000 ms; the start or cancel then runs at the thumb position.
                if (isShowDialog) {
                    normalDialog.dismiss();
                    isShowDialog = false;
                }
                normalDialog.showLoadingDialog();
                normalDialog.setCanceledOnTouchOutside(true);
                normalDialog.setTimeOut(8000);
                isShowDialog = true;
                if (!isStartFast) {
                    // Recording is stopped before fast play starts, since the record button is
                    // disabled during it.
                    if (isRecoding) {
                        stopMoniterReocding();
                    }
                    fastPlay((Integer) seekbar.getSelectedMaxValue());
                } else {
                    // 取消快放
                    fastPlayCancel((Integer) seekbar.getSelectedMaxValue());
                }
                break;
            case R.id.playback_recoder:
                if (!isRecoding)
                    startMoniterRecoding(mContact);
                else
                    stopMoniterReocding();
                break;
            case R.id.screen_shot:
                // Rapid double taps are ignored; onPreCapture caches the time overlay before
                // capture takes the frame.
                if (!Utils.isFastDoubleClick()) {
                    onPreCapture(1, -1);
                    capture(0);
                }
                break;
            default:
                break;

        }
    }


    /**
     * 下一个
     */
    private void Next() {
        // Moves the candidate up; past the end of the list or on a refused switch it falls through
        // to the decrement at the end. For example with 3 files and index 2, it becomes 3, the
        // message shows, and it returns to 2.
        currentFileTemp++;
        if (currentFileTemp >= list.size()) {
            T.showShort(mContext, R.string.no_next_file);
        } else {
            if (next(list.get(currentFileTemp).getFileName(), 0)) {
                filename = list.get(currentFileTemp).getFileName();
                tx_file_name.setText(filename);
                if (isStartFast)
                    dismissFastLayout();
                if (isRecoding)
                    stopMoniterReocding();
                upDataCurrentFile();
                return;
            }
        }
        currentFileTemp--;

    }

    /**
     * 改变底部播放控制层
     */
    public void changeControl() {
        // The visibility changes right after each animation starts; the bottom bar goes INVISIBLE,
        // keeping its layout space, so views anchored above it such as the recording status view
        // stay in place.
        if (isControlShow) {
            isControlShow = false;
            Animation slide_out_top = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
            Animation slide_out_bottom = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
            slide_out_top.setDuration(300);
            slide_out_bottom.setDuration(300);
            control_bottom.startAnimation(slide_out_top);
            r_top.startAnimation(slide_out_bottom);
            r_top.setVisibility(View.GONE);
            control_bottom.setVisibility(View.INVISIBLE);
        } else {
            isControlShow = true;
            control_bottom.setVisibility(View.VISIBLE);
            r_top.setVisibility(View.VISIBLE);
            Animation slide_in_bottom = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
            Animation slide_in_top = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
            slide_in_bottom.setDuration(300);
            slide_in_top.setDuration(300);
            control_bottom.startAnimation(slide_in_bottom);
            r_top.startAnimation(slide_in_top);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The control bar consumes its touches; the seek bar only sets isScroll while pressed and
        // lets the event continue.
        switch (v.getId()) {
            case R.id.control_bottom:
                return true;
            case R.id.seek_bar:
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    isScroll = true;
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                        || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    isScroll = false;
                }
                break;
        }
        return false;
    }

    @Override
    public int getActivityInfoId() {
        return 33;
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back needs two presses within 2000 ms; for example a second press 1500 ms after the
        // first closes the page, while one after 2500 ms only shows the hint again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                T.showShort(mContext, R.string.Press_again_exit);
                exitTime = System.currentTimeMillis();
            } else {
                reject();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onRangeSeekBarValuesChanged(MonitorRangeSeekBar bar, Object minValue,
                                            Object maxValue) {
        // The thumb follows the new value, and reaching the absolute maximum advances to the next
        // file.
        bar.setSelectedMaxValue((Number) maxValue);
        if (maxValue == bar.getAbsoluteMaxValue())
            Next();

    }

    @Override
    public void onRangeSeekBarValuesSelected(MonitorRangeSeekBar bar, Object minValue,
                                             Object maxValue, int pointIndex) {
        // A user seek ends fast play before jumping to the selected position.
        if (isStartFast)
            dismissFastLayout();
        jump((Integer) maxValue);

    }

    @Override
    protected void onVideoPTS(final long videoPTS) {
        // The time overlay is updated through runOnUiThread, since setTime changes a view.
        if (TimeTextView != null) {
            ((PanormaPlayBackActivity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TimeTextView.setTime(videoPTS);
                }
            });
        }
    }

    @Override
    public void onPreCapture(int index, int mode) {
        if (TimeTextView != null) {
            // The overlay's drawing cache is turned on here and off again in CopyImageHandler
            // after the image is written.
            TimeTextView.setDrawingCacheEnabled(true);
            TextViewCatch = TimeTextView.getDrawingCache();
        }
    }

    @Override
    protected void onCaptureScreenResult(boolean isSuccess, int result) {
        if (isSuccess) {
            // Only result -1 draws the time overlay onto the first screenshot path for this
            // contact; other successful results do nothing more.
            if (result == -1) {

                new DrawTextImageTask(CopyImageHandler, TextViewCatch, mContext).execute((String) Utils.getScreenShotImagePath(mContact.contactId, 1).get(0));
            }
        } else {
            T.showShort(mContext, R.string.capture_failed);
        }

    }

    private void showFastLayout() {
        if (fastLayout != null) {
            fastLayout.setVisibility(View.VISIBLE);
        }
        // Fast play disables the record button; dismissFastLayout enables it again.
        isStartFast = true;
        changeRecoder(!isStartFast);
    }

    private void dismissFastLayout() {
        if (fastLayout != null) {
            fastLayout.setVisibility(View.GONE);
        }
        isStartFast = false;
        changeRecoder(!isStartFast);
    }

    /**
     * 开始视频录像
     */
    private void startMoniterRecoding(Contact contact) {
        try {
            // The recording file name depends on storage; both exceptions are treated as missing
            // storage and end the method before recording starts.
            pathName = Utils.getVideoRecodeName(NpcCommon.mThreeNum, contact);
        } catch (NoSuchFieldException e) {
            T.show(mContext, R.string.sd_no_exist, 2000);
            e.printStackTrace();
            return;
        } catch (NullPointerException e2) {
            T.show(mContext, R.string.sd_no_exist, 2000);
            e2.printStackTrace();
            return;
        }
        // On success the status view shows state 2 above the control bar; on failure the icon
        // stays in the idle state.
        boolean result = P2PClient.getInstance().startRecording(pathName);
        if (result) {
            isRecoding = true;
            ivRecod.setImageResource(R.drawable.selector_playback_recoding);
            ShowVideoStateView(2);
            T.showLong(mContext, R.string.recoder_start);
        } else {
            ivRecod.setImageResource(R.drawable.selector_playback_recoder);
            T.showLong(mContext, "30403002");
        }

    }


    /**
     * 停止视频录像
     */
    private void stopMoniterReocding() {
        // The flag is cleared before the stop call, so even a failed stop leaves the page marked
        // as not recording.
        isRecoding = false;
        int result = P2PClient.getInstance().stopRecording();
        // A result of 0 reports an error; any other result shows the folder for this user and
        // device.
        if (result == 0) {
            T.showLong(mContext, R.string.recoder_error);
        } else {
            String path = AppConfig.Relese.LOCALVIDEO_PATH + File.separator + NpcCommon.mThreeNum + File.separator + mContact.contactId;
            T.showLong(mContext, getResources().getString(R.string.recoder_stop) +
                    path);
        }
        ivRecod.setImageResource(R.drawable.selector_playback_recoder);
        DismissVideoStateView();
    }


    private void ShowVideoStateView(int state) {
        // The status view is created once, centered above the control bar, and reused on later
        // recordings.
        if (vStatusView == null) {
            vStatusView = new VideoStatusView(mContext, state, 2);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.control_bottom);
            playBackLayout.addView(vStatusView, layoutParams);
        }
        vStatusView.setVisibility(View.VISIBLE);
        vStatusView.startLoading();
    }

    private void DismissVideoStateView() {
        if (vStatusView != null) {
            vStatusView.setVisibility(View.GONE);
        }
    }


    private void changeRecoder(boolean tag) {
        if (ivRecod != null) {
            // true restores the normal icon and makes the button clickable; false shows the
            // pressed icon and blocks taps.
            if (tag) {
                ivRecod.setImageResource(R.drawable.selector_playback_recoder);
                ivRecod.setClickable(true);
            } else {
                ivRecod.setImageResource(R.drawable.playback_recod_p);
                ivRecod.setClickable(false);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 14 is the storage permission check; the page closes unless both read and
            // write permissions are granted.
            case 14://判断存贮权限
                if (!PermissionUtils.hasPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"))
                    finish();
                break;
            default:
                break;

        }
    }


    @Override
    protected int onPreFinshByLoginAnother() {
        // Stops playback before the base class closes the page for a login elsewhere.
        reject();
        return super.onPreFinshByLoginAnother();
    }

    @Override
    public PanoParentRelativelayout initParent() {
        // Also stores the parent, which initTimeTextView adds the time overlay to.
        parent = (PanoParentRelativelayout) findViewById(R.id.rl_parent_playback);
        return parent;
    }

    @Override
    public ViewGroup initRelativeLayout() {
        return null;
    }

    @Override
    public void callDevice() {

    }

    @Override
    public int getSubType() {
        // Falls back to sub type 0 when no contact was passed in.
        return mContact != null ? mContact.getSubType() : 0;
    }

    @Override
    public void captureHeader() {

    }

    @Override
    public void onParentClick(View v) {
        // A tap on the video shows or hides the top and bottom control bars.
        changeControl();
    }

    @Override
    protected void onAvBytesPerSec(int arg0) {

    }

    private void capture(int screenType) {
        // onClick always passes 0, which gives mode -1; any other screen type would pass 1. The
        // image at the path is saved afterwards.
        String path = Utils.getScreenShotPath(mContact, screenType);
        if (screenType == 0) {
            captureScreenPano(-1, path);
        } else {
            captureScreenPano(1, path);
        }
        saveImage(path);
    }


}
