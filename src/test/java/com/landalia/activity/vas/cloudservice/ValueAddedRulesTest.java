/*
 * Robolectric tests of two rules with no server running: which messages ValueAddedWebActivity's
 * JavaScript bridge refuses, and that ValueAddedPresenterImpl ends a payment only when a result is
 * delivered. The first test calls the interface registered as "android" on the page's WebView and
 * checks toasts, a view and that the page stays open. The second drives the presenter with
 * ResultView, a stub view that records each pay result. The WeChat answer is then fed to
 * WXPayEntryActivity, which passes it to the payment still waiting.
 */
package com.landalia.activity.vas.cloudservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.landalia.entity.pay.PayType;
import com.landalia.global.AppConfig;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.valtatro.R;
import com.valtatro.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the cloud-service page and its payments rest on. */
@RunWith(RobolectricTestRunner.class)
public class ValueAddedRulesTest {

    @Test
    public void pageMessagesTheAppCannotUseAreRefused() {
        // The page is started with the KEY_VALUEADDED_STORAGE url extra, as the storage page would
        // be.
        Intent intent = new Intent().putExtra("url", AppConfig.Relese.KEY_VALUEADDED_STORAGE);
        ValueAddedWebActivity page = Robolectric.buildActivity(ValueAddedWebActivity.class, intent).setup().get();
        ValueAddedWebActivity.PayJsInteface bridge = (ValueAddedWebActivity.PayJsInteface)
                shadowOf((WebView) page.findViewById(R.id.wv_value_added)).getJavascriptInterface("android");
        String refused = page.getString(R.string.operator_error);
        // Three messages are checked: text that is not JSON, a pay message with no mesgContent,
        // and an updateVersion operation for an unknown device. Each must produce the
        // operator_error toast, and the message itself is the assertion text, so a failure names
        // the one that slipped through.
        for (String msg : new String[]{"undefined", "{\"mesgType\":\"pay\"}",
                "{\"mesgType\":\"notificationOperation\",\"mesgContent\":{\"option\":\"updateVersion\",\"deviceId\":\"9999999\"}}"}) {
            // Resetting before each message means the assertion sees this message's toast, not the
            // one left over from the previous message.
            ShadowToast.reset();
            bridge.postMsg(msg);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(msg, refused, ShadowToast.getTextOfLatestToast());
        }
        // The unknown pay way "Card" must give vas_pay_unknow, checked without idling the looper.
        // The previous toast was operator_error, so a missing new toast would fail here.
        bridge.postMsg("{\"mesgType\":\"pay\",\"mesgContent\":{\"payWay\":\"Card\",\"signData\":\"x\"}}");
        assertEquals(page.getString(R.string.vas_pay_unknow), ShadowToast.getTextOfLatestToast());
        // the live page shows its "cancel live" label; nothing left the page
        bridge.postMsg("{\"mesgType\":\"page\",\"mesgContent\":{\"backWay\":\"back\",\"alert\":\"\",\"pageName\":\"live\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_canclelive).getVisibility());
        assertFalse(page.isFinishing());
    }

    /** A page view that keeps the pay results it is shown. */
    private static class ResultView implements ValueAddedContact.IValueAddedView {
        /**
         * A real set-up Activity gives getContext something the presenter can work with.
         */
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> results = new ArrayList<>();

        public void showMsg(String msg) {
        }

        public Activity getContext() {
            return activity;
        }

        public void toPayResultPager(String resultStatus) {
            results.add(resultStatus);
        }

        public void showTipDialog(String msg, ValueAddedContact.OnClickOkOrCancelBtnListener listener) {
        }
    }

    @Test
    public void paymentsEndOnlyWithTheAnswerOfThePayApp() {
        ResultView view = new ResultView();
        ValueAddedPresenterImpl presenter = new ValueAddedPresenterImpl(view);
        // an order that is not a WeChat order fails at once
        presenter.pay("not an order", PayType.WXPAY);
        assertEquals("FAIL", view.results.get(0));
        // WeChat's answer comes through WXPayEntryActivity, which relays it to the waiting payment
        presenter.pay("{\"appid\":\"YOUR_WECHAT_PAY_APP_ID\",\"partnerid\":\"valtatro\",\"prepayid\":\"VO100002\","
                + "\"package\":\"Sign=WXPay\",\"noncestr\":\"ab12\",\"timestamp\":\"1700000000\",\"sign\":\"S\"}", PayType.WXPAY);
        // A well-formed WeChat order adds no result here; the payment stays open until an answer
        // arrives.
        assertEquals(1, view.results.size());
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        PayResp cancelled = new PayResp();
        // A response with errCode -2 is expected to reach the waiting payment as "CANCEL", the
        // second recorded result.
        cancelled.errCode = -2;
        entry.onResp(cancelled);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CANCEL", view.results.get(1));
        // After relaying the answer, the entry activity finishes itself.
        assertTrue(entry.isFinishing());
    }
}
