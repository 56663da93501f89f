package com.landalia.activity.vas.cloudservice;

import android.app.Activity;

import com.landalia.entity.pay.PayType;
import com.landalia.interfac.BasePresenter;

/**
 * Contract of the value-added (cloud service) H5 screen.
 */
public interface ValueAddedContact {

    interface IValueAddedView {
        void showMsg(String msg);

        Activity getContext();

        /** resultStatus: "SUCC", "FAIL" or "CANCEL". */
        void toPayResultPager(String resultStatus);

        void showTipDialog(String msg, OnClickOkOrCancelBtnListener listener);
    }

    interface IValueAddedPresenter extends BasePresenter {
        /** signData: the Alipay order string, or the WeChat order as JSON (WXPayOrderInfo). */
        void pay(String signData, PayType payType);
    }

    interface OnClickOkOrCancelBtnListener {
        void onOk();

        void onCancel();
    }
}
