/*
 * Sets up process-wide state when the application starts. It stores itself in the static app field
 * and in P2PConnect.mContext, records the screen size, and initializes the P2P configuration and
 * then the P2P client. It records the current network type in NpcCommon, then re-reads it on every
 * connectivity broadcast and rebroadcasts ACTION_NET_WORK_TYPE_CHANGE so screens can react. It
 * also shows and clears one download notification, always under the same id, so each call replaces
 * or removes that notification.
 */
package com.landalia.global;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;

import com.valtatro.R;
import com.landalia.P2PConnect;
import com.landalia.P2PListener;
import com.landalia.SettingListener;
import com.p2p.core.P2PClient;
import com.p2p.core.config.AppConfig2;

/**
 * 应用入口：保存全局上下文，初始化网络库和P2P库，注册P2P回调
 */
public class MyApp extends Application {
    public static MyApp app;
    public static int SCREENWIGHT;
    public static int SCREENHIGHT;
    public static boolean isRegistedThirdPush = false;

    // P2P/服务器分配给本应用的身份
    public static final String APP_ID = "YOUR_P2P_APP_ID";
    public static final String APP_TOKEN = "YOUR_P2P_APP_TOKEN";
    // 允许的设备客户ID，0表示全部
    public static final int[] CUSTOMER_IDS = new int[]{0};

    public static final String ACTION_NET_WORK_TYPE_CHANGE = "com.valtatro.NET_WORK_TYPE_CHANGE";
    private static final String DOWNLOAD_CHANNEL_ID = "app_download";
    private static final int DOWNLOAD_NOTIFICATION_ID = 0x1717;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        P2PConnect.mContext = this;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The smaller side goes into SCREENWIGHT and the larger into SCREENHIGHT whatever the
        // orientation at start, e.g. 1920x1080 in landscape gives 1080 and 1920.
        SCREENWIGHT = Math.min(dm.widthPixels, dm.heightPixels);
        SCREENHIGHT = Math.max(dm.widthPixels, dm.heightPixels);

        AppConfig2.AppConfigHolder.getInstance().initialize(this, APP_ID, APP_TOKEN, getVersionName(), CUSTOMER_IDS);
        P2PClient.getInstance().p2pInit(this, new P2PListener(), new SettingListener());

        // Sets mNetWorkType once at start so it holds a value before any connectivity broadcast
        // arrives.
        NpcCommon.verifyNetwork(this);
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Falls back to "" when the package info or its version name is missing, so the configuration
     * never receives null.
     */
    private String getVersionName() {
        try {
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 网络变化时更新 NpcCommon.mNetWorkType 并通知各页面
     */
    private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The shared type is updated before the rebroadcast, so receivers of the change action
            // read the new value.
            NpcCommon.verifyNetwork(context);
            Intent change = new Intent(ACTION_NET_WORK_TYPE_CHANGE);
            sendBroadcast(change);
        }
    };

    /**
     * 安装包下载通知 what: 17下载中 19下载失败
     */
    public void showDownNotification(int what, int percent) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        // Channels exist only from Android O on; creating the same channel again on later calls
        // changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(DOWNLOAD_CHANNEL_ID,
                    getString(R.string.start_down), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, DOWNLOAD_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name));
        // Only 19 shows the failure text; any other value shows progress, with percent read
        // against a maximum of 100.
        if (what == 19) {
            // A failure can be swiped away and clears on tap, while the progress notification
            // below is ongoing until hideDownNotification cancels it.
            builder.setContentText(getString(R.string.down_error))
                    .setOngoing(false)
                    .setAutoCancel(true);
        } else {
            builder.setContentText(getString(R.string.start_down) + " " + percent + "%")
                    .setProgress(100, percent, false)
                    .setOngoing(true);
        }
        // Reusing the fixed id replaces the previous notification, e.g. 40% is replaced by 41%
        // instead of stacking.
        nm.notify(DOWNLOAD_NOTIFICATION_ID, builder.build());
    }

    public void hideDownNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(DOWNLOAD_NOTIFICATION_ID);
        }
    }
}
