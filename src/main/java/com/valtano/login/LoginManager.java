/*
 * Picks a LoginHandler from the platform given to the constructor and forwards login,
 * onActivityResult, loginByUserId and completeLogin to it unchanged. bindThirdAccount has no
 * wrapper here; callers reach it through the public handler field.
 */
package com.valtano.login;

import android.app.Activity;
import android.content.Intent;

import com.landalia.listener.ThirdLoginListener;
import com.cydara.entity.ThirdPartyLoginResult;
import com.valtano.LoginCallback;
import com.valtano.LoginPlatform;

public final class LoginManager<T> {


    public LoginHandler handler;

    /**
     * Only WEIXIN, FACEBOOK and LINE assign a handler. WEXIN_CIRCLE and WHATSAPP leave it null, so
     * any forwarded call then throws NullPointerException.
     */
    public LoginManager(LoginPlatform type) {
        switch (type) {
            case WEIXIN:
                handler = new WeChatLoginHandler();
                break;
            case FACEBOOK:
                handler = new FacebookLoginHandler();
                break;
            case LINE:
                handler = new LineLoginHandler();
                break;
        }
    }

    public final void login(Activity activity, LoginCallback  loginCallback) {
        handler.login(activity, loginCallback);
    }

    public final void onActivityResult(int requestCode, Intent data) {
        handler.onActivityResult(requestCode, data);
    }

    public final void loginByUserId(String jwcontactid, T result, ThirdLoginListener thirdLoginListener) {
        handler.loginByUserId(jwcontactid, result, thirdLoginListener);
    }

    public final void completeLogin(Activity activity, ThirdPartyLoginResult thirdPartyLoginResult, T result) {
        handler.completeLogin(activity, thirdPartyLoginResult, result);
    }
}
