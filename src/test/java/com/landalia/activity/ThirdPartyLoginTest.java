/*
 * Tests LINE sign-in against the local account server. The LINE SDK's authentication activity is
 * built from the Intent the login screen starts for a result. It is filled in or backed out of,
 * and its result is handed back by hand. A first sign-in goes to WXBindActivity, either to create
 * an account or to link an existing one with its password. Later sign-ins with the same LINE id go
 * straight to MainActivity. A session is ended by broadcasting SESSION_ID_ERROR, which sends
 * MainActivity back to the login screen.
 */
package com.landalia.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.landalia.entity.Account;
import com.landalia.global.AccountPersist;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;
import com.valtatro.AppTestSupport;
import com.valtatro.R;
import com.valtatro.server.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in with LINE, a first third-party login (new account or link), binding a phone to it. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    private AccountServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the LINE icon, signs in on LINE's page as lineId (null = backs out), hands LINE's answer back. */
    static void lineSignIn(LoginActivity login, String lineId) {
        // The LINE icon must be visible before it is tapped.
        assertTrue(login.findViewById(R.id.iv_line).isShown());   // in the third-party row
        AppTestSupport.tap(login.findViewById(R.id.iv_line));
        // The start for a result is taken from its own queue; Robolectric records it in the plain
        // started queue too, so that copy is popped as well and later next calls do not see it.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).getNextStartedActivity();
        // The authentication page is built from the login screen's own Intent; its fields are
        // found by tag.
        Activity line = Robolectric.buildActivity(LineAuthenticationActivity.class, started.intent).setup().get();
        if (lineId != null) {
            View page = line.getWindow().getDecorView();
            ((EditText) page.findViewWithTag("line_id")).setText(lineId);
            page.findViewWithTag("line_login").performClick();
        } else {
            // Backing out finishes the page without a sign-in.
            line.onBackPressed();
        }
        assertTrue(line.isFinishing());
        // Reset so the wait below can tell a new toast from earlier ones.
        ShadowToast.reset();
        // Robolectric does not pass results between separately built activities, so the page's
        // result code and data go to the login screen directly.
        shadowOf(login).receiveResult(started.intent, shadowOf(line).getResultCode(), shadowOf(line).getResultIntent());
        // The login screen answers either with a new screen or with a toast; callers check which.
        AppTestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
    }

    /** First LINE login: WXBindActivity, "new user" makes the account and opens MainActivity. */
    static MainActivity lineNewUser(String lineId) {
        LoginActivity login = LoginActivityTest.openLogin();
        lineSignIn(login, lineId);
        // A LINE id with no account yet leads to WXBindActivity.
        WXBindActivity bind = AppTestSupport.next(login, WXBindActivity.class);
        AppTestSupport.tap(bind.findViewById(R.id.tv_newuser));
        // MainActivity is started only after tv_newuser's request is answered, hence the wait.
        AppTestSupport.waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);
        return AppTestSupport.next(bind, MainActivity.class);
    }

    /** "Link an existing account": the bind step replaces the first step. */
    static void linkExisting(WXBindActivity bind) {
        // The first btn_bind tap switches to the account step; the same button later submits that
        // step.
        AppTestSupport.tap(bind.findViewById(R.id.btn_bind));
        AppTestSupport.waitFor(() -> bind.findViewById(R.id.et_account) != null);
    }

    /** The session ends (SESSION_ID_ERROR): MainActivity goes back to the login screen. */
    static LoginActivity sessionEnds(MainActivity main) {
        // MainActivity answers this broadcast by starting LoginActivity.
        main.sendBroadcast(new Intent("com.valtatro.SESSION_ID_ERROR"));
        AppTestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return AppTestSupport.next(main, LoginActivity.class);
    }

    @Test
    public void lineFirstLoginMakesAccountAndSecondGoesStraightToMain() {
        MainActivity main = lineNewUser("taro.line");
        Account account = AccountPersist.getInstance().getActiveAccountInfo(main);
        // A LINE account is stored with logintype 3 and the LINE id as wxnickname.
        assertEquals("3", account.logintype);
        assertEquals("taro.line", account.wxnickname);
        String userId = account.three_number;

        LoginActivity login = sessionEnds(main);
        // The same LINE id now skips WXBindActivity.
        lineSignIn(login, "taro.line");
        MainActivity again = AppTestSupport.next(login, MainActivity.class);
        assertEquals(userId, AccountPersist.getInstance().getActiveAccountInfo(again).three_number);
    }

    @Test
    public void firstLineLoginLinksToExistingAccountOnlyWithItsPassword() {
        LoginActivity login = LoginActivityTest.openLogin();
        lineSignIn(login, "hanako.line");
        WXBindActivity bind = AppTestSupport.next(login, WXBindActivity.class);
        linkExisting(bind);
        ((EditText) bind.findViewById(R.id.et_account)).setText("demo@example.com");
        ((EditText) bind.findViewById(R.id.et_pwd)).setText("Wrong1234pass");
        // Cleared so only the toast from this bind attempt counts.
        ShadowToast.reset();
        AppTestSupport.tap(bind.findViewById(R.id.btn_bind));
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(bind.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        // A wrong password starts nothing.
        assertNull(shadowOf(bind).getNextStartedActivity());

        ((EditText) bind.findViewById(R.id.et_pwd)).setText("Demo1234pass");
        AppTestSupport.tap(bind.findViewById(R.id.btn_bind));
        AppTestSupport.waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);
        MainActivity main = AppTestSupport.next(bind, MainActivity.class);
        // The right password links the LINE id to the existing account, whose user id is now
        // active.
        assertEquals("0600000", AccountPersist.getInstance().getActiveAccountInfo(main).three_number);

        // from now on the LINE user signs straight in to that account
        LoginActivity again = sessionEnds(main);
        lineSignIn(again, "hanako.line");
        assertEquals("0600000", AccountPersist.getInstance().getActiveAccountInfo(
                AppTestSupport.next(again, MainActivity.class)).three_number);
    }

    @Test
    public void thirdPartyAccountBindsPhoneAndPasswordThenLogsInWithThem() {
        MainActivity main = lineNewUser("jiro.line");
        String userId = AccountPersist.getInstance().getActiveAccountInfo(main).three_number;
        View bindEntry = main.findViewById(R.id.tv_bind_account);
        assertEquals(View.VISIBLE, bindEntry.getVisibility());
        AppTestSupport.tap(bindEntry);
        // The bind entry starts RegisterActivity for a result with type 1 and a countryCode extra;
        // the copy in the plain start queue is dropped.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).getNextStartedActivity();
        assertEquals(1, started.intent.getIntExtra("type", 0));
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();

        // The country code handed to the register screen, used later to build the phone login.
        String cc = ((com.landalia.entity.CountryCode.CountryCodeBean) started.intent.getSerializableExtra("countryCode")).getCountryCode();
        ((EditText) register.findViewById(R.id.et_phone)).setText("6125550123");
        ShadowToast.reset();
        AppTestSupport.tap(register.findViewById(R.id.get_vercode));
        // The verification code sent is read back from the server.
        AppTestSupport.waitFor(() -> register.getString(R.string.vercode_hassend).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) register.findViewById(R.id.et_vercode)).setText(server.lastCode("6125550123"));
        ((EditText) register.findViewById(R.id.et_pwd)).setText("Jiro5678bind");
        AppTestSupport.tap(register.findViewById(R.id.btn_register));
        AppTestSupport.waitFor(register::isFinishing);
        // The register screen ends with WECHAT_BIND_RESULT_CODE; delivered to MainActivity by
        // hand, it hides the bind entry.
        assertEquals(RegisterActivity.WECHAT_BIND_RESULT_CODE, shadowOf(register).getResultCode());
        shadowOf(main).receiveResult(started.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals(View.GONE, bindEntry.getVisibility());

        // the phone and password now open the same account
        LoginActivity login = sessionEnds(main);
        // The phone login is typed as a plus sign, the country code, a dash and the number.
        LoginActivityTest.type(login, "+" + cc + "-6125550123", "Jiro5678bind");
        LoginActivityTest.submit(login);
        assertEquals(userId, AccountPersist.getInstance().getActiveAccountInfo(
                AppTestSupport.next(login, MainActivity.class)).three_number);
    }

    @Test
    public void backingOutOfLineOrAnUnknownLinkAccountStaysPut() {
        LoginActivity login = LoginActivityTest.openLogin();
        // A null id backs out of the LINE page: an auth_cancle toast and no new screen.
        lineSignIn(login, null);
        assertEquals(login.getString(R.string.auth_cancle), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        // The same login screen tries again with a new LINE id.
        lineSignIn(login, "saburo.line");
        WXBindActivity bind = AppTestSupport.next(login, WXBindActivity.class);
        linkExisting(bind);
        ((EditText) bind.findViewById(R.id.et_account)).setText("nobody@example.com");
        ((EditText) bind.findViewById(R.id.et_pwd)).setText("Demo1234pass");
        ShadowToast.reset();
        AppTestSupport.tap(bind.findViewById(R.id.btn_bind));
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(bind.getString(R.string.account_no_exist), ShadowToast.getTextOfLatestToast());
        // An unknown account leaves the bind screen open.
        assertFalse(bind.isFinishing());
    }
}
