/*
 * Tests PushMesgHelpDialog, which a logged-in user sees on switching to the messages tab, under
 * two phone makers set with ShadowBuild. Each test starts a replacement server through
 * AppTestSupport.startServer and stops it after, and resets the push-help show count to 0 so the
 * dialog appears. The tests check which settings screens its links start and what the count
 * becomes on each way out. "Later" sets the count to 1 and the dialog opens again. Back or the
 * close icon sets it to 2, and then the tab opens no dialog.
 */
package com.landalia.widget;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;

import com.landalia.AlarmTestSupport;
import com.landalia.activity.MainActivity;
import com.landalia.data.SharedPreferencesManager;
import com.p2p.core.sim.SimDevices;
import com.valtatro.AppTestSupport;
import com.valtatro.R;
import com.valtatro.server.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Help to let the app notify and start by itself, with shortcuts to the phone maker's settings pages. */
@RunWith(RobolectricTestRunner.class)
public class PushMesgHelpDialogTest {
    /**
     * Activities the dialog starts through the application context are read back from this
     * object's shadow.
     */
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

    /** A settings page of the phone maker's security app, installed on the phone. */
    private void installPage(String pkg, String activity) {
        // Each page is a package holding one activity, registered as Android's package manager
        // would list it.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        // addActivityIfNotPresent returns the ActivityInfo, whose exported flag is set so the page
        // counts as startable by other apps.
        pm.addActivityIfNotPresent(new ComponentName(pkg, activity)).exported = true;
    }

    /** The messages tab, opened by a user who has not dealt with the help yet. */
    private static PushMesgHelpDialog openMessages(MainActivity main) {
        // The contact tab is tapped first, so the message tab is reached from another tab each
        // time this helper runs.
        AppTestSupport.tap(main.findViewById(R.id.tab_contact));
        AppTestSupport.tap(main.findViewById(R.id.tab_message));
        // Gives null unless the newest dialog is a PushMesgHelpDialog that is still showing; a
        // dismissed help dialog ShadowDialog still reports also gives null, which the last
        // assertion of the first test relies on.
        return ShadowDialog.getLatestDialog() instanceof PushMesgHelpDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (PushMesgHelpDialog) ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void onAXiaomiPhoneTheHelpOpensTheAutostartAndBackgroundPages() {
        // The maker and both pages are in place before logging in, so they are already set when
        // the app checks them.
        ShadowBuild.setManufacturer("Xiaomi");
        installPage("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        installPage("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");
        MainActivity main = AlarmTestSupport.logIn();
        SharedPreferencesManager.getInstance().putPushHelpShowCount(main, 0);

        PushMesgHelpDialog help = openMessages(main);
        // On this maker rl_remind1 is hidden; on the other maker tx_setting2 is INVISIBLE instead.
        assertEquals(View.GONE, help.findViewById(R.id.rl_remind1).getVisibility());
        AppTestSupport.tap(help.findViewById(R.id.tx_setting2));
        // getNextStartedActivity removes the intent it returns, so the next read sees only the
        // background page.
        Intent autostart = shadowOf(app).getNextStartedActivity();
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity", autostart.getComponent().getClassName());
        AppTestSupport.tap(help.findViewById(R.id.tx_setting3));
        Intent background = shadowOf(app).getNextStartedActivity();
        assertEquals("com.miui.powerkeeper.ui.HiddenAppsConfigActivity", background.getComponent().getClassName());

        // "later" asks again next time; any other way out is final
        AppTestSupport.tap(help.findViewById(R.id.tx_deal_later));
        // The condition holds at once, so this is a single idle of the main looper, enough to run
        // work the dismissal posted.
        AppTestSupport.waitFor(() -> true);
        assertEquals(1, SharedPreferencesManager.getInstance().getPushHelpShowCount(main));
        help = openMessages(main);
        help.onBackPressed();
        AppTestSupport.waitFor(() -> true);
        assertFalse(help.isShowing());
        // Back counts as a final answer: the count goes from 1 to 2 and the tab no longer opens
        // the help.
        assertEquals(2, SharedPreferencesManager.getInstance().getPushHelpShowCount(main));
        assertEquals(null, openMessages(main));
    }

    @Test
    public void otherPhonesOpenTheNotificationSettingsAndCannotJumpToAutostart() {
        ShadowBuild.setManufacturer("Pixelmaker");
        MainActivity main = AlarmTestSupport.logIn();
        SharedPreferencesManager.getInstance().putPushHelpShowCount(main, 0);

        PushMesgHelpDialog help = openMessages(main);
        assertEquals(View.INVISIBLE, help.findViewById(R.id.tx_setting2).getVisibility());
        AppTestSupport.tap(help.findViewById(R.id.tx_setting1));
        // This page is started through the activity, so it is read from the activity's shadow, not
        // the application's.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        // The package name goes both under the literal "app_package" key and under
        // Settings.EXTRA_APP_PACKAGE.
        assertEquals(app.getPackageName(), settings.getStringExtra("app_package"));
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));   // what Android 8 and later read

        // no maker page to jump to
        ShadowToast.reset();
        // performClick runs the listener even on an invisible view; with no maker page installed
        // the handler shows not_automatic_skip.
        AppTestSupport.tap(help.findViewById(R.id.tx_setting2));
        assertEquals(app.getString(R.string.not_automatic_skip), ShadowToast.getTextOfLatestToast());
        // The toast path leaves the dialog open.
        assertTrue(help.isShowing());

        // X closes it for good
        AppTestSupport.tap(help.findViewById(R.id.iv_close));
        AppTestSupport.waitFor(() -> true);
        assertFalse(help.isShowing());
        // The close icon sets the count to 2, just as back does.
        assertEquals(2, SharedPreferencesManager.getInstance().getPushHelpShowCount(main));
    }
}
