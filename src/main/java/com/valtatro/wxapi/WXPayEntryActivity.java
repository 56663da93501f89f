/*
 * Shows the outcome of a WeChat payment and relays it within the app. onCreate builds the result
 * view, registers the app id and hands the launch intent to the SDK; onNewIntent does the same for
 * later intents. onResp maps payment codes 0, -1 and -2 to a message and a matching local
 * broadcast, then closes the activity.
 */
package com.valtatro.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.valtatro.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 描述：微信支付回调页面
 */

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
    private TextView payResultView;
	
    private IWXAPI api;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pay_result);
		payResultView = (TextView) this.findViewById(R.id.tv_pay_result_msg);
		// Tapping the message closes the screen.
		payResultView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WXPayEntryActivity.this.finish();

			}
		});
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_PAY_APP_ID");
		api.registerApp("YOUR_WECHAT_PAY_APP_ID");
		api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replacing the stored intent keeps getIntent() in step with the intent just handled.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
	public void onResp(BaseResp req) {
		// Local broadcasts reach only receivers registered in this app's process.
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		// 5 = 微信支付
		if(req.getType() == 5){
				
			// Other codes leave the text unchanged and send no broadcast.
			switch(req.errCode){
				case 0:
				{
					payResultView.setText(getString(R.string.vas_pay_success));
					broadcastManager.sendBroadcast(new Intent("com.valtatro.receiver_wxpay_SUCCESS"));
					break;
				}
				case -1:
				{
					payResultView.setText(getString(R.string.vas_pay_failed));
					broadcastManager.sendBroadcast(new Intent("com.valtatro.receiver_wxpay_FAILED"));
					break;
				}
				case -2:
				{
					payResultView.setText(getString(R.string.vas_pay_cancel));
					broadcastManager.sendBroadcast(new Intent("com.valtatro.receiver_wxpay_CANCEL"));
					break;
				}
					
			}
		}

        // The activity finishes after every response, even a non-payment type, right after the
        // text is set.
        finish();
		this.overridePendingTransition(0, 0);

	}
}
