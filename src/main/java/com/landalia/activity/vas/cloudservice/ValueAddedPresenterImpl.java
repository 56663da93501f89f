/*
 * Wraps the view in a PayCallback that turns success, error and cancel into the "SUCC", "FAIL" and
 * "CANCEL" result pages, then hands the order to PayManager. WeChat orders arrive as JSON and are
 * parsed into WXPayOrderInfo first; every other pay type passes the signed string as is.
 */
package com.landalia.activity.vas.cloudservice;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.landalia.entity.pay.PayCallback;
import com.landalia.entity.pay.PayType;
import com.landalia.entity.pay.WXPayOrderInfo;
import com.valtano.pay.PayManager;

/**
 * Starts a payment for the page's signed order and reports its outcome to the view.
 */
public class ValueAddedPresenterImpl implements ValueAddedContact.IValueAddedPresenter {
    private ValueAddedContact.IValueAddedView view;

    public ValueAddedPresenterImpl(ValueAddedContact.IValueAddedView view) {
        this.view = view;
    }

    @Override
    public void pay(String signData, PayType payType) {
        // After onDestroy, no payment is started.
        if (view == null) {
            return;
        }
        PayCallback callback = new PayCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                // Each outcome checks view again, since a result can arrive after onDestroy has
                // cleared it.
                if (view != null) view.toPayResultPager("SUCC");
            }

            @Override
            public void onError(String code, Throwable throwable) {
                if (view != null) view.toPayResultPager("FAIL");
            }

            @Override
            public void onCancle() {
                if (view != null) view.toPayResultPager("CANCEL");
            }
        };
        if (payType == PayType.WXPAY) {
            WXPayOrderInfo order;
            try {
                // Malformed JSON, or input that Gson turns into null such as an empty string, ends
                // on the "FAIL" page without calling PayManager.
                order = new Gson().fromJson(signData, WXPayOrderInfo.class);
            } catch (JsonParseException e) {
                order = null;
            }
            if (order == null) {
                callback.onError("-1", new Throwable("bad order"));
                return;
            }
            new PayManager<WXPayOrderInfo>(view.getContext(), payType).pay(order, callback);
        } else {
            new PayManager<String>(view.getContext(), payType).pay(signData, callback);
        }
    }

    @Override
    public void onDestroy() {
        view = null;
    }
}
