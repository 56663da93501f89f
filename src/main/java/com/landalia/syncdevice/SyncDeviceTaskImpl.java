/*
 * Singleton entry point for device synchronization that hands its work to a DeviceUpdater.
 * with(context) must run before syncAllDevise or modifyDevice, because it is the only place
 * deviceUpdater is created; calling either one first throws NullPointerException. Each call to
 * with replaces the updater with a new one bound to the given context.
 */
package com.landalia.syncdevice;

import android.content.Context;
import android.content.Intent;

import com.landalia.data.Contact;
import com.landalia.global.MyApp;
import com.landalia.listener.SyncDeviceListener;
import com.cydara.entity.DeviceSync;

import java.util.List;

/**
 * description :  同步任务实现类
 */
public class SyncDeviceTaskImpl implements ISyncDeviceTask {

    private static SyncDeviceTaskImpl syncDeviseTaskImpl;

    private static final String TAG = "SyncDeviceTaskImpl";
    private Context context;

    private SyncDeviceTaskImpl() {
    }

    /**
     * Creates the shared instance on the first call. The Context is supplied later through with.
     */
    public static SyncDeviceTaskImpl build() {

        if (syncDeviseTaskImpl == null) {
            syncDeviseTaskImpl = new SyncDeviceTaskImpl();
        }
        return syncDeviseTaskImpl;
    }

    private DeviceUpdater deviceUpdater;


    public SyncDeviceTaskImpl with(Context context) {
        this.context = context;
        deviceUpdater = new DeviceUpdater(context);
        return this;
    }

    @Override
    public void syncAllDevise() {
        // Starts a full sync with a listener whose callbacks all do nothing, so the caller
        // receives no result or error.
        deviceUpdater.start(new SyncDeviceListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(String errorCodee, Throwable e) {
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onSuccess(List<DeviceSync> deviceSyncs) {
            }

        });
    }

    /**
     * Sends three broadcasts through the application context. The first two carry the Contact
     * under the extra "contact", and the third carries no extras.
     */
    private void sendSuccessBroadcast(Contact contact) {
        Intent intent = new Intent();
        intent.setAction("com.valtatro.refresh.contants");
        intent.putExtra("contact", contact);
        /**
         发送刷新列表广播 */
        MyApp.app.sendBroadcast(intent);


        Intent intent2 = new Intent();
        intent2.setAction("com.valtatro.ADD_CONTACT_SUCCESS");
        intent2.putExtra("contact", contact);
        MyApp.app.sendBroadcast(intent2);


        Intent intent3 = new Intent();
        intent3.setAction("com.valtatro.ACTION_REFRESH_NEARLY_TELL");
        MyApp.app.sendBroadcast(intent3);
    }

    @Override
    public void syncAllDevise(SyncDeviceListener syncDeviceListener) {

        deviceUpdater.start(syncDeviceListener);
    }


    @Override
    public void modifyDevice(DeviceSync sync, SyncDeviceListener syncDeviceListener) {
        // Pushes a single DeviceSync to the network; the outcome arrives on the given listener.
        deviceUpdater.startSyncToNetById(sync, syncDeviceListener);

    }
}
