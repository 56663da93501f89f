package com.landalia.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.gwell.view.gwellviewlibrary.BoundSelectView;
import com.gwell.view.gwellviewlibrary.SelectItem;
import com.landalia.P2PConnect;
import com.landalia.SettingListener;
import com.landalia.data.Contact;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.global.NpcCommon;
import com.landalia.utils.PermissionUtils;
import com.landalia.utils.T;
import com.landalia.utils.UpdatePwdManger;
import com.landalia.utils.Utils;
import com.landalia.widget.DevOfflinePromptDialog;
import com.landalia.widget.MonitorLoadErrorView;
import com.landalia.widget.PromptDialog2;
import com.landalia.widget.UpdatePwdDialog;
import com.landalia.widget.control.CameraSteeringWheelView;
import com.landalia.widget.menulist.MenuItemView;
import com.p2p.core.Base3DGestureActivity;
import com.p2p.core.P2PClient;
import java.util.ArrayList;

public class ChangeFocusZoomActivity extends Base3DGestureActivity implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener, UpdatePwdManger.OnUpdatePwdDialogListener, CameraSteeringWheelView.DirectionCallBack {
    private Context context;
    private Contact contact;
    UpdatePwdManger updatePwdManger;
    ImageView iv_p_screenshot;
    ImageView iv_l_screenshot;
    ImageView iv_p_speak;
    ImageView iv_l_speak;
    ImageView iv_p_voice;
    ImageView iv_p_video;
    ImageView iv_l_voice;
    ImageView iv_l_video;
    ImageView iv_hangup;
    UpdatePwdDialog rtspDialog;
    boolean isRecording = false;
    boolean isMonitoring = false;
    boolean isSpeak = false;
    MonitorLoadErrorView loadErrorView;
    TextView tx_help;
    private boolean isRegFilter = false;
    int videoMode;
    int connectType;
    BoundSelectView video_format;
    ImageView iv_set;
    ImageView back_btn;
    ArrayList<SelectItem> video_modes = new ArrayList<>();
    ImageView iv_full_screen;
    MenuItemView whitelight;
    ImageView iv_auto_cruise;  //自动巡航
    CameraSteeringWheelView landScapeWheelView;
    RelativeLayout steeringWheelViewBg;
    private boolean needUpdatePwd;
    ImageView iv_defence_state;
    private int defenceState = -1;
    boolean isDefencePermission = true;
    int currentPosition = 0;
    boolean isRequestRecord = false;
    private boolean isRtspType = false;
    /**
     * Returns 0 when the setting is missing, which is the same value as auto-rotate off.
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
     * The selected value is taken from the position computed by getPositionByVideoMode, so the
     * order of the items added here must match that mapping.
     */
    private void initVideoFormat(){
        videoMode = SharedPreferencesManager.getInstance().getDefaultClarity(context, contact.contactType);
        // Clearing first lets this run again without adding the same modes twice.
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
     * Maps the saved clarity to an index into video_modes. With contactType 2 the list is [SD=5,
     * LD=6], so mode 0 gives 1 (LD) and any other mode gives 0 (SD). Otherwise the list is [HD=7,
     * SD=5, LD=6], so mode 0 gives 2, mode 1 gives 0 and any other mode falls back to 1 (SD).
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
     * The monitor ID and connection state are set before the call is placed.
     */
    private void callDevice() {
        SettingListener.setMonitorID(contact.contactId);
        P2PConnect.setCurrent_state(1);
        String push_Message = NpcCommon.mThreeNum + ":" + context.getResources().getString(R.string.p2p_call_push_mesg);
        // With an RTSP connection, the call sends fixed "0", "1" and "1" in place of the password,
        // IP contact ID and mark. isRtspType records which path was used so getIpDeviceId returns
        // the matching ID.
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
     * Maps a list position back to a clarity mode. For the three-item list, 0 gives 1, 1 gives 2
     * and 2 gives 0. Any other position stays 0. With contactType 2, only position 2 gives 0 and
     * every other position gives 1.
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

    private String getIpDeviceId() {
        return isRtspType ? contact.getIpContactId() : contact.getRealContactID();
    }
    /**
     * All four queries use the real contact ID, not getIpDeviceId. Sensor data is requested last.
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
     * The scale view is sized to the full display, and audio starts muted.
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

    private void openAudio() {
        P2PClient.getInstance();
        P2PClient.openAudio(1, 0);
    }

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
        if (needUpdatePwd) {
            updatePwdManger.registerPwdBroadcast();
        }
        // Records that br is registered. The password broadcast is registered only when an update
        // is pending.
        isRegFilter = true;
    }

    //判断是否有摇头权限
    private boolean hasShakeHeadPermission() {
        // True only when function 8 is not supported and at least one of these holds: add type is
        // not 2, permission management is off, or permission 3 is granted.
        return !contact.isSupportFunction(8) && (contact.getAddType() != 2 || !contact.isStartPermissionManage() || contact.hasPermission(3));
    }

    boolean isFirstShowRtspUpdate = true;

    /**
     * Runs only when no password update is pending. It shows at most once per activity instance,
     * because isFirstShowRtspUpdate is cleared after the first show.
     */
    private void showUpdateRtspDialog() {
        if (!needUpdatePwd) {
            if (isFirstShowRtspUpdate && (rtspDialog == null || !rtspDialog.isShowing())) {
                // The current call is hung up before the dialog appears. Each button below either
                // leaves this screen or pulls the video again.
                P2PClient.getInstance().hangUp();
                rtspDialog = new UpdatePwdDialog(context, UpdatePwdDialog.DialogType.UPDATE_RTSP_PWD);
                rtspDialog.setContentMsg(getResources().getString(R.string.rtsp_update));
                rtspDialog.setDescription(getResources().getString(R.string.rtsp_update_description));
                rtspDialog.setOnLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent textIntent = new Intent(context, ModifyRTSPPasswordActivity.class);
                        textIntent.putExtra("contact", contact);
                        textIntent.putExtra("rtspState", 1);
                        textIntent.putExtra("isMonitor", true);
                        startActivity(textIntent);
                        // The monitor is rejected after the RTSP password screen starts.
                        reject();
                    }
                });
                rtspDialog.setOnRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends RTSP type 0. The loading dialog stays up until the device answers.
                        P2PClient.getInstance().setRtspType(contact.getRealContactID(), contact.contactPassword, 0, contact.getDeviceIp());
                        showLoadingDialog();
                    }
                });
                rtspDialog.setOnCloseClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing keeps RTSP as it is and places the call again.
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
        // A new dialog is built only when none is showing, so repeated results do not stack
        // dialogs.
        if (closeRtspDialog == null || !closeRtspDialog.isShowing()) {
            String title = getResources().getString(R.string.gpio_success);
            String content = getResources().getString(R.string.re_open_rtsp_set);
            closeRtspDialog = new PromptDialog2(context, title, content);
            closeRtspDialog.setContentGravity(Gravity.CENTER);
            closeRtspDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismissing by any means places the call again and shows the loading state.
                    callDevice();//再重新拉取视频
                    loadErrorView.setLoading();
                    loadErrorView.setVisibility(View.VISIBLE);
                }
            });
            closeRtspDialog.show();
        }
    }
    private PromptDialog2 closeRtspDialog;

    //显示白光灯
    private void showWhiteLight() {
        // The tag must hold an Integer. A null tag fails this unboxing cast. 0 puts the off image
        // first.
        int tag = (int) whitelight.getTag(); //获取当前开关状态(用了menuItemView的tag)
        if (tag == 0) {
            whitelight.buildDefualtType(R.drawable.white_light_off_hand, R.drawable.white_light_on_hand); //切换 -开和关的图
        } else {
            whitelight.buildDefualtType(R.drawable.white_light_on_hand, R.drawable.white_light_off_hand);
        }
    }

    /**
     * Recording starts 500 ms later. isRequestRecord is cleared only after the start, so a second
     * request cannot slip in during the delay.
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
                boolean isVivoX9sPlus = Utils.isSpecificBrand("vivo", "vivo X9s L");
                // On this one model, recording is stopped first and the reject waits 200 ms. Every
                // other device rejects at once.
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
                P2PClient.getInstance().queryDeviceSettings(contact.getRealContactID(), contact.getPassword(), contact.getDeviceIp());
                showLoadingDialog();
                break;
            case R.id.zoom_add:
                // Fast repeated taps are dropped. currentPosition is not range-checked here, so
                // the result may fall outside what the device accepts.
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
                // Landscape is entered only while monitoring and not talking. The portrait wheel
                // is hidden and the landscape wheel shown.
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
                // Request code 3 marks a screenshot and code 2 marks a recording.
                // permissionCombinedResult tells the two apart by this code.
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
                PermissionUtils.getPermissionCombined(this, 2, permissionCombinedResult, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
            case R.id.iv_hangup:
                // Portrait is forced before rejecting.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                reject();
                break;
            case R.id.iv_auto_cruise:
                changeAuto(true);
                break;
            case R.id.tx_help:
                DevOfflinePromptDialog promptDialog = new DevOfflinePromptDialog(context);
                promptDialog.setDevOffLineListener(new DevOfflinePromptDialog.DevOffLineListener() {
                    @Override
                    public void onReConnectClick() {
                        promptDialog.dismiss();
                        Intent intent = new Intent(context, NetworkModeActivity.class);
                        context.startActivity(intent);
                        // This screen closes once the network mode screen is started.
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
        // Any state other than 1, including the initial -1, shows the disarm icon.
        if (defenceState == 1) {//布防
            iv_defence_state.setImageResource(R.drawable.deployment);
        } else {
            iv_defence_state.setImageResource(R.drawable.disarm);
        }
    }

    //切换当前布防状态
    private void setDefence() {
        // The permission check comes before any command is sent.
        if (!isDefencePermission) {
            T.showShort(context, R.string.insufficient_permissions);//权限不足
            return;
        }
        // Sends the opposite of the current state: 1 sends 0 and 0 sends 1. While the state is
        // still -1, nothing is sent.
        if (defenceState == 1) {
            P2PClient.getInstance().setRemoteDefence(contact.getRealContactID(), contact.getPassword(), 0, contact.getDeviceIp());
        } else if (defenceState == 0) {
            P2PClient.getInstance().setRemoteDefence(contact.getRealContactID(), contact.getPassword(), 1, contact.getDeviceIp());
        }
    }

    //开始/停止录像
    private void videoRecord() {
        // Taps are ignored when not monitoring or when they come too fast. Otherwise the tap
        // toggles between start and stop.
        if (isMonitoring && !Utils.isFastDoubleClick()) {
            if (isRecording) {
                stopMonitorReocding();
            } else {
                startMonitorRecoding(contact);
            }
        }
    }

}
