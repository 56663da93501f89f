/*
 * Tracks devices that are in the middle of an update, each with a timer. addUpdatingDevice records
 * an ID and posts its timer, and deleteUpdatedDevice cancels the timer and forgets the ID. When a
 * timer fires it removes the ID and broadcasts UPDATE_DEVICE_TIME_OUT_ACTION with that ID.
 */
package com.landalia.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.landalia.global.MyApp;

import java.util.HashMap;
import java.util.Map;

public class UpdatingDeviceListManager {

    /**
     * 等待设备更新超时的Action
     */
    public static final String UPDATE_DEVICE_TIME_OUT_ACTION = "update_device_time_out";

    /**
     * 超时时间
     *
     * 毫秒
     */
    public static final int WAIT_DEVICE_UPDATE_TIME_OUT = 2*60*1000;

    Context mContext;

    private Map<String,UpdateTimeOut> updatingList = new HashMap<String, UpdateTimeOut>();

    /**
     * Created with no Looper argument, so the timers run on the constructing thread's Looper.
     */
    private Handler mHandler;

    public UpdatingDeviceListManager(Context context){
        this.mContext = context;
        updatingList.clear();
        mHandler = new Handler();
    }

    public void addUpdatingDevice(String id){
        // Empty IDs and IDs already tracked are ignored, so adding an ID again does not restart
        // its running timer.
        if (TextUtils.isEmpty(id) || updatingList.keySet().contains(id)){
            return;
        }
        updatingList.put(id,new UpdateTimeOut(id));
        UpdateTimeOut updateTimeOut = updatingList.get(id);
        if (updateTimeOut != null){
            // Fires after 2*60*1000 = 120000 ms, two minutes, unless deleteUpdatedDevice cancels
            // it first.
            mHandler.postDelayed(updateTimeOut, WAIT_DEVICE_UPDATE_TIME_OUT);
        }
    }

    public boolean isUpdating(String id){
        if (TextUtils.isEmpty(id)){
            return false;
        }
        return updatingList.keySet().contains(id);
    }

    public void deleteUpdatedDevice(String id){
        // An ID that is not tracked returns without any change.
        if (updatingList == null || !updatingList.keySet().contains(id)){
            return;
        }
        UpdateTimeOut updateTimeOut = updatingList.get(id);
        if (updateTimeOut != null){
            try {
                mHandler.removeCallbacks(updateTimeOut);
                updatingList.remove(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    class UpdateTimeOut implements  Runnable{

        String deviceId;

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public UpdateTimeOut(String deviceId){
            this.deviceId = deviceId;
        }

        @Override
        public void run() {
            // Removed before the broadcast, so isUpdating already returns false when receivers
            // handle the timeout.
            if (updatingList != null){
                updatingList.remove(deviceId);
            }


            Intent intent = new Intent(UPDATE_DEVICE_TIME_OUT_ACTION);
            intent.putExtra("deviceId",deviceId);
            MyApp.app.sendBroadcast(intent);
        }
    }
}
