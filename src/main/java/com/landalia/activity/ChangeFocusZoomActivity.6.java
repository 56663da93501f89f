package com.landalia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import com.valtatro.R;
import com.landalia.P2PConnect;
import com.landalia.SettingListener;
import com.landalia.data.Contact;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.global.AppConfig;
import com.landalia.global.NpcCommon;
import com.landalia.listener.CopyImgaShootTask;
import com.landalia.listener.DrawTextImageTask;
import com.landalia.utils.T;
import com.landalia.utils.UpdatePwdManger;
import com.landalia.utils.Utils;
import com.landalia.widget.MoniterTimeTextview;
import com.landalia.widget.MonitorLoadErrorView;
import com.landalia.widget.MonitorTitleView;
import com.landalia.widget.NormalDialog;
import com.landalia.widget.RelativeP2PView;
import com.landalia.widget.RememberPontPopWindow;
import com.landalia.widget.VideoStatusView;
import com.landalia.widget.control.CameraSteeringWheelView;
import com.landalia.widget.control.MonitorPanView;
import com.landalia.widget.control.ThreeDGestureView;
import com.p2p.core.Base3DGestureActivity;
import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PClient;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * 在线播放界面
 */
public class ChangeFocusZoomActivity extends Base3DGestureActivity implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener, UpdatePwdManger.OnUpdatePwdDialogListener,
        CameraSteeringWheelView.DirectionCallBack {

	
	RelativeP2PView layout_p2p;
    private Context context;
    private Contact contact;
    NormalDialog loadDialog;
    MonitorLoadErrorView loadErrorView;
    private int screenOrientation;

    ImageView iv_p_video;
    ImageView iv_p_voice;
    ImageView iv_l_video;
    ImageView iv_l_voice;
    float ratio;
    MonitorTitleView titleView;

    
    CheckBox cbSwitchGesture;
    ThreeDGestureView threeDGestureView;
    AudioManager audioManager;
    int currentVolume, maxVolume;
    
    UpdatePwdManger updatePwdManger;

    //是否注册广播
    private boolean isRegFilter = false;
    boolean isReject = false;
    boolean isCloseVoice = false;
    boolean connectSenconde = false;
    boolean isRecording = false;
    /** 录像路径 */
    String pathName = "";
    //p2p是否可以控制
    boolean isMonitoring = false;
    private VideoStatusView vRecordStatus;//录像状态显示框
    /** 全景切换预览点弹窗 */
    private RememberPontPopWindow prepointPop;
    /** 全景时间显示 */
    private MoniterTimeTextview TimeTextView;
    private Bitmap TextViewCatch;
    private MonitorPanView PanFunction;


    public void startMonitorRecoding(Contact contact) {
        try {
            pathName = Utils.getVideoRecodeName(NpcCommon.mThreeNum, contact);
        } catch (NoSuchFieldException | NullPointerException e) {
            T.show(context, R.string.sd_no_exist, 2000);
            e.printStackTrace();
        }
        boolean result = P2PClient.getInstance().startRecord(pathName);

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
        // isRecording is cleared before the state check, so the screen counts as not recording
        // even when stopping reports an error.
        isRecording = false;
        if (P2PClient.getInstance().getRecordState() == 0) {
            T.showLong(context,
                    R.string.recoder_error);
        } else {
            // Path shown to the user, for example LOCALVIDEO_PATH/<mThreeNum>/<contactId>.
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
        // The status view is created and added once; later calls only change its state, so the
        // orientation passed on the first call is kept.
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
        if (audioManager == null) audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private void setDefaultVolume() {
        // The stored "monitor_voice" setting is inverted here: true means start muted.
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
        // The half-screen and full-screen icons are swapped only when the muted state actually
        // changes; the pan icons are set every time.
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

        // Unmuting from a stored level of 0 raises it to 1 so the stream is audible again.
        if (currentVolume == 0) {
            currentVolume = 1;
        }
        // Until getCurrentAndMaxVolume has set audioManager, only the icons and the flag change.
        if (audioManager != null)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
    }

    private void closeVoice() {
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
        // currentVolume is left untouched, so openVoice and onDestroy can restore the level that
        // was set before muting.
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
            // The retry runs on a plain background thread after a 200 ms pause, so callDevice is
            // invoked off the UI thread here.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Setting the flag in finally means the retry happens even if the sleep is
                        // interrupted, and it caps retries at one until the flag is cleared
                        // elsewhere.
                        connectSenconde = true;
                        callDevice();
                    }

                }
            }).start();
        } else {
            String error = errorMessage;
            if (loadErrorView != null) {
                // Type 0 on a contact whose add type is not 0 shows the insufficient-permissions
                // text instead of the given message; type 0 always opens the password dialog as
                // well.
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
            // Key repeats arrive as further ACTION_DOWN events, so holding the key counts each
            // repeat. The level is clamped to [0, maxVolume]; with maxVolume 15, a press at 15
            // stays at 15.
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
            currentVolume--;
            if (currentVolume < 0) {
                currentVolume = 0;
            }
            // Reaching 0 marks the stream muted and swaps the icons without calling closeVoice, so
            // the system volume is not set from here.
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
        // isReject makes stopping the recording and releasing the client happen once, even when
        // reject is reached from both the back key and onStop; finish is still called every time.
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
        // Clearing isReject lets a later reject release the client again for this new session.
        isReject = false;
        loadErrorView.setLoading();
        P2PConnect.setPlaying(true);
        callDevice();
        getDeviceState();
    }


    @Override
    protected void onResume() {
        super.onResume();
        P2PConnect.setPlaying(true);
    }

    @Override
    protected void onP2PViewSingleTap(MotionEvent event) {
        // Focus is handled before the control panel is toggled.
        changeCameraFocus(event);
        changeControl();
    }

    @Override
    protected void onZoomPicture(float oldDist, float newDirt, float rotateAngle, float moveDist, PictureZoomType type) {
        // Gestures only act while the gesture switch is on and monitoring is live.
        if (cbSwitchGesture.isChecked()&&isMonitoring) {
            // Cancelling before reposting keeps the gesture overlay up until 800 ms after the last
            // gesture, not the first.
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
            // If this delay runs after the overlay is detached, removeView has nothing to remove.
            whitelightHandler.postDelayed(removeGestureThread, 800);
        }

    }

    private void changeCameraFocus(MotionEvent event) {
        if (cbSwitchGesture.isChecked()&&isMonitoring) {
            whitelightHandler.removeCallbacks(removeGestureThread);
            threeDGestureView.showCameraFocus(layout_p2p, event, new ThreeDGestureView.GestureMoveListener() {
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


    /**
     * This Thread is never started; it is only posted to whitelightHandler as a Runnable, and
     * runOnUiThread moves the view removal onto the UI thread.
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
    Handler whitelightHandler;
    private void removeGesturePicture() {
        layout_p2p.removeView(threeDGestureView);
    }

    @Override
    protected void turnCamera() {
        showGestureGuide();
    }

    @Override
    protected void onCaptureScreenResult(boolean isSuccess, int prepoint) {
        if (isSuccess) {
            // -1: plain screenshot, otherwise the screenshot is stored for a preset point
            if (prepoint == -1) {
                // In panorama the time text captured in onPreCapture is drawn onto the screenshot
                // by DrawTextImageTask.
                if (pView.isPanorama()) {
                    new DrawTextImageTask(CopyImageHandler, TextViewCatch, context)
                            .execute(new String[]{(String) Utils.getScreenShotImagePath(contact.contactId, 1).get(0)});
                } else {
                    List<String> screenShotImagePath = Utils.getScreenShotImagePath(contact.contactId, 1);
                    // An empty path list means nothing is shown or saved to the gallery.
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
                try {
                    // A non-negative prepoint copies the screenshot to that preset point's path;
                    // if this throws, the point is still added to the popup directly.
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
        // Any earlier time view is removed by tag first, so repeated calls never stack duplicates.
        View view = layout_p2p.findViewWithTag("TimeTextView");
        if (view != null) {
            layout_p2p.removeView(view);
        }
        if (contact != null && contact.isPanorama()) {
            TimeTextView = new MoniterTimeTextview(context, pView.getBlackHigh());
            TimeTextView.setTag("TimeTextView");
            layout_p2p.addView(TimeTextView);
        }
        // The title bar is raised so it stays above the newly added time view.
        titleView.bringToFront();
    }

    private void hideTimeTextView() {
        if (TimeTextView != null) {
            layout_p2p.removeView(TimeTextView);
            // Nulling the field makes onVideoPTS and onPreCapture skip the time view.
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
    protected void onAvBytesPerSec(int bytesPerSec) {
        if (titleView != null) {
            titleView.setBitRate(bytesPerSec);
        }
    }

    @Override
    public int getActivityInfo_2() {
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
        // Leaving the screen ends the session, except while the password update dialog is showing.
        if (updatePwdManger == null || !updatePwdManger.dialogShowing()) {
            reject();
        }
        super.onStop();
    }

    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExit = true;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A second back press within 2000 ms exits. With a first press at t, a press at t+1500
            // exits, while one at t+2500 shows the hint again and restarts the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                T.showShort(context,
                        R.string.press_again_monitor);
                exitTime = System.currentTimeMillis();
            } else {
                // Portrait is requested before finishing, so the next screen opens upright.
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
        // Writing currentVolume back keeps a mute set by closeVoice from lasting after this
        // screen.
        if (audioManager != null)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);

        updatePwdManger.destroyManager();
        // The receiver is unregistered only if it was registered, and the flag is cleared so this
        // is not repeated.
        if (isRegFilter) {
            unregisterReceiver(br);
            isRegFilter = false;
        }
        if (loadDialog != null && loadDialog.isShowing()) {
            if (!((Activity) context).isFinishing()) {
                loadDialog.cancelTimer();
            }
        }
        // Dropping pending callbacks stops removeGestureThread and copy results from running after
        // destroy.
        if(whitelightHandler != null){
            whitelightHandler.removeCallbacksAndMessages(null);
        }
        if(CopyImageHandler != null){
            CopyImageHandler.removeCallbacksAndMessages(null);
        }
        SettingListener.setMonitorID("");
        P2PConnect.setCurrent_state(0);
        if (!((Activity) context).isFinishing()) {
            hindLoadingDialog();
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean touch = false;
        // Push-to-talk: a press starts speaking only while monitoring, and a release always stops
        // it and is consumed.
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
        // The new orientation is stored before the UI is rebuilt, so views created afterwards use
        // it.
        screenOrientation = newConfig.orientation;
        changeUIByOrientation();
    }

}
