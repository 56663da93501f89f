package com.valtano.pay;

import android.app.Activity;

import com.landalia.entity.pay.PayCallback;

/**
 * One way of paying (Alipay, WeChat Pay); data is the order in the form the way expects.
 */
public interface PayStrategy {
    void pay(Activity activity, Object data, PayCallback callback);
}
