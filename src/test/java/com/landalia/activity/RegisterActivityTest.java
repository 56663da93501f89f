/*
 * Registers accounts through the register screen against the per-test account server and then logs
 * in with them. Verification codes are read back from the server by phone or e-mail key. A
 * successful registration starts LoginActivity again and finishes the register screen. That intent
 * is fed to the login controller with newIntent, so the login screen, now filled in, can submit at
 * once. Other tests check the refusal paths and a mail code whose reply arrives after the screen
 * is destroyed.
 */
package com.landalia.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.landalia.data.SharedPreferencesManager;
import com.landalia.global.AccountPersist;
import com.landalia.utils.Utils;
import com.valtatro.AppTestSupport;
import com.valtatro.R;
import com.valtatro.server.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register a new account by phone or by e-mail, then log in with it. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private AccountServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The login screen (as a controller: it gets the new account back through onNewIntent). */
    private static ActivityController<LoginActivity> login() {
        // Returned as a controller rather than an activity, so that newIntent can be delivered to
        // the login screen later.
        ActivityController<LoginActivity> login = LoginActivityTest.openLoginController();
        // the server's country list says which countries register by phone
        AppTestSupport.waitFor(() -> Utils.isSupportPhoneRegister("1"));
        return login;
    }

    private static RegisterActivity openRegister(LoginActivity login) {
        AppTestSupport.tap(login.findViewById(R.id.tv_regist));
        return AppTestSupport.next(login, RegisterActivity.class);
    }

    private static void type(RegisterActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The toast is reset before the tap. Otherwise an older toast would end the wait before the
     * reply arrives.
     */
    private static void tapAndWaitForToast(RegisterActivity screen, int id) {
        ShadowToast.reset();
        AppTestSupport.tap(screen.findViewById(id));
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /** Back on the login screen with the new account filled in: log in and reach MainActivity. */
    private static void logInWithNewAccount(ActivityController<LoginActivity> login, RegisterActivity register) {
        // Registration ends by starting LoginActivity and finishing itself. Both are checked
        // before the intent is delivered.
        Intent back = shadowOf(register).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(register.isFinishing());
        login.newIntent(back);   // LoginActivity is the task's single instance
        // Submits with no typing, so the account and password must have come in with the intent.
        LoginActivityTest.submit(login.get());
        assertNotNull(AppTestSupport.next(login.get(), MainActivity.class));
    }

    @Test
    public void registerByPhoneWithTheSmsCodeThenLogIn() {
        ActivityController<LoginActivity> login = login();
        RegisterActivity register = openRegister(login.get());
        type(register, R.id.et_phone, "2025550123");
        tapAndWaitForToast(register, R.id.get_vercode);
        assertEquals(register.getString(R.string.vercode_hassend), ShadowToast.getTextOfLatestToast());

        // Phone codes are keyed as "+" country code "-" number. Country 1 is the one awaited in
        // login(), which gives "+1-2025550123".
        type(register, R.id.et_vercode, server.lastCode("+1-2025550123"));
        type(register, R.id.et_pwd, "Garden2024x");
        tapAndWaitForToast(register, R.id.btn_register);
        assertEquals(register.getString(R.string.regist_success), ShadowToast.getTextOfLatestToast());

        logInWithNewAccount(login, register);
        assertEquals("2025550123", AccountPersist.getInstance().getActiveAccountInfo(login.get()).phone);
    }

    @Test
    public void registerByEmailWithTheMailCodeThenLogIn() {
        ActivityController<LoginActivity> login = login();
        RegisterActivity register = openRegister(login.get());
        AppTestSupport.tap(register.findViewById(R.id.tx_user_email));   // "register by e-mail instead"
        AppTestSupport.waitFor(() -> register.findViewById(R.id.et_email) != null);
        type(register, R.id.et_email, "new.user@example.org");
        AppTestSupport.tap(register.findViewById(R.id.bt_send_vercode));
        // Polls the server until it has issued the code, because this button shows no toast.
        AppTestSupport.waitFor(() -> server.lastCode("new.user@example.org") != null);

        type(register, R.id.et_vercode, server.lastCode("new.user@example.org"));
        type(register, R.id.et_pwd, "Garden2024x");
        // Only the e-mail form asks for the password twice.
        type(register, R.id.et_again_pwd, "Garden2024x");
        tapAndWaitForToast(register, R.id.btn_register);
        assertEquals(register.getString(R.string.regist_success), ShadowToast.getTextOfLatestToast());

        logInWithNewAccount(login, register);
        assertEquals("new.user@example.org", AccountPersist.getInstance().getActiveAccountInfo(login.get()).email);
    }

    @Test
    public void mailCodeSentAfterLeavingStartsNoCountdown() {
        LoginActivity login = login().get();
        AppTestSupport.tap(login.findViewById(R.id.tv_regist));
        // The register screen is built by hand from the started intent, because
        // AppTestSupport.next gives no controller, and the controller is needed to destroy the
        // screen.
        ActivityController<RegisterActivity> controller =
                Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        RegisterActivity register = controller.get();
        AppTestSupport.tap(register.findViewById(R.id.tx_user_email));
        AppTestSupport.waitFor(() -> register.findViewById(R.id.et_email) != null);
        type(register, R.id.et_email, "gone.user@example.org");
        AppTestSupport.tap(register.findViewById(R.id.bt_send_vercode));
        controller.pause().stop().destroy();   // the user leaves before the reply
        // A nonzero stored send time shows the reply was handled after the destroy.
        AppTestSupport.waitFor(() -> SharedPreferencesManager.getInstance().getTime(register, "get_email_vercode_time") != 0);
        // The main looper clock moves 121 seconds ahead, running whatever work the reply
        // scheduled. The test has no assertion: it passes if that work throws nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
    }

    @Test
    public void wrongCodeUsedPhoneAndWeakPasswordAreRefused() {
        ActivityController<LoginActivity> login = login();
        RegisterActivity register = openRegister(login.get());
        type(register, R.id.et_phone, "2025550199");
        tapAndWaitForToast(register, R.id.get_vercode);
        String code = server.lastCode("+1-2025550199");

        type(register, R.id.et_pwd, "Garden2024x");
        // The wrong code always differs from the real one: if the server sent 000000, 111111 is
        // typed, and otherwise 000000.
        type(register, R.id.et_vercode, code.equals("000000") ? "111111" : "000000");
        tapAndWaitForToast(register, R.id.btn_register);
        assertEquals(register.getString(R.string.verification_code_error), ShadowToast.getTextOfLatestToast());

        // A digits-only password with the right code is refused with the format error, so the code
        // check did not hide this check.
        type(register, R.id.et_pwd, "12345678");
        type(register, R.id.et_vercode, code);
        tapAndWaitForToast(register, R.id.btn_register);
        assertEquals(register.getString(R.string.device_pwd_format_error), ShadowToast.getTextOfLatestToast());

        // The correct code is still typed from the previous attempt, so only the password changes.
        type(register, R.id.et_pwd, "Garden2024x");
        tapAndWaitForToast(register, R.id.btn_register);
        assertEquals(register.getString(R.string.regist_success), ShadowToast.getTextOfLatestToast());

        // the same number again: the server says it is taken
        RegisterActivity again = openRegister(login.get());
        type(again, R.id.et_phone, "2025550199");
        tapAndWaitForToast(again, R.id.get_vercode);
        assertEquals(again.getString(R.string.phone_number_used), ShadowToast.getTextOfLatestToast());
    }
}
