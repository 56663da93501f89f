/*
 * Sends the push token to the server with a push type chosen from the phone's maker and a flag
 * from ByteUtils.isDomestic. The server reply decides what happens next. Success stores the bound
 * flag through BindStatePrefs, and one error code instead broadcasts a session error. Nothing is
 * sent when there is no active account or its three_number is empty.
 */
package com.valtano.push.bind;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.hdl.log.AppLogger;
import com.landalia.entity.Account;
import com.landalia.global.AccountPersist;
import com.landalia.global.MyApp;
import com.landalia.utils.Utils;
import com.cydara.entity.HttpResult;
import com.cydara.http.HttpMethods;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.config.AccountApi;
import com.p2p.core.utils.ByteUtils;

//用于绑定第三方推送Token和账号信息
public class ThirdPushBinder {

    private static ThirdPushBinder instance;

    private ThirdPushBinder(){

    }

    public static ThirdPushBinder getInstance(){
        synchronized (ThirdPushBinder.class){
            if(instance == null){
                instance = new ThirdPushBinder();
            }
        }
        return instance;
    }

    /**
     * 绑定第三方推送
     * @param context 用于读取当前账号
     * @param thirdToken 第三方推送获取的Token
     */
    public final void bindThirdPush2(Context context, String thirdToken) {
        // 不在日志中输出完整Token
        Log.e("PushBindUtils", "bindThirdPush---------->" + (TextUtils.isEmpty(thirdToken) ? "empty" : "***"));
        Account activeAccount = AccountPersist.getInstance().getActiveAccountInfo(context);
        if (activeAccount != null && !TextUtils.isEmpty(activeAccount.three_number)) {
            context.getApplicationContext();
            // Set before the request is sent, so it is true even if binding later fails.
            MyApp.isRegistedThirdPush = true;
            String pushType = "0";
            // The checks run in order and the first match wins. "0" remains when none matches.
            if (Utils.isMeiZu()) {
                // 魅族手机推送
                AppLogger.log("魅族手机");
                pushType = "3";
            } else if (Utils.isHuaWei()) {
                // 华为手机推送
                pushType = "2";
            } else if (Utils.isXiaoMi()) {
                // 小米手机推送
                pushType = "1";
            } else {
                // 其他手机
                AppLogger.log("其他手机");
            }
            String b_sub_core_info = "0";
            AccountApi.AccountApiHolder.getInstance();
            if (ByteUtils.isDomestic(MyApp.app)) {
                b_sub_core_info = "1";
            }
            SubscriberListener subscriberOnNextListener = new SubscriberListener() {
                @Override
                public void onNext(Object entity) {
                    HttpResult httpResult = (HttpResult) entity;
                    Log.e("xgpush", "绑定结果：" + httpResult);
                    // Any other error code is only logged, so the bound flag keeps its earlier
                    // value, which is false after a token refresh.
                    if ("0".equals(httpResult.getError_code())) {
                        BindStatePrefs.getInstance().setBinded(true);
                    } else if ("10903007".equals(httpResult.getError_code())) {
                        //SESSION_ID_ERROR
                        Intent mIntent = new Intent();
                        mIntent.setAction("com.valtatro.SESSION_ID_ERROR");
                        MyApp.app.sendBroadcast(mIntent);
                    }
                }

                @Override
                public void onStart() {
                    Log.e("xgpush", "开始绑定");
                }

                @Override
                public void onError(String errMsg, Throwable e) {
                    // A failed request is only logged, and the flag is left unchanged.
                    Log.e("xgpush", "绑定失败了：" + errMsg + "\t" + e);
                }
            };
            HttpMethods.getInstance().bindThirdPush(b_sub_core_info, "", "",
                    "", pushType, "",
                    "0",
                    thirdToken, subscriberOnNextListener);
        } else {
            Log.e("xgpush", "account is null");
        }
    }
}
