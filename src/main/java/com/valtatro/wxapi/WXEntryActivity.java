/*
 * Receives the results WeChat returns for login and share requests and turns them into app
 * broadcasts and toasts. The SDK handle is created in onCreate and reused by onNewIntent, so both
 * the first launch and later intents reach onResp. onResp sends the close-dialog broadcast on
 * every success and on each login failure. A successful login's code is forwarded in a second,
 * package-scoped broadcast, and most failures show a toast. The activity then finishes without an
 * exit animation.
 */
package com.valtatro.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.valtatro.R;
import com.landalia.activity.BaseActivity;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 类描述：微信登陆和分享回调
 */


public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Holds this activity and serves as the context for every toast below.
     */
    Context context;

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // handleIntent parses the launching intent and calls back onReq or onResp on this
        // activity.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(this.getIntent(), this);
    }

    //打开应用的时候，回调
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A running instance gets later results here, and api was already set in onCreate.
        api.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {

    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {

        int result = resp.errCode;
        // One intent with no target package is shared by every close-dialog broadcast below.
        Intent intent = new Intent();
        intent.setAction("com.valtatro.CLOSE_WXBIND_NETDIALOG");
        switch (result) {
            case BaseResp.ErrCode.ERR_OK:
                // On success the close broadcast goes out for any response type, not only for type
                // 1.
                sendBroadcast(intent);
                int type = resp.getType();
                // 1 = 授权登录
                if (type == 1) {
                    // The cast relies on type 1 being the login response; the code is passed on,
                    // not exchanged here.
                    String code = ((SendAuth.Resp) resp).code;
                    Intent getAccessTypeIntent = new Intent("com.valtatro.GetAccessTokenTask");
                    // The broadcast is limited to this app's package, and the flag also lets it
                    // reach packages that are stopped.
                    getAccessTypeIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    getAccessTypeIntent.setPackage(getPackageName());
                    getAccessTypeIntent.putExtra("code", code);
                    this.sendBroadcast(getAccessTypeIntent);
                }
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                // For each error code, type 2 only gets a toast while type 1 also closes the
                // dialog; any other type gets neither.
                if (resp.getType() == 2) {
                    T.showShort(context, Utils.getErrorWithCode(R.string.wechat_share_fail, result));
                }
                if (resp.getType() == 1) {
                    sendBroadcast(intent);
                    T.showShort(context, Utils.getErrorWithCode(R.string.auth_cancle, result));
                }

                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (resp.getType() == 2) {
                    // Both types show the same rejection message.
                    T.showShort(context, R.string.auth_reject);
                }
                if (resp.getType() == 1) {
                    sendBroadcast(intent);
                    T.showShort(context, R.string.auth_reject);
                }

                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // A cancelled login only closes the dialog with no toast, and a cancelled type 2
                // response does nothing.
                if (resp.getType() == 1) {
                    sendBroadcast(intent);
                }

                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                if (resp.getType() == 2) {
                    T.showShort(context, R.string.wx_share_not_support);
                }
                if (resp.getType() == 1) {
                    sendBroadcast(intent);
                    T.showShort(context, R.string.wx_share_not_support);
                }
                break;
            case BaseResp.ErrCode.ERR_COMM:
                // The code is logged, then handling falls through to the default branch.
                Log.e("devTest", "weixin errcode :" + result);
                // 继续按默认情况处理
            default:
                // Unlisted codes get the same handling as a send failure, with the numeric code
                // passed to Utils.getErrorWithCode.
                if (resp.getType() == 2) {
                    T.showShort(context, Utils.getErrorWithCode(R.string.wechat_share_fail, result));
                }
                if (resp.getType() == 1) {
                    sendBroadcast(intent);
                    T.showShort(context, Utils.getErrorWithCode(R.string.auth_cancle, result));
                }
                break;
        }
        // This runs for every response, and passing 0, 0 suppresses the exit animation.
        finish();
        this.overridePendingTransition(0, 0);
    }

    @Override
    public int getActivityInfoId() {
        return 96;
    }


}
