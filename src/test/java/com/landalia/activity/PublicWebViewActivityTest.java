/*
 * Checks the in-app page screen along two routes. The first follows the register screen's
 * agreement link and checks the loaded URL, the title and the hidden right button. The second
 * follows the main screen's help entry, whose right button leads to the feedback form. The form
 * must refuse an empty message and send nothing. A filled form must reach the server as one
 * feedback entry and close the screen.
 */
package com.landalia.activity;

import android.view.View;
import android.webkit.WebView;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Read a page inside the app; the help page's feedback button sends feedback/add. */
@RunWith(RobolectricTestRunner.class)
public class PublicWebViewActivityTest {
    private AccountServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theUserAgreementOpensInsideTheApp() {
        LoginActivity login = LoginActivityTest.openLogin();
        // Waits until the country list has loaded, so the register screen can choose between its
        // phone and e-mail forms.
        AppTestSupport.waitFor(() -> Utils.isSupportPhoneRegister("1"));
        AppTestSupport.tap(login.findViewById(R.id.tv_regist));
        RegisterActivity register = AppTestSupport.next(login, RegisterActivity.class);
        // The agreement link is only awaited after switching to the e-mail form, because the link
        // view is looked up only then.
        AppTestSupport.tap(register.findViewById(R.id.tx_user_email));
        AppTestSupport.waitFor(() -> register.findViewById(R.id.tx_agree) != null);
        AppTestSupport.tap(register.findViewById(R.id.tx_agree));

        PublicWebViewActivity page = AppTestSupport.next(register, PublicWebViewActivity.class);
        WebView web = page.findViewById(R.id.wv_public);
        assertEquals("http://faq.vendor.example/protocol/index.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(page.getString(R.string.user_protocol), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // The agreement page has no right-hand button. The help page, below, uses that button for
        // feedback.
        assertEquals(View.GONE, page.findViewById(R.id.tv_right).getVisibility());
    }

    @Test
    public void theHelpPageFeedbackButtonSendsFeedback() {
        LoginActivity login = LoginActivityTest.openLogin();
        LoginActivityTest.type(login, "demo@example.com", "Demo1234pass");
        LoginActivityTest.submit(login);
        MainActivity main = AppTestSupport.next(login, MainActivity.class);
        AppTestSupport.tap(main.findViewById(R.id.tv_help));
        PublicWebViewActivity page = AppTestSupport.next(main, PublicWebViewActivity.class);
        assertEquals("http://support.example/help/index.html", shadowOf((WebView) page.findViewById(R.id.wv_public)).getLastLoadedUrl());
        AppTestSupport.tap(page.findViewById(R.id.tv_right));
        FeedBackActivity feedback = AppTestSupport.next(page, FeedBackActivity.class);

        // Submitting with no message shows a prompt toast, and the server records nothing.
        AppTestSupport.tap(feedback.findViewById(R.id.bt_submit));
        assertEquals(feedback.getString(R.string.input_feedback), ShadowToast.getTextOfLatestToast());
        assertTrue(server.feedback().isEmpty());

        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("The app forgets my country");
        ((EditText) feedback.findViewById(R.id.et_contact_way)).setText("me@example.net");
        // Cleared so the success toast checked below cannot be the earlier prompt.
        ShadowToast.reset();
        AppTestSupport.tap(feedback.findViewById(R.id.bt_submit));
        // The screen finishes once the server has accepted the feedback. The toast and the server
        // record are checked only after that.
        AppTestSupport.waitFor(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> sent = server.feedback();
        assertEquals(1, sent.size());
        // The server stores the message under fmsg and the contact field under ftel.
        assertEquals("The app forgets my country", sent.get(0).get("fmsg"));
        assertEquals("me@example.net", sent.get(0).get("ftel"));
    }
}
