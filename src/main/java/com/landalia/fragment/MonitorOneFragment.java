/*
 * Shows the monitor control buttons for talking, taking a screenshot and recording, and forwards
 * their actions to the hosting ApMonitorActivity and to P2PClient. The speak button works either
 * as hold-to-talk through a touch listener or as a click toggle. The mode is chosen from the
 * contact type and door-open support, first in initUI and again when a NEW_MONITOR broadcast
 * arrives. Recording is toggled by record(), which keeps isRecord and pathName in step with
 * P2PClient. The host can also set both through setIvRecordImg and setFileName. The broadcast
 * receiver is registered in onCreateView and unregistered in onDestroy.
 */
package com.landalia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valtatro.R;
import com.landalia.activity.ApMonitorActivity;
import com.landalia.data.Contact;
import com.landalia.global.NpcCommon;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.p2p.core.BaseMonitorActivity;
import com.p2p.core.P2PClient;

public class MonitorOneFragment extends Fragment implements View.OnClickListener {

    /**
     * The hosting activity, set in onCreateView; receiver registration, toasts and the activity
     * casts all go through it.
     */
    private Context mContext;
    private View view;
    ImageView iv_speak;
    ImageView iv_screenshot;
    ImageView iv_record;
    /**
     * Lets onDestroy unregister the receiver only after regFilter has registered it.
     */
    boolean isRegFilter = false;
    /**
     * Set to true by NEW_MONITOR and to false by RET_DEVICE_NOT_SUPPORT.
     */
    boolean isSupport = true;
    boolean isRecord = false;
    /**
     * Path of the current recording, set on a successful start or by the host, and passed to the
     * gallery save when recording stops.
     */
    String pathName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_monitor_one, container, false);
        mContext = getActivity();
        initUI(view);
        // Registered after initUI because the receiver changes iv_speak, which must already be
        // found.
        regFilter();
        return view;
    }

    public void initUI(View view) {
        iv_speak = (ImageView) view.findViewById(R.id.iv_speak);
        iv_screenshot = (ImageView) view.findViewById(R.id.iv_screenshot);
        iv_record = (ImageView) view.findViewById(R.id.iv_record);
        iv_screenshot.setOnClickListener(this);
        iv_record.setOnClickListener(this);
        // For example, contactType 3 without door support gets hold-to-talk, contactType 5 without
        // it gets a click toggle, and any type with door support gets a click toggle with the icon
        // shown as speaking.
        if (ApMonitorActivity.mContact.contactType != 5 && !ApMonitorActivity.isSurpportOpenDoor) {
            iv_speak.setOnTouchListener(speakListener);
        } else if (ApMonitorActivity.mContact.contactType == 5 && !ApMonitorActivity.isSurpportOpenDoor) {
            iv_speak.setOnClickListener(this);
        } else if (ApMonitorActivity.isSurpportOpenDoor) {
            iv_speak.setOnClickListener(this);
            setSendVoidSpeak();
        }
    }

    public void regFilter() {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.valtatro.NEW_MONITOR");
        intentfilter.addAction("com.valtatro.RET_DEVICE_NOT_SUPPORT");
        mContext.registerReceiver(br, intentfilter);
        isRegFilter = true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_screenshot:
                if (mContext instanceof BaseMonitorActivity) {
                    ((ApMonitorActivity) mContext).ScreenShot(-1);
                }
                break;
            case R.id.iv_record:
                record();
                ((ApMonitorActivity) getActivity()).setIvRecordbackground(isRecord);
                break;
            case R.id.iv_speak:
                if (mContext instanceof BaseMonitorActivity) {
                    // The static isSpeak flag on the activity decides the direction: when not
                    // speaking, this starts talking and shows the pressed icon, otherwise it stops
                    // and restores the icon.
                    if (!ApMonitorActivity.isSpeak) {
                        ((ApMonitorActivity) mContext).speak();
                        setSendVoidSpeak();
                    } else {
                        ((ApMonitorActivity) mContext).noSpeak();
                        setSendVoidNoSpeak();
                    }
                }
                break;
        }
    }

    /**
     * Returning true for DOWN consumes the gesture, so the later MOVE, UP or CANCEL events reach
     * this listener. Any other action returns false.
     */
    View.OnTouchListener speakListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            boolean flag = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    flag = true;
                    if (mContext instanceof BaseMonitorActivity) {
                        ((ApMonitorActivity) mContext).speak();
                    }
                    iv_speak.setImageResource(R.drawable.portrait_speak_p);
                    break;
                case MotionEvent.ACTION_MOVE:
                    flag = true;
                    break;
                case MotionEvent.ACTION_UP:
                    flag = true;
                    if (mContext instanceof BaseMonitorActivity) {
                        ((ApMonitorActivity) mContext).noSpeak();
                    }
                    iv_speak.setImageResource(R.drawable.portrait_speak);
                    break;
                // CANCEL is handled like UP so talking stops when the gesture is taken away before
                // release.
                case MotionEvent.ACTION_CANCEL:
                    flag = true;
                    if (mContext instanceof BaseMonitorActivity) {
                        ((ApMonitorActivity) mContext).noSpeak();
                    }
                    iv_speak.setImageResource(R.drawable.portrait_speak);
                    break;
            }
            return flag;
        }
    };

    BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.valtatro.NEW_MONITOR")) {
                // The defaults of -1 and false lead initSpeark into its hold-to-talk branch.
                int mDeviceType = intent.getIntExtra("deviceType", -1);
                boolean mIsSupportCd = intent.getBooleanExtra("isOpenDor", false);
                // The icon is reset to not speaking before the mode is reapplied for the new
                // device.
                setSendVoidNoSpeak();
                initSpeark(mDeviceType, mIsSupportCd);
                isSupport = true;
            } else if (intent.getAction().equals("com.valtatro.RET_DEVICE_NOT_SUPPORT")) {
                isSupport = false;
            }
        }
    };

    private void startMoniterRecoding(Contact contact) {
        try {
            // If building the name throws, a toast is shown and the method returns before
            // P2PClient is touched, so isRecord stays false.
            pathName = Utils.getVideoRecodeName(NpcCommon.mThreeNum, contact);
        } catch (NoSuchFieldException | NullPointerException e) {
            T.show(mContext, R.string.sd_no_exist, 2000);
            e.printStackTrace();
            return;
        }

        P2PClient.prepare();
        // On failure, only a toast appears, and isRecord and the icon are left unchanged.
        if (P2PClient.startRecord(pathName)) {
            isRecord = true;
            iv_record.setImageResource(R.drawable.bg_button_localrecode_on);
            T.showLong(mContext, R.string.recoder_start);
            ((ApMonitorActivity) getActivity()).setFileName(pathName);
        } else {
            T.showLong(mContext, "30403002");
        }
    }

    /**
     * 停止录像
     */
    private void stopMoniterReocding() {
        // Cleared before stopRecord, so the fragment counts as not recording even when stopping
        // fails; a result of 0 is treated as an error and skips the gallery save.
        isRecord = false;
        P2PClient.prepare();
        if (P2PClient.stopRecord() == 0) {
            T.showLong(mContext, R.string.recoder_error);
        } else {
            T.showLong(mContext, R.string.recoder_stop);
            Utils.saveImgToGallery(pathName, 1);
        }
        iv_record.setImageResource(R.drawable.bg_button_localrecode);
    }

    public void record() {
        // The toggle runs only when the host allows clicks and the tap is not a fast double click.
        if (ApMonitorActivity.userCanClick && !Utils.isFastDoubleClick()) {
            if (isRecord) {
                stopMoniterReocding();
            } else {
                startMoniterRecoding(ApMonitorActivity.mContact);
            }
        }
    }

    /**
     * Updates the state and the icon without calling P2PClient.
     */
    public void setIvRecordImg(boolean isRecord) {
        this.isRecord = isRecord;
        if (isRecord) {
            iv_record.setImageResource(R.drawable.bg_button_localrecode_on);
        } else {
            iv_record.setImageResource(R.drawable.bg_button_localrecode);
        }
    }

    public void initSpeark(int mDeviceType, boolean mIsSupportCd) {
        if (mDeviceType != 5 && !mIsSupportCd) {
            iv_speak.setOnTouchListener(speakListener);
        } else if (mDeviceType == 5 && !mIsSupportCd) {
            // The touch listener is cleared because a hold-to-talk listener left from an earlier
            // device would consume the touch and stop onClick from firing.
            iv_speak.setOnTouchListener(null);
            iv_speak.setOnClickListener(this);
        } else if (mIsSupportCd) {
            iv_speak.setOnTouchListener(null);
            iv_speak.setOnClickListener(this);
            setSendVoidSpeak();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        changeUI();
    }

    private void changeUI() {
        if (iv_speak != null && iv_screenshot != null) {
            int with = iv_speak.getMeasuredWidth();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded so the receiver is unregistered only while it is registered.
        if (isRegFilter) {
            mContext.unregisterReceiver(br);
            isRegFilter = false;
        }
    }

    public void setSendVoidSpeak() {
        iv_speak.setImageResource(R.drawable.portrait_speak_p);
    }

    public void setSendVoidNoSpeak() {
        iv_speak.setImageResource(R.drawable.portrait_speak);
    }

    public void setFileName(String pathName) {
        this.pathName = pathName;
    }
}
