/*
 * Tests for LoginActivity, reached through the app's own start LogoActivity → MainActivity →
 * LoginActivity with the needed permissions granted, against an AccountServer started for each
 * test. The static helpers openLogin, type and submit are reused by other test classes to reach a
 * logged-in MainActivity. submit only taps and waits, so type must come first. The tests cover a
 * successful login with device sync, the remember-password toggle, refusals from the server, and
 * refusals from local input checks.
 */
package com.landalia.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.landalia.global.AccountPersist;
import com.landalia.global.FList;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in with an account and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private AccountServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The app's start for a logged-out user: LogoActivity → MainActivity → LoginActivity. */
    public static ActivityController<LoginActivity> openLoginController() {
        // a user who allowed the permissions the login screen asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO);
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        MainActivity main = AppTestSupport.next(logo, MainActivity.class);
        // MainActivity, with no saved account, starts LoginActivity. That intent is used to build
        // the login activity, so any extras it carries reach the login screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup();
    }

    public static LoginActivity openLogin() {
        return openLoginController().get();
    }

    public static void type(LoginActivity login, String account, String pwd) {
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
    }

    /** Taps "log in" and waits for the next screen or a toast. */
    public static void submit(LoginActivity login) {
        // Resetting first means the wait reacts only to a toast from this tap, not to one left
        // over from an earlier submit.
        ShadowToast.reset();
        AppTestSupport.tap(login.findViewById(R.id.btn_login));
        // Success and failure look different, so the wait ends on either a started activity or a
        // toast; the caller checks which one happened.
        AppTestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null
                || ShadowToast.getTextOfLatestToast() != null);
    }

    private static CharSequence toastOfTap(LoginActivity login) {
        // There is no wait here, because these refusals appear during the tap itself, so the toast
        // is already present when tap returns.
        ShadowToast.reset();
        AppTestSupport.tap(login.findViewById(R.id.btn_login));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void emailAndPasswordLogInSyncDevicesAndOpenMain() {
        LoginActivity login = openLogin();
        type(login, "demo@example.com", "Demo1234pass");
        submit(login);
        MainActivity main = AppTestSupport.next(login, MainActivity.class);
        assertFalse(main.isFinishing());
        assertEquals("0600000", AccountPersist.getInstance().getActiveAccountInfo(main).three_number);
        // Device sync runs after the login; waiting for contact 2000001 in FList shows the
        // account's device list arrived.
        AppTestSupport.waitFor(() -> FList.getInstance().isContact("2000001") != null);
    }

    @Test
    public void loginWithoutRememberPasswordKeepsNoPassword() {
        LoginActivity login = openLogin();
        // Tapping the remember row before logging in turns remembering off. The recent password
        // stored under "recentPass_emailorphone" in the "gwell" preferences is then checked to be
        // empty.
        AppTestSupport.tap(login.findViewById(R.id.ll_rempwd));
        type(login, "demo@example.com", "Demo1234pass");
        submit(login);
        AppTestSupport.next(login, MainActivity.class);
        assertEquals("", login.getSharedPreferences("gwell", Context.MODE_PRIVATE)
                .getString("recentPass_emailorphone", ""));
    }

    @Test
    public void wrongPasswordUnknownAccountAndEmptyFieldsStayOnLogin() {
        LoginActivity login = openLogin();
        type(login, "demo@example.com", "Wrong1234pass");
        submit(login);
        assertEquals(login.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());

        type(login, "nobody@example.com", "Demo1234pass");
        submit(login);
        assertEquals(login.getString(R.string.account_no_exist), ShadowToast.getTextOfLatestToast());

        // refused on the tap itself, before any request
        type(login, "", "Demo1234pass");
        assertEquals(login.getString(R.string.input_account), toastOfTap(login));
        type(login, "demo@example.com", "");
        assertEquals(login.getString(R.string.not_empty), toastOfTap(login));
        type(login, "demo-at-example", "Demo1234pass");
        assertEquals(login.getString(R.string.phone_or_email_format_error), toastOfTap(login));

        // None of the refused attempts started an activity or closed the screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
