/*
 * Runs an Alipay payment from a non-empty order string. It reports the start, then calls the
 * blocking PayTask.payV2 on a worker thread. The result goes back to a Handler as a message code,
 * and the Handler turns that code into one PayCallback call on its own thread.
 */
package com.valtano.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.landalia.entity.pay.PayCallback;

public final class AlipayPay implements PayStrategy {

	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 340:
				callback.onStart();
				break;
			case 341:
				callback.onError("-1", new Throwable("FAIL"));
				break;
			case 342:
				callback.onSuccess("SUCC");
				break;
			case 343:
				callback.onCancle();
				break;
			}
		}
	};
	PayCallback callback;

	@Override
	public final void pay(Activity activity, Object data, PayCallback callback) {
		String payParam = (String)data;
		// A null or empty order string does nothing, and the callback is never called.
		if(!TextUtils.isEmpty(payParam)) {
			this.callback = callback;
			handler.sendEmptyMessage(340);
			Thread payThread = new Thread() {
				@Override
				public final void run() {
					String status = new PayTask(activity).payV2(payParam, true).get("resultStatus");
					// Status "9000" maps to success and "6001" to cancel; any other value,
					// including null, maps to error.
					handler.sendEmptyMessage("9000".equals(status) ? 342 : "6001".equals(status) ? 343 : 341);
				}
				
			};
			payThread.start();
		}
	}
	
	
}
