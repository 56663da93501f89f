/*
 * Refreshes device online state in the background: the static starter queues an intent, and the
 * IntentService worker thread runs getDeviceStatus, which repeatedly sleeps and then asks FList to
 * update online state.
 */
package com.landalia.global;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GetDevicesStatusService extends IntentService{

    public static final String ACTION_GET_DEVICES_STATUS = "ACTION_GET_DEVICES_STATUS";
    private static final String contactIDs = "contactIDs";
    /**
     * Counts the refreshes done in the current run across recursive calls; the else branch resets
     * it to 0 for the next intent.
     */
    int count = 0;

    public static void startGetDevicesStatusService(Context context) {
        Intent intent = new Intent(context, GetDevicesStatusService.class);
        intent.setAction(ACTION_GET_DEVICES_STATUS);
        context.startService(intent);
    }

    public GetDevicesStatusService() {
        // IntentService uses this name for its worker thread.
        this("getdevicesstatusservice");
    }

    public GetDevicesStatusService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        getDeviceStatus();
    }

    // Waits 40 s before each online-state refresh, three refreshes in total.
    private void getDeviceStatus() {
        Log.e("DeviceStatus", "----getDeviceStatus: " );
        try {
            Thread.sleep(40000);
            // With count at 0, 1 and 2 a refresh runs and recurses, so one run makes three updates
            // and four 40 s sleeps, about 160 s in total.
            if(count< 3){
                FList.getInstance().updateOnlineState(7);
                count ++;
                getDeviceStatus();
            }else{
                count = 0;
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
