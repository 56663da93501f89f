/*
 * Starts a WeChat payment and learns its outcome from a local broadcast. pay reports the start and
 * registers the app with the WeChat API. It then installs a new receiver for the success, failure
 * and cancel actions and sends a PayReq whose fields are copied from the order. When one action
 * arrives, the receiver turns it into a single PayCallback call and unregisters.
 */
package com.valtano.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.landalia.entity.pay.PayCallback;
import com.landalia.entity.pay.WXPayOrderInfo;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class WechatPay implements PayStrategy {
	
	private Activity activity;
	/** The receiver of the payment waiting for its answer; a new payment replaces it. */
	static PayResultReceiver resultReceiver;
	PayCallback callback;
	private IWXAPI api;
	LocalBroadcastManager broadcastManager;

	@Override
	public final void pay(Activity activity, Object data, PayCallback callback) {
		WXPayOrderInfo orderInfo = (WXPayOrderInfo)data;
		this.activity = activity;
		this.callback = callback;
		// onStart fires on the calling thread before the request is sent, so the caller sees it
		// even if sending fails later.
		this.callback.onStart();
		api = WXAPIFactory.createWXAPI(this.activity, null);
		api.registerApp("YOUR_WECHAT_PAY_APP_ID");
		
		broadcastManager = LocalBroadcastManager.getInstance(this.activity);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.valtatro.receiver_wxpay_SUCCESS");
		intentFilter.addAction("com.valtatro.receiver_wxpay_FAILED");
		intentFilter.addAction("com.valtatro.receiver_wxpay_CANCEL");
		// PayResultReceiver is an inner class bound to the WechatPay that made it. Without this
		// unregister, the old receiver would also fire its own callback on the next broadcast.
		if (resultReceiver != null) broadcastManager.unregisterReceiver(resultReceiver);
		resultReceiver = new PayResultReceiver();
		broadcastManager.registerReceiver(resultReceiver, intentFilter);
		
		PayReq request = new PayReq();
		request.appId = orderInfo.getAppid();
		request.partnerId = orderInfo.getPartnerid();
		request.prepayId = orderInfo.getPrepayid();
		request.packageValue = orderInfo.getPackageX();
		request.nonceStr = orderInfo.getNoncestr();
		request.timeStamp = orderInfo.getTimestamp();
		request.sign = orderInfo.getSign();
		api.sendReq(request);
	}
	
	/**
	 * Reads callback and broadcastManager from the enclosing WechatPay instance, so results reach
	 * the callback of the payment that registered it.
	 */
	final class PayResultReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case "com.valtatro.receiver_wxpay_SUCCESS":
				callback.onSuccess("SUCC");
				break;
			case "com.valtatro.receiver_wxpay_FAILED":
				callback.onError("-1", new Throwable("FAIL"));
				break;
			case "com.valtatro.receiver_wxpay_CANCEL":
				callback.onCancle();
				break;
			}
			// Unregistering after the first action limits each registration to one callback call.
			if (broadcastManager != null) broadcastManager.unregisterReceiver(resultReceiver);
		}
		
	}
	

}
