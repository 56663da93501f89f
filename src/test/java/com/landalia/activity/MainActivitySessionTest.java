/*
 * Tests that MainActivity sends the user back to LoginActivity when the server stops accepting the
 * session or the account logs in elsewhere. Each test logs in through LoginActivityTest's helpers
 * against a fresh AccountServer. It then ends the session outside the app, either with a direct
 * call to the server's logout endpoint or through SimDevices.loginElsewhere, and waits for
 * MainActivity to finish and start login. In both cases Utils.verifyLogin must then be false.
 */
package com.landalia.activity;

import android.app.Dialog;
import android.widget.TextView;

import com.landalia.global.AccountPersist;
import com.landalia.utils.Utils;
import com.p2p.core.sim.SimDevices;
import com.valtatro.AppTestSupport;
import com.valtatro.R;
import com.valtatro.server.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An expired session or a login on another phone sends the user back to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySessionTest {
    private AccountServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static MainActivity logIn() {
        LoginActivity login = LoginActivityTest.openLogin();
        LoginActivityTest.type(login, "demo@example.com", "Demo1234pass");
        LoginActivityTest.submit(login);
        return AppTestSupport.next(login, MainActivity.class);
    }

    /** Waits for the home screen to leave for the login screen, and opens that. */
    private static LoginActivity backToLogin(MainActivity main) {
        // The return to login follows an asynchronous answer, so the check polls until an activity
        // is started instead of checking once.
        AppTestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(main.isFinishing());
        return AppTestSupport.next(main, LoginActivity.class);
    }

    @Test
    public void expiredSessionOnTheNextStartReturnsToLogin() throws Exception {
        MainActivity home = logIn();
        String session = AccountPersist.getInstance().getActiveAccountInfo(home).sessionId;
        // the server ends the session (as when it expires)
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl()
                + "Users/Logout.ashx?UserID=0600000&SessionID=" + session).openConnection();
        try (InputStream in = c.getInputStream()) {
            assertEquals(200, c.getResponseCode());
        }

        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        MainActivity main = AppTestSupport.next(logo, MainActivity.class);   // the saved account looks logged in
        LoginActivity login = backToLogin(main);                          // until the device sync hears 10902012
        assertFalse(Utils.verifyLogin());
        // LoginAnother false separates an expired session from a login elsewhere. The other test
        // shows that case sets it true and shows a notice dialog.
        assertFalse(login.getIntent().getBooleanExtra("LoginAnother", true));
        // The login screen comes back with the account prefilled, so the user only retypes the
        // password.
        assertEquals("demo@example.com", ((TextView) login.findViewById(R.id.et_account)).getText().toString());
    }

    @Test
    public void loginOnAnotherPhoneReturnsToLoginWithTheNotice() {
        MainActivity main = logIn();
        assertTrue(SimDevices.loginElsewhere("0600000"));
        LoginActivity login = backToLogin(main);
        assertTrue(login.getIntent().getBooleanExtra("LoginAnother", false));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(login.getString(R.string.reminder_login_another),
                ((TextView) notice.findViewById(R.id.tx_title)).getText().toString());
        assertFalse(Utils.verifyLogin());
        // Besides the app's login state, the simulated P2P layer's user id is emptied.
        assertEquals("", SimDevices.getUserId());
    }
}
