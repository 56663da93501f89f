/*
 * Tests for where LogoActivity sends the user. With no saved account it starts MainActivity, which
 * forwards to LoginActivity; a saved account stays on MainActivity. A changed debug host opens
 * login after a delay, and a device hotspot connection starts MainActivity in AP mode with an
 * account set. Each test builds activities directly and reads what each one started through next.
 */
package com.landalia.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.landalia.data.SharedPreferencesManager;
import com.landalia.global.AccountPersist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Open the app. */
@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private Intent next(android.app.Activity activity) {
        // getNextStartedActivity removes the intent it returns, so successive calls give
        // successive starts, then null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void loggedOutUserGoesThroughMainToLogin() {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        Intent main = next(logo);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The default of true makes the check fail if the extra is missing, so it proves false was
        // put explicitly.
        assertFalse(main.getBooleanExtra("isConnectApWifi", true));
        assertTrue(logo.isFinishing());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void savedAccountStaysOnMain() {
        com.landalia.entity.Account account = new com.landalia.entity.Account();
        account.three_number = "0800001";
        account.sessionId = "12345";
        // Saving an active account before launch makes MainActivity stay open and start nothing.
        AccountPersist.getInstance().setActiveAccount(app, account);
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next(logo)).setup().get();
        assertFalse(home.isFinishing());
        assertNull(next(home));
    }

    @Test
    public void changedDebugHostOpensLoginAfterASecond() {
        SharedPreferencesManager.getInstance().putData(app, "gwell_debug", "indexHost", "http://127.0.0.1:1/");
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // Nothing is started at once. After idling the main looper for 1100 ms, just over a
        // second, LoginActivity has been started.
        assertNull(next(logo));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(LoginActivity.class.getName(), next(logo).getComponent().getClassName());
    }

    @Test
    public void deviceHotspotGivesTheApDirectAccount() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // An SSID of GW_AP_ followed by a device id makes the app set active account 0517401 and
        // mark the intent isConnectApWifi true.
        shadowOf(info).setSSID("GW_AP_7700005");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        Intent main = next(logo);
        assertTrue(main.getBooleanExtra("isConnectApWifi", false));
        assertEquals("0517401", AccountPersist.getInstance().getActiveAccountInfo(app).three_number);

        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertFalse(home.isFinishing());
    }
}
