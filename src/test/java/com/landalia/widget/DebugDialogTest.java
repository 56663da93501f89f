/*
 * Drives the login screen's hidden debug gesture in Robolectric: after LoginActivityTest.type puts
 * "gw" into both fields, six clicks on the logo open DebugDialog, and its host fields are saved in
 * the "gwell_debug" preferences and used by the next launch. Before each test a fresh
 * AccountServer is started, and it is stopped after, so its base URL is a host the app has not
 * been given. The first test follows the saved host through LogoActivity to a login on that
 * server. The second checks the toasts for empty fields and unparsable hosts.
 */
package com.landalia.widget;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.landalia.activity.LoginActivity;
import com.landalia.activity.LoginActivityTest;
import com.landalia.activity.LogoActivity;
import com.landalia.activity.MainActivity;
import com.landalia.data.SharedPreferencesManager;
import com.valtatro.AppTestSupport;
import com.valtatro.R;
import com.valtatro.server.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen's debug dialog points the app at other servers. */
@RunWith(RobolectricTestRunner.class)
public class DebugDialogTest {
    private AccountServer other;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, the same call AppTestSupport.startServer
        // makes.
        other = AccountServer.start(0);   // a server the app does not know yet
    }

    @After
    public void tearDown() {
        // @After runs even when the test fails, so the server's port is released either way.
        other.stop();
    }

    @Test
    public void sixQuickTapsWithGwOpenTheDialogAndItsHostsServeTheNextStart() {
        LoginActivity login = LoginActivityTest.openLogin();
        LoginActivityTest.type(login, "gw", "gw");
        // Only the Robolectric clock moves here; the six clicks below follow each other with no
        // time between them.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        for (int i = 0; i < 5; i++) {
            login.findViewById(R.id.iv_logo).performClick();
        }
        // Five clicks are one short: the latest dialog is not yet a DebugDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof DebugDialog);
        login.findViewById(R.id.iv_logo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DebugDialog);
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.input_two)).setText(other.getBaseUrl());
        ((EditText) dialog.findViewById(R.id.input_three)).setText(other.getBaseUrl());
        // input_one is left as it is; only the two URL fields are pointed at the new server before
        // saving.
        dialog.findViewById(R.id.button_one_text).performClick();
        assertEquals(login.getString(R.string.set_scuess_debug), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // The saved host is read back from the "gwell_debug" store under "indexHost".
        assertEquals(other.getBaseUrl(), SharedPreferencesManager.getInstance()
                .getData(login, "gwell_debug", "indexHost"));

        // the next start goes to the login screen (the index host changed) and logs in on the new server
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // Runs main-looper tasks due within 1.1 s; LogoActivity's start of the next screen must be
        // among them or next() fails its non-null check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        LoginActivity again = AppTestSupport.next(logo, LoginActivity.class);
        LoginActivityTest.type(again, "demo@example.com", "Demo1234pass");
        LoginActivityTest.submit(again);
        assertNotNull(AppTestSupport.next(again, MainActivity.class));
        // After the login, "lastIndexHost" in the same store holds the new server's URL.
        assertEquals(other.getBaseUrl(), SharedPreferencesManager.getInstance()
                .getData(RuntimeEnvironment.getApplication(), "gwell_debug", "lastIndexHost"));
    }

    @Test
    public void badHostsAndEmptyFieldsAreRefused() {
        LoginActivity login = LoginActivityTest.openLogin();
        LoginActivityTest.type(login, "GW", "gw");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        for (int i = 0; i < 6; i++) {
            login.findViewById(R.id.iv_logo).performClick();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Saving the fields as the dialog opens them is refused with not_empty, so at least one
        // opens empty.
        dialog.findViewById(R.id.button_one_text).performClick();
        assertEquals(login.getString(R.string.not_empty), ShadowToast.getTextOfLatestToast());

        // The form is retyped with "gw" and six more clicks open a new dialog, this time without
        // moving the clock.
        LoginActivityTest.type(login, "gw", "gw");
        for (int i = 0; i < 6; i++) {
            login.findViewById(R.id.iv_logo).performClick();
        }
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_one)).setText("p2p-host-without-separator");
        ((EditText) dialog.findViewById(R.id.input_two)).setText("not a url");
        // Resetting first means the count below covers only this save: a count of 2 shows the save
        // produced two toasts, the latest being input_unlawful.
        ShadowToast.reset();
        dialog.findViewById(R.id.button_one_text).performClick();
        assertEquals(login.getString(R.string.input_unlawful), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        // A refused save starts no screen from the login activity.
        Intent none = shadowOf(login).getNextStartedActivity();
        assertEquals(null, none);
    }
}
