/*
 * Picks AlipayPay or WechatPay once from PayType and forwards each pay call to it with the stored
 * Activity. The data must be a String for Alipay and a WXPayOrderInfo for WeChat, because each
 * strategy casts it to that type.
 */
package com.valtano.pay;

import android.app.Activity;

import com.landalia.entity.pay.PayCallback;
import com.landalia.entity.pay.PayType;

public final class PayManager<T> {

	private PayStrategy strategy;
	
	private Activity activity;
	
	public PayManager(Activity activity, PayType payType) {
		this.activity = activity;
		switch (payType) {
		case ALIPAY:
			strategy = new AlipayPay();
			break;

		case WXPAY:
			strategy = new WechatPay();
			break;
		}
	}
	
	public final void pay(T data, PayCallback callback) {
		strategy.pay(activity, data, callback);
	}
	
}
