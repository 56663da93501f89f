package com.landalia.activity;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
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
import com.landalia.entity.Sensor;
import com.landalia.fisheye.FisheyeSetHandler;
import com.landalia.utils.PermissionUtils;
import com.landalia.utils.T;
import com.landalia.utils.UpdatePwdManger;
import com.landalia.utils.Utils;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.InputPasswordDialog;
import com.landalia.widget.LockPopWindow;
import com.landalia.widget.MonitorTitleView;
import com.landalia.widget.NormalDialog;
import com.landalia.widget.RelativeP2PView;
import com.landalia.widget.RememberPontPopWindow;
import com.landalia.widget.SpeakVoiceState;
import com.landalia.widget.SwitchPopwindow;
import com.landalia.widget.control.CameraSteeringWheelView;
import com.landalia.widget.control.MonitorPanImConView;
import com.landalia.widget.control.MonitorPanView;
import com.landalia.widget.menulist.MenuItemView;
import com.p2p.core.Base3DGestureActivity;
import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PClient;
import com.p2p.core.P2PView;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChangeFocusZoomActivity extends Base3DGestureActivity implements
        View.OnClickListener, View.OnTouchListener,
        CompoundButton.OnCheckedChangeListener,
        UpdatePwdManger.OnUpdatePwdDialogListener, CameraSteeringWheelView.DirectionCallBack {
    ImageView iv_p_speak;
    ImageView iv_l_speak;
    ImageView iv_full_screen;
    ImageView iv_hangup;
    LinearLayout l_control;
    LinearLayout p_control;
    RelativeLayout rl_control;
    CheckBox cbSwitchGesture;

    boolean isRecording = false;
    // 是否开启监听
    boolean isMonitoring = false;
    //是否开启对讲
    boolean isSpeak = false;
    MonitorTitleView titleView;
    RelativeLayout layout_title;
    RelativeP2PView layout_p2p;
    /**
     * 标记是否开启陀螺仪跟踪
     */
    private boolean bSensorTracker = false;
    /**
     * 云台控制器
     */
    private MonitorPanView PanFunction;
    /**
     * 全景图控制器(切换全景模式)
     */
    private MonitorPanImConView PanDisplayControl;
    ArrayList<MenuItemView> list = new ArrayList<>();
    RelativeLayout steeringWheelViewBg;
    CameraSteeringWheelView landScapeWheelView;
    SpeakVoiceState speakVoiceState;
    SwitchPopwindow switchPop;
    private LockPopWindow lockPop;
    private RememberPontPopWindow prepointPop;
    private Context context;
    BoundSelectView video_format;
    NormalDialog dialog;
    ImageView iv_auto_cruise;
    /**
     * -1 means the lock type is unset, and openDoor then uses the wired lock.
     */
    int lockState = -1;
    private int lockIndex = -1;
    private Contact contact;
    private int screenOrientation;

    private List<Sensor> sensors = new ArrayList<>();
    /**
     * Passed to every new SwitchPopwindow through getSensored.
     */
    private int SwitchPopState = 0;

    /**
     * Switches every control between the portrait and landscape layouts. The layout params are
     * edited in place and only take effect at the setLayoutParams calls at the end.
     */
    private void changeUIByOrientation() {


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
            // The control bar is 46 dp tall in portrait and 55 dp in landscape.
            layoutParams.height = Utils.dip2px(context, 46);
            video_format_Params.leftMargin = Utils.dip2px(context, 16);
            changePanFunctionControl(false);
            rl_control.setVisibility(View.VISIBLE);
            // In portrait the video-format selector is shown only for non-panorama devices.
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
            // In landscape a panorama device hides the bottom bar and switches the pan control
            // into landscape mode.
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
        startTimer();
    }

    /**
     * 根据横竖屏屏幕比例缩放视频
     */
    private void screenScale() {
        // With displayMode 1, scaleMode 0 keeps half-screen and anything else goes full-screen.
        // Otherwise contactType 2 keeps half-screen. isFullScreen must stay in step with the pView
        // call.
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

    /**
     * Audio is unmuted before the permission check, so it is unmuted even without record
     * permission. isSpeak, the icons and the voice overlay change only when permission is granted.
     */
    private void speak() {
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
            // The overlay is created and added once. Later calls only show it again, and noSpeak
            // only hides it, so layout_p2p never holds two of them.
            if (speakVoiceState == null) {
                speakVoiceState = new SpeakVoiceState(context, screenOrientation);
                layout_p2p.addView(speakVoiceState);
            } else {
                speakVoiceState.setVisibility(View.VISIBLE);
            }

            // While talking, the video-format selector is closed and the panorama control is
            // hidden.
            if (video_format != null) {
                video_format.close();
            }
            if (PanDisplayControl != null) {
                PanDisplayControl.hindControl();
            }
        }

    }

    private void noSpeak() {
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
        // Any earlier view tagged "PanDisplayControl" is removed first, so repeated calls leave
        // exactly one control in layout_p2p. The new control starts hidden.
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
            // The auto-cruise button is shown only for 180 panoramas.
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
        // This detaches the view but keeps the field. initDisplay is what builds and attaches a
        // new control.
        if (contact != null && contact.isPanorama() && PanDisplayControl != null && layout_p2p != null) {
            PanDisplayControl.dissMiss();
            layout_p2p.removeView(PanDisplayControl);

        }
    }

    /**
     * 刷新切换形状
     */
    private void frushFishEyeShape() {
        // new Handler() binds to the calling thread's looper, so this must run on a thread that
        // has one. The shape change then runs 800 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                changeFishEyeShape();
            }
        }, 800);
    }

    /**
     * 180 panoramas use mode 0 and 360 panoramas use mode 3. The same index goes to setSelectMode
     * and getShapeType so the stored mode and the drawn shape match. Other contacts are left
     * unchanged.
     */
    private void changeFishEyeShape() {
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
        // PanFunction is built only once, on first use. Its record icon (item 0) reflects
        // isRecording at that moment, and later changes must update it separately.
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
            // Landscape (true) uses panorama mode 1 and portrait uses mode 2. Non-panorama
            // contacts always get mode 2.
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
        // Toggles gyro tracking. The flag flips before the native call, and an IOException is only
        // printed, so the flag and the item-4 icon change even when the call throws.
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

    /**
     * On sets cruise mode (1, 2) and off sets (0, -1).
     */
    private void changeAuto(boolean b) {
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
        // Dispatches on the item's function type. Unknown types are ignored.
        switch (view.getFunType()) {
            case 0: {
                // Presets need a running monitor, and the toast replaces the popup.
                if (!isMonitoring) {
                    T.showShort(context, R.string.prepoint_cannottosee);
                    break;
                }
                showRememberPontPopWindow();
                break;
            }
            case 1: {
                // The preset popup is closed before the sensor list opens, so only one shows at a
                // time.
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
                // The defence state sent is 1 when the item is open and 0 otherwise.
                if (view.isOpen()) {
                    P2PClient.getInstance().setDefenceState(contact.getRealContactID(), contact.getPassword(), 1, contact.getDeviceIp());
                } else {
                    P2PClient.getInstance().setDefenceState(contact.getRealContactID(), contact.getPassword(), 0, contact.getDeviceIp());
                }
                break;
            }
            //打开或关闭白光
            case 4: {
                // The tag must already hold an Integer, since a null tag throws on unboxing. Tag 1
                // becomes 0 and sends 0; any other value becomes 1 and sends 1.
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
        // lockState -1 means unset and falls back to the wired lock, as 0 does. 1 opens the
        // wireless lock list, and any other value does nothing.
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
        // A new popup is built on every call, using the current lockState.
        lockPop = new LockPopWindow(context, null, Utils.dip2px(context, 112), lockState, contact.contactId);
        lockPop.setOnLockListener(new LockPopWindow.OnLockListener() {
            @Override
            public void dealLockClick(ImageView iv, int index) {
                lockIndex = index;
                ConfirmOrCancelDialog dialog = new ConfirmOrCancelDialog(context);
                // Names are stored under "lock" plus contactId, keyed by index, which is the same
                // key dealLongLockClick writes. A saved custom name therefore replaces the
                // numbered default.
                String lockName = SharedPreferencesManager.getInstance().getData(context, "lock" + contact.contactId, "" + lockIndex);
                int showIndex = lockIndex;
                // An index of 0 or below is shown one higher, so index 0 appears as lock 1. Higher
                // indices are shown as they are.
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
                        // This reads the lockIndex field when Yes is pressed, not the index passed
                        // in. Only 1 and 2 send a command; any other index just closes the dialog.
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
                        // A name must be non-empty and at most 10 characters. Otherwise the dialog
                        // stays open and nothing is stored.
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
                // Unlocking sends both the raw unlock command and unlockDoor.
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
        // Only sends the request. This method does not fill sensors.
        FisheyeSetHandler.getInstance().sGetSenSorWorkMode(contact.getContactId(), contact.getPassword());
    }

    /**
     * 显示触发列表
     *
     * @param sensors
     */
    private void showSwitchPop(List<Sensor> sensors) {

        // A new popup is built each time from the current sensors list, and the last
        // SwitchPopState is passed back to it.
        switchPop = new SwitchPopwindow(context, Utils.dip2px(context, 107), sensors);
        switchPop.setOnSwitchListner(popwindowListner);
        switchPop.showAtLocation(pView, Gravity.BOTTOM, 0, 0);
        switchPop.getSensored(SwitchPopState);
    }

}
