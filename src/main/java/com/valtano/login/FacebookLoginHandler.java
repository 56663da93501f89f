/*
 * Implements LoginHandler for the Facebook platform with every method body empty. Calling login,
 * onActivityResult, loginByUserId, completeLogin or bindThirdAccount returns at once. None of them
 * calls the supplied LoginCallback or ThirdLoginListener, saves account data or starts another
 * activity.
 */
package com.valtano.login;

import android.app.Activity;
import android.content.Intent;

import com.landalia.listener.ThirdLoginListener;
import com.cydara.entity.ThirdPartyLoginResult;
import com.valtano.LoginCallback;

public final class FacebookLoginHandler implements LoginHandler {
    @Override
    public final void login(Activity activity, LoginCallback loginCallback) {
    }

    @Override
    public final void onActivityResult(int requestCode, Intent data) {
    }

    @Override
    public final void loginByUserId(String jwcontactid, Object result, ThirdLoginListener thirdLoginListener) {
    }

    @Override
    public final void completeLogin(Activity activity, ThirdPartyLoginResult thirdPartyLoginResult, Object result) {
    }

    @Override
    public final void bindThirdAccount(Object result, String accountEmail, String accountPwd, ThirdLoginListener thirdLoginListener) {
    }
}
