/*
 * Receives Firebase Cloud Messaging callbacks. A new token clears the stored bind flag and, when
 * the token is non-empty, starts binding it to the account through ThirdPushBinder. Incoming
 * messages are only logged.
 */
package com.valtano.push;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.landalia.global.MyApp;
import com.valtano.push.bind.BindStatePrefs;
import com.valtano.push.bind.ThirdPushBinder;

public class FcmTokenRefreshService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {

        super.onNewToken(token);

        // 不在日志中输出完整Token
        Log.e("zxy", "FcmTokenRefreshService onNewToken token = " + (TextUtils.isEmpty(token) ? "empty" : "***"));

        // Cleared before rebinding, so the flag stays false until the server accepts the new
        // token. An empty token leaves it false and sends no request.
        BindStatePrefs.getInstance().setBinded(false);
        if (!TextUtils.isEmpty(token)) {
            ThirdPushBinder.getInstance().bindThirdPush2(MyApp.app, token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d("zxy", "remoteMessage.getTo: " + remoteMessage.getTo() + "," + remoteMessage.getMessageId() + "," + remoteMessage.getPriority());
        Log.d("zxy", "Message data payload: " + remoteMessage.getData() + ",MessageType:" + remoteMessage.getMessageType());

        // Nothing here acts on the message, and both the data and notification parts are only
        // written to the log.
        if (remoteMessage.getData().size() > 0) {
            Log.d("zxy", "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d("zxy", "Message Notification Body: " + remoteMessage.getNotification().getBody());

            if (remoteMessage.getNotification().getClickAction() != null) {
                Log.e("zxy", "onMessageReceived: " + remoteMessage.getNotification().getClickAction() );
            }
        }
    }
}
