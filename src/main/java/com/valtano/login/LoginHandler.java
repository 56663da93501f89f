/*
 * Contract that each platform handler fulfils. login obtains the platform's data and reports it
 * through LoginCallback, and onActivityResult must receive the host's activity results. The server
 * calls report through ThirdLoginListener, and completeLogin saves the user and navigates.
 */
package com.valtano.login;

import android.app.Activity;
import android.content.Intent;

import com.landalia.listener.ThirdLoginListener;
import com.cydara.entity.ThirdPartyLoginResult;
import com.valtano.LoginCallback;

public interface LoginHandler<T> {
    public void login(Activity activity,LoginCallback loginCallback);//父登录方法，用来获取第三方平台的信息

    public void onActivityResult(int requestCode, Intent data);//所有第三方平台的onActivityResult都需要调用

    void loginByUserId(String jwcontactid, T result, ThirdLoginListener thirdLoginListener);

    public void completeLogin(Activity activity, ThirdPartyLoginResult thirdPartyLoginResult, T result);//登录成功保存用户信息，然后跳转

    public void bindThirdAccount(T result, String accountEmail, String accountPwd, ThirdLoginListener thirdLoginListener);//绑定第三方账号
}
