package com.valtano.push;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.landalia.AlarmTestSupport;
import com.landalia.activity.AlarmWithPictrueActivity;
import com.landalia.activity.LogoActivity;
import com.landalia.activity.MainActivity;
import com.p2p.core.sim.SimDevices;
import com.valtatro.AppTestSupport;
import com.valtatro.server.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone's push token reaches the server; a tapped push opens the app on the alarm. */
@RunWith(RobolectricTestRunner.class)
public class FcmTokenRefreshServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AccountServer server;

    @Before
    public void setUp() {
        SimDevices.reload();
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** An alarm push as the push service delivers it: the alarm's fields in its data part. */
    private static RemoteMessage alarmPush() {
        Bundle b = new Bundle();
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", "Motion detected");
        b.putString("gcm.n.body", "Camera 2000001");
        b.putString("gwId", AlarmTestSupport.CAMERA);
        b.putString("gwType", "2");
        b.putString("gwOpt", "0");
        b.putString("gwGroup", "0");
        b.putString("gwItem", "0");
        b.putString("gwAlarmTime", "2024/1/5/10/20/30");
        b.putString("gwCapNum", "1");
        b.putString("gwCapDir", "/rom/alarm/");
        b.putString("gwSensorName", "");
        b.putString("gwDevType", "0");
        return new RemoteMessage(b);
    }

    @Test
    public void tokenIsSentAndATappedPushOpensTheAppOnTheAlarm() {
        MainActivity main = AlarmTestSupport.logIn();
        // FCM's part: it hands the phone's token and the pushes to the app's service (its delivery
        // through Google Play services cannot run here, so the test calls the callbacks)
        FcmTokenRefreshService fcm = new FcmTokenRefreshService();
        fcm.onNewToken("fcm-token-1");
        AppTestSupport.waitFor(() -> "fcm-token-1".equals(server.pushParams(AlarmTestSupport.ACCOUNT).get("GoogleID")));

        // the user leaves the app; the camera's alarm comes as a push
        main.finish();
        RemoteMessage push = alarmPush();
        fcm.onMessageReceived(push);
        // FCM's part: it shows the push in the tray, and a tap starts the launcher with the message's data as extras
        Intent tap = new Intent(app, LogoActivity.class);
        for (Map.Entry<String, String> field : push.getData().entrySet()) {
            tap.putExtra(field.getKey(), field.getValue());
        }

        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens of the earlier start
        }
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, tap).setup().get();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, shadowOf(logo).getNextStartedActivity()).setup();
        // LogoActivity hands the alarm on after 3 s
        AppTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent alarm = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmWithPictrueActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals(2000001, alarm.getIntExtra("alarm_id", 0));
        assertEquals(2, alarm.getIntExtra("alarm_type", 0));
        assertTrue(alarm.getBooleanExtra("hasPictrue", false));
        home.pause().stop().destroy();
    }
}
