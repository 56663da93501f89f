package com.landalia;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.widget.EditText;

import com.landalia.P2PConnect;
import com.landalia.SettingListener;
import com.landalia.activity.LoginActivity;
import com.landalia.activity.LogoActivity;
import com.landalia.activity.MainActivity;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.global.FList;
import com.landalia.global.NpcCommon;
import com.p2p.core.sim.SimDevice;
import com.p2p.core.sim.SimDevices;
import com.valtatro.AppTestSupport;
import com.valtatro.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The message and alarm tests' way in: the demo account logged in, its camera sending it alarms. */
public final class AlarmTestSupport {
    public static final String ACCOUNT = "0600000";
    public static final String CAMERA = "2000001";

    private AlarmTestSupport() {
    }

    /** From the start, logged out: LogoActivity → MainActivity → LoginActivity → log in → MainActivity with its devices. */
    public static MainActivity logIn() {
        return logIn("demo@example.com", "Demo1234pass", CAMERA);
    }

    /** The same for another account, with one of its devices. */
    public static MainActivity logIn(String email, String pwd, String deviceId) {
        NpcCommon.mThreeNum = "";
        // a new start: no live view or alarm of an earlier test is left on screen
        P2PConnect.setPlaying(false);
        SettingListener.setMonitorID("");
        SettingListener.setAlarm(false);
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        LoginActivity login = AppTestSupport.next(AppTestSupport.next(logo, MainActivity.class), LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_account)).setText(email);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the permission request of the login screen
        }
        AppTestSupport.tap(login.findViewById(R.id.btn_login));
        AppTestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = AppTestSupport.next(login, MainActivity.class);
        AppTestSupport.waitFor(() -> FList.getInstance().isContact(deviceId) != null);
        // the user already went through the help about notifications (PushMesgHelpDialog)
        SharedPreferencesManager.getInstance().putPushHelpShowCount(main, 2);
        return main;
    }

    /** The camera sends its alarms to the demo account (its bound alarm ids, set in its settings). */
    public static SimDevice cameraAlarmsToAccount() {
        SimDevice d = SimDevices.find(CAMERA);
        if (!d.bindAlarmIds.contains(ACCOUNT)) {
            d.bindAlarmIds.add(ACCOUNT);
        }
        return d;
    }

    /** Runs the last service the app started, as the system does (Robolectric only records the start). */
    public static <T extends Service> ServiceController<T> runStartedService(Class<T> cls) {
        Intent started = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (cls.getName().equals(i.getComponent().getClassName())) {
                started = i;
            }
        }
        assertNotNull(cls.getSimpleName() + " was not started", started);
        return Robolectric.buildService(cls, started).create().startCommand(0, 1);
    }

    /** Builds the screen the app (not an activity) started last: it must be of class {@code expected}. */
    public static <T extends Activity> T nextFromApp(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
