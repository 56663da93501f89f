/*
 * Posts a system-message notification that opens SysMsgActivity, through one shared
 * NotificationManager on a single high-importance channel. On Android O and later the channel is
 * registered before each post. The numeric id of each message serves as both the notification id
 * and the PendingIntent request code, so a message with the same id replaces the earlier one.
 */
package com.landalia.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.message.SystemMessage;
import com.valtatro.R;
import com.landalia.activity.SysMsgActivity;
import com.landalia.global.MyApp;

public class NotificationManagerUtil {

    public static NotificationManagerUtil notificationManagerUtil;

    private static final String ID = "1";
    private static final String CHANNEL_NAME = "default";
    /**
     * Static and fetched lazily from the application context, so every instance shares one
     * manager.
     */
    static NotificationManager notificationManager;
    int count = 0;

    public NotificationManagerUtil() {
        notificationManager = getNotificationManager();
    }

    public static NotificationManagerUtil getInstance() {

        if (notificationManagerUtil == null) {
            notificationManagerUtil = new NotificationManagerUtil();
        }
        return notificationManagerUtil;
    }


    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) MyApp.app.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }


    public void showNotification(SystemMessage msg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel again with an existing id does not reset the user's settings for
            // it, so this runs before every post.
            createNotificationChannel(notificationManager);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApp.app, ID);
        builder.setContentTitle(msg.title);
        builder.setContentText(msg.summary);
        builder.setTicker(msg.content);
        builder.setSmallIcon(R.mipmap.ic_launcher);

        Intent intent = new Intent(MyApp.app, SysMsgActivity.class);

        // FLAG_CANCEL_CURRENT: the request code is the message id, so only a post with the same id
        // cancels the earlier PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(MyApp.app, Integer.parseInt(msg.messageId), intent, PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setDefaults(Notification.DEFAULT_SOUND);

        Notification notification = builder.build();
        // Assigning replaces the builder's flags, so the ongoing flag from setOngoing is dropped
        // and only auto-cancel remains, which means a tap clears the notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // messageId must parse as an int; anything else throws NumberFormatException before
        // anything is posted.
        notificationManager.notify(Integer.parseInt(msg.messageId), notification);
        count = count + 1;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void createNotificationChannel(NotificationManager notificationManager) {
        NotificationChannel channel = new NotificationChannel(ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel.setBypassDnd(true);//可以绕过，请勿打扰模式

        notificationManager.createNotificationChannel(channel);
    }


    /**
     * Notification.Builder(Context, String) exists only from API 26, so calls must be guarded to
     * Android O or later.
     */
    public Notification  createNotification(){
        Notification.Builder builder = new Notification.Builder(MyApp.app, ID);
        return builder.build();
    }
}
