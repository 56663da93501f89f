package com.valtano.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.landalia.activity.LogoActivity;
import com.landalia.global.MyApp;
import com.valtatro.R;
import com.valtano.push.bind.BindStatePrefs;
import com.valtano.push.bind.ThirdPushBinder;

import java.util.Map;

/**
 * Receives FCM token changes and incoming messages. An incoming message is logged and shown as a
 * notification whose tap opens the app (LogoActivity) with the message's data fields as extras,
 * which LogoActivity reads as the alarm (gwId, gwType, ...).
 */
public class FcmTokenRefreshService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {

        super.onNewToken(token);

        // 不在日志中输出完整Token
        Log.e("zxy", "FcmTokenRefreshService onNewToken token = " + (TextUtils.isEmpty(token) ? "empty" : "***"));

        // A new token makes any earlier server binding stale, so the flag is cleared first. It
        // becomes true again only when the bind request returns error code "0".
        BindStatePrefs.getInstance().setBinded(false);
        // An empty token is not sent, and the flag stays false.
        if (!TextUtils.isEmpty(token)) {
            ThirdPushBinder.getInstance().bindThirdPush2(MyApp.app, token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d("zxy", "remoteMessage.getTo: " + remoteMessage.getTo() + "," + remoteMessage.getMessageId() + "," + remoteMessage.getPriority());
        Log.d("zxy", "Message data payload: " + remoteMessage.getData() + ",MessageType:" + remoteMessage.getMessageType());

        if (remoteMessage.getData().size() > 0) {
            Log.d("zxy", "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d("zxy", "Message Notification Body: " + remoteMessage.getNotification().getBody());

            if (remoteMessage.getNotification().getClickAction() != null) {
                Log.e("zxy", "onMessageReceived: " + remoteMessage.getNotification().getClickAction() );
            }
        }
        showNotification(remoteMessage);
    }

    private static int notificationId = 0;

    /** built on the application context, as the token binding is */
    private void showNotification(RemoteMessage remoteMessage) {
        Intent intent = new Intent(MyApp.app, LogoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        for (Map.Entry<String, String> field : remoteMessage.getData().entrySet()) {
            intent.putExtra(field.getKey(), field.getValue());
        }
        int id = ++notificationId;
        PendingIntent pendingIntent = PendingIntent.getActivity(MyApp.app, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) MyApp.app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(PUSH_CHANNEL,
                    MyApp.app.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String title = notification != null && notification.getTitle() != null ? notification.getTitle() : MyApp.app.getString(R.string.app_name);
        String text = notification != null && notification.getBody() != null ? notification.getBody() : remoteMessage.getData().get("gwId");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApp.app, PUSH_CHANNEL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(id, builder.build());
    }

    private static final String PUSH_CHANNEL = "push";
}
