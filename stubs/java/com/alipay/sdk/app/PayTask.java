/* Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app, not served): the cashier that pays an
   order string. There is no Alipay account to pay with here, so a payment never goes through: a
   well-formed order (out_trade_no and sign) ends with the cashier closed unpaid (6001, cancelled), a
   malformed one fails (4000). */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Blocks like the SDK's cashier; the answer's resultStatus is 9000 paid, 6001 cancelled, 4000 failed. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> order = new HashMap<>();
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) order.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        boolean wellFormed = order.containsKey("out_trade_no") && order.containsKey("sign");
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", wellFormed ? "6001" : "4000");
        result.put("memo", wellFormed ? "cancelled, not paid" : "order not valid");
        result.put("result", "");
        return result;
    }
}
