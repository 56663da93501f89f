/*
 * Tests the forgotten-password flows against the per-test account server. An e-mail account gets a
 * reset mail, and the test posts the mail link's form directly over HTTP with a wrong code and
 * then the right one. A phone account moves on to RetpwdByPhoneActivity, which asks for an SMS
 * code and a new password. Both successful paths hand the account back to the login screen and are
 * then proved by logging in. The last test covers unknown accounts, a missing code and a wrong
 * code.
 */
package com.landalia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.landalia.utils.Utils;
import com.valtatro.AppTestSupport;
import com.valtatro.R;
import com.valtatro.server.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reset a forgotten password by e-mail or by phone (RetPwdActivity, RetpwdByPhoneActivity). */
@RunWith(RobolectricTestRunner.class)
public class RetPwdActivityTest {
    private AccountServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits for the country list, which lets a bare number be read as "+1-" plus the number.
     */
    private static LoginActivity login() {
        LoginActivity login = LoginActivityTest.openLogin();
        AppTestSupport.waitFor(() -> Utils.isSupportPhoneRegister("1"));
        return login;
    }

    /**
     * Only starts the reset: it opens the screen, types the account and taps next. Callers wait
     * for the outcome themselves. The toast is cleared first, so their waits see only the new one.
     */
    private static RetPwdActivity forgotPassword(LoginActivity login, String account) {
        AppTestSupport.tap(login.findViewById(R.id.tv_forgetpwd));
        RetPwdActivity retPwd = AppTestSupport.next(login, RetPwdActivity.class);
        ((EditText) retPwd.findViewById(R.id.et_account)).setText(account);
        ShadowToast.reset();
        AppTestSupport.tap(retPwd.findViewById(R.id.btn_next));
        return retPwd;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String accountField(LoginActivity login) {
        return ((TextView) login.findViewById(R.id.et_account)).getText().toString();
    }

    @Test
    public void resetByEmailSendsTheMailWhosePageSetsTheNewPassword() throws Exception {
        LoginActivity login = login();
        // Cleared first, so finding the address there later proves the reset flow filled it in.
        type(login, R.id.et_account, "");
        RetPwdActivity retPwd = forgotPassword(login, "demo@example.com");
        // The confirmation dialog is awaited by its button, so a different dialog shown earlier
        // does not end the wait.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tx_button) != null);
        assertNotNull(server.lastCode("demo@example.com"));   // the reset mail went out

        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tx_button).performClick();
        AppTestSupport.waitFor(() -> "demo@example.com".equals(accountField(login)));
        assertTrue(retPwd.isFinishing());

        // outside the app: the mail's link opens the server's page, which takes the code and a new password
        String mail = server.lastMail("demo@example.com");
        // The link runs from the first "http" in the mail to its end.
        String link = mail.substring(mail.indexOf("http"));
        // An empty post returns the page's form, which has a code field.
        assertTrue(post(link, "").contains("name=\"code\""));
        String code = server.lastCode("demo@example.com");
        // The form body is URL-encoded, so the "@" is sent as %40. The code is appended per
        // attempt.
        String form = "email=demo%40example.com&pwd=NewGarden2025&repwd=NewGarden2025&code=";
        // The wrong code is chosen as in the other tests: 111111 if the real code is 000000, and
        // otherwise 000000.
        assertTrue(post(link, form + (code.equals("000000") ? "111111" : "000000")).contains("The code is wrong."));
        assertTrue(post(link, form + code).contains("is changed"));

        type(login, R.id.et_pwd, "NewGarden2025");
        LoginActivityTest.submit(login);
        assertNotNull(AppTestSupport.next(login, MainActivity.class));
    }

    /**
     * setDoOutput turns the request into a POST carrying the UTF-8 form. The "\\A" delimiter makes
     * Scanner return the whole response body as one token.
     */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(c.getInputStream(), StandardCharsets.UTF_8.name())) {
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void resetByPhoneThenTheNewPasswordLogsInAndTheOldOneFails() {
        LoginActivity login = login();
        RetPwdActivity retPwd = forgotPassword(login, "2025550100");
        AppTestSupport.waitFor(() -> shadowOf(retPwd).peekNextStartedActivity() != null);
        RetpwdByPhoneActivity byPhone = AppTestSupport.next(retPwd, RetpwdByPhoneActivity.class);
        // The phone screen shows the number with the country prefix that login() waited for.
        assertEquals("+1-2025550100", ((TextView) byPhone.findViewById(R.id.et_account)).getText().toString());

        ShadowToast.reset();
        AppTestSupport.tap(byPhone.findViewById(R.id.iv_refresh));   // "get the code"
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(byPhone.getString(R.string.vercode_hassend), ShadowToast.getTextOfLatestToast());
        type(byPhone, R.id.et_conmsg, server.lastCode("+1-2025550100"));
        type(byPhone, R.id.et_pwd, "NewGarden2025");
        type(byPhone, R.id.et_conpwd, "NewGarden2025");
        AppTestSupport.tap(byPhone.findViewById(R.id.btn_get_back));
        AppTestSupport.waitFor(byPhone::isFinishing);
        assertEquals(byPhone.getString(R.string.reset_pwd_success), ShadowToast.getTextOfLatestToast());
        // The login field gets the bare number back, without the prefix.
        assertEquals("2025550100", accountField(login));

        // The old password is refused after the reset, and only the new one reaches MainActivity.
        type(login, R.id.et_pwd, "Phone1234pass");
        LoginActivityTest.submit(login);
        assertEquals(login.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_pwd, "NewGarden2025");
        LoginActivityTest.submit(login);
        assertNotNull(AppTestSupport.next(login, MainActivity.class));
    }

    @Test
    public void unknownAccountsAndWrongCodesAreRefused() {
        LoginActivity login = login();
        forgotPassword(login, "nobody@example.com");
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Unknown e-mail and phone accounts get the same toast.
        assertEquals(login.getString(R.string.account_no_exist), ShadowToast.getTextOfLatestToast());

        forgotPassword(login, "2025550111");
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.account_no_exist), ShadowToast.getTextOfLatestToast());

        RetPwdActivity retPwd = forgotPassword(login, "2025550100");
        AppTestSupport.waitFor(() -> shadowOf(retPwd).peekNextStartedActivity() != null);
        RetpwdByPhoneActivity byPhone = AppTestSupport.next(retPwd, RetpwdByPhoneActivity.class);
        ShadowToast.reset();
        type(byPhone, R.id.et_conmsg, "123456");
        type(byPhone, R.id.et_pwd, "NewGarden2025");
        type(byPhone, R.id.et_conpwd, "NewGarden2025");
        AppTestSupport.tap(byPhone.findViewById(R.id.btn_get_back));   // no code asked for yet
        // Checked without waiting, so this refusal happens locally, before any request.
        assertEquals(byPhone.getString(R.string.please_getver), ShadowToast.getTextOfLatestToast());

        AppTestSupport.tap(byPhone.findViewById(R.id.iv_refresh));
        AppTestSupport.waitFor(() -> byPhone.getString(R.string.vercode_hassend).equals(ShadowToast.getTextOfLatestToast()));
        String code = server.lastCode("+1-2025550100");
        type(byPhone, R.id.et_conmsg, code.equals("000000") ? "111111" : "000000");
        ShadowToast.reset();
        AppTestSupport.tap(byPhone.findViewById(R.id.btn_get_back));
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(byPhone.getString(R.string.vfcode_error), ShadowToast.getTextOfLatestToast());
        // After the wrong code the phone screen stays open and starts nothing.
        assertNull(shadowOf(byPhone).getNextStartedActivity());
    }
}
