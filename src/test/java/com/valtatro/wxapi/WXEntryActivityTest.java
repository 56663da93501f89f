/*
 * Runs a sign-in with the WeChat SDK in Robolectric. The test installs a package named
 * com.tencent.mm and taps the login screen's WeChat icon. It then sends a SendAuth.Resp through
 * MMessageActV2 from a context posing as that package and builds the WXEntryActivity the SDK
 * starts. The replacement server issues the codes through weChatAuthorize and decides the outcome.
 * One test checks that a new user reaches MainActivity through WXBindActivity, then after a
 * session error signs in again straight to main. The other checks that a denied answer or a code
 * used twice does not sign in.
 */
package com.valtatro.wxapi;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.landalia.activity.LoginActivity;
import com.landalia.activity.LoginActivityTest;
import com.landalia.activity.MainActivity;
import com.landalia.activity.WXBindActivity;
import com.landalia.entity.Account;
import com.landalia.global.AccountPersist;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in with WeChat; the code comes back to WXEntryActivity as WeChat delivers it. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * The same id is passed to every weChatAuthorize call in both tests.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private AccountServer server;
    private Application app;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // the phone has the WeChat app
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        // Installed before any tap, so tapping the icon is expected to start an activity in
        // com.tencent.mm.
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the WeChat icon (hidden in this UI), then WeChat answers with errCode/code to WXEntryActivity. */
    private void weChatAnswers(LoginActivity login, int errCode, String code) {
        // Taps pass through AppTestSupport.tap, which clears the click timers and moves the clock.
        AppTestSupport.tap(login.findViewById(R.id.iv_wechat));
        // the WeChat SDK hands the sign-in request to the WeChat app
        assertEquals("com.tencent.mm", shadowOf(login).getNextStartedActivity().getComponent().getPackageName());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "wechat_sdk_demo_test";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        // Only the package name is changed; activities the SDK starts still go through the wrapped
        // application, so the delivered intent is read from shadowOf(app).
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        Intent delivered = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), delivered.getComponent().getClassName());
        // After the reset getTextOfLatestToast is null, so the wait below ends only on a toast
        // from this answer.
        ShadowToast.reset();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, delivered).setup().get();
        // WXEntryActivity finishes itself during setup, having passed the answer on.
        assertTrue(entry.isFinishing());
        // Ends on either outcome, a started screen or a toast. peek leaves the intent for next()
        // to read, and after 10 s waitFor fails with "timed out".
        AppTestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void weChatCodeSignsInNewUserThenStraightToMain() {
        // The controller is kept so this first login screen can be destroyed after the session
        // error.
        ActivityController<LoginActivity> first = LoginActivityTest.openLoginController();
        LoginActivity login = first.get();
        weChatAnswers(login, BaseResp.ErrCode.ERR_OK, server.weChatAuthorize(APP_ID, "wx-union-mei", "Mei"));
        WXBindActivity bind = AppTestSupport.next(login, WXBindActivity.class);
        AppTestSupport.tap(bind.findViewById(R.id.tv_newuser));
        // The new-user answer comes from the server on another thread, so the looper is run until
        // a screen is started.
        AppTestSupport.waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);
        MainActivity main = AppTestSupport.next(bind, MainActivity.class);
        Account account = AccountPersist.getInstance().getActiveAccountInfo(main);
        assertEquals("1", account.logintype);
        assertEquals("Mei", account.wxnickname);

        // the session ends: MainActivity clears the task and opens the login screen again
        main.sendBroadcast(new Intent("com.valtatro.SESSION_ID_ERROR"));
        // The test destroys the first login screen itself, as clearing the task would.
        first.destroy();
        AppTestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        LoginActivity again = AppTestSupport.next(main, LoginActivity.class);
        weChatAnswers(again, BaseResp.ErrCode.ERR_OK, server.weChatAuthorize(APP_ID, "wx-union-mei", "Mei"));
        // A fresh code for the same union id goes straight to MainActivity, and next() would fail
        // on WXBindActivity, with the same three_number as the first sign-in.
        assertEquals(account.three_number, AccountPersist.getInstance().getActiveAccountInfo(
                AppTestSupport.next(again, MainActivity.class)).three_number);
    }

    @Test
    public void deniedOrReusedCodeDoesNotSignIn() {
        LoginActivity login = LoginActivityTest.openLogin();
        // A denied answer carries no code and ends in the auth_reject toast.
        weChatAnswers(login, BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        assertEquals(login.getString(R.string.auth_reject), ShadowToast.getTextOfLatestToast());

        String code = server.weChatAuthorize(APP_ID, "wx-union-lin", "Lin");
        weChatAnswers(login, BaseResp.ErrCode.ERR_OK, code);
        // next() consumes the bind screen's intent, so the null check at the end sees only what
        // the reused code started.
        AppTestSupport.next(login, WXBindActivity.class);
        // WeChat's codes are good once
        weChatAnswers(login, BaseResp.ErrCode.ERR_OK, code);
        // showedToast looks at every toast since the reset in weChatAnswers, not only the latest.
        assertTrue(ShadowToast.showedToast(login.getString(R.string.other_was_checking)));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
