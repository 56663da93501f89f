/*
 * Handles the server and storage side of WeChat login for a WeChatInfo supplied by the caller;
 * login and onActivityResult have empty bodies. loginByUserId and bindThirdAccount call
 * AccountApi.thirdLogin and translate the reply into ThirdLoginListener calls. completeLogin then
 * persists the account and a WeChatLoginRec, and switches to MainActivity. The single field holds
 * the activity of the latest completeLogin call.
 */
package com.valtano.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.hdl.log.AppLogger;
import com.landalia.activity.MainActivity;
import com.landalia.data.DataManager;
import com.landalia.data.WeChatLoginRec;
import com.landalia.entity.Account;
import com.landalia.entity.FBLoginResult;
import com.landalia.global.AccountPersist;
import com.cydara.utils.MD5;
import com.landalia.global.NpcCommon;
import com.landalia.listener.ThirdLoginListener;
import com.cydara.entity.ThirdPartyLoginResult;
import com.cydara.entity.WeChatInfo;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.config.AccountApi;
import com.valtano.LoginCallback;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public final class WeChatLoginHandler implements LoginHandler {

    /**
     * Set at the start of completeLogin and used for the rest of that call; no other method reads
     * it.
     */
    private Activity activity;

    @Override
    public final void login(Activity activity, LoginCallback loginCallback) {
    }

    @Override
    public final void onActivityResult(int requestCode, Intent data) {
    }

    @Override
    public final void loginByUserId(String userId, Object result, ThirdLoginListener thirdLoginListener) {
        WeChatInfo fbLoginResult = (WeChatInfo) result;
        // userId becomes thirdLogin's option argument, and user and password are empty strings. A
        // result that is not a WeChatInfo throws ClassCastException in the cast above.
        loginToServer(userId, "", "", fbLoginResult, thirdLoginListener);
    }

    @Override
    public final void completeLogin(Activity activity, ThirdPartyLoginResult thirdPartyLoginResult, Object result) {
        WeChatInfo fbLoginResult = (WeChatInfo) result;
        this.activity = activity;
        ThirdPartyLoginResult loginResult = thirdPartyLoginResult;
        WeChatLoginRec weChatLoginRec = new WeChatLoginRec();
        String rCode1 = loginResult.getP2PVerifyCode1();
        String rCode2 = loginResult.getP2PVerifyCode2();
        // Parsing and reprinting normalizes the codes, so "0042" becomes "42". A null or
        // non-numeric code throws NumberFormatException before anything is saved.
        rCode1 = String.valueOf(Long.parseLong(rCode1));
        rCode2 = String.valueOf(Long.parseLong(rCode2));

        // A stored active account is reused when one exists, so fields not set below keep their
        // earlier values.
        Account account = AccountPersist.getInstance().getActiveAccountInfo(this.activity);
        if (account == null) {
            account = new Account();
        }
        account.three_number = loginResult.getUserID();
        account.phone = loginResult.getPhoneNO();
        account.email = loginResult.getEmail();
        account.sessionId = loginResult.getSessionID();
        account.rCode1 = rCode1;
        account.rCode2 = rCode2;
        account.countryCode = loginResult.getCountryCode();
        // Login type "1" is used for both the account and the WeChatLoginRec below.
        account.logintype = "1";
        account.nickName = loginResult.getNickName();

        // The head image URL is only replaced when the profile has one, so a reused account keeps
        // its previous URL otherwise.
        if (fbLoginResult != null) {
            if (fbLoginResult.getHeadimgurl() != null)
                account.wxheadimgurl = fbLoginResult.getHeadimgurl();
        }
        account.wxnickname = fbLoginResult.getNickname();


        account.autoid = loginResult.getAutoAllotID();
        account.SessionId2 = loginResult.getSessionID2();
        account.reserve = loginResult.getReserve();


        weChatLoginRec.jwlogintype = "1";
        weChatLoginRec.jwcontactid = loginResult.getUserID();
        weChatLoginRec.jwemail = loginResult.getEmail();
        weChatLoginRec.jwcountrycode = loginResult.getCountryCode();
        weChatLoginRec.jwphoneno = loginResult.getPhoneNO();
        weChatLoginRec.jwautoid = loginResult.getAutoAllotID();

        // The record stores the same unionid that loginToServer sends to thirdLogin.
        weChatLoginRec.unionId = fbLoginResult.getUnionid();
        weChatLoginRec.nickname = fbLoginResult.getNickname();
        weChatLoginRec.headimageurl = fbLoginResult.getHeadimgurl();
        // The record is written before the active account is replaced.
        DataManager.updateOrInsertWechatLoginRec(this.activity, weChatLoginRec);


        // After saving, NpcCommon.mThreeNum is refreshed by reading the active account back.
        AccountPersist.getInstance().setActiveAccount(this.activity, account);

        //重置自己用户的id

        NpcCommon.mThreeNum = AccountPersist.getInstance().getActiveAccountInfo(this.activity).three_number;

        Intent intent = new Intent(this.activity, MainActivity.class);
        this.activity.startActivity(intent);
        // Finishing the caller removes it from the back stack once MainActivity has been started.
        this.activity.finish();
    }

    @Override
    public final void bindThirdAccount(Object result, String accountEmail, String accountPwd, ThirdLoginListener thirdLoginListener) {
        WeChatInfo fbLoginResult = (WeChatInfo) result;
        MD5 md5 = new MD5();
        // The password is MD5-hashed, and the bind option constant replaces the user id used by
        // loginByUserId.
        String pwd = md5.getMD5ofStr(accountPwd);
        loginToServer(FBLoginResult.FacebookLoginOptioner.OPTION_THIRD_BIND,
                accountEmail, pwd, fbLoginResult, thirdLoginListener);
    }

    /**
     * 向服务器发起登录
     */
    private void loginToServer(String opotion, final String user, String userPwd, final WeChatInfo fbLoginRst,
                               final ThirdLoginListener
                                       listener) {
        try {
            AccountApi.AccountApiHolder.getInstance();
            // The arguments are the option, unionid, user, hashed password, "", "1" and nickname,
            // where the LINE handler passes "0" and "5" in the two fixed positions.
            AccountApi.thirdLogin(opotion, fbLoginRst.getUnionid(), user, userPwd, "", "1", fbLoginRst.getNickname(), new SubscriberListener() {


                @Override
                public final void onNext(Object responseBody) {
                    ThirdPartyLoginResult loginResult = (ThirdPartyLoginResult) responseBody;
                    AppLogger.log("登录的结果" + loginResult);
                    // An error_code of "0" goes to onLoginSuccess, and any unlisted non-empty code
                    // goes to onError with the server's error text.
                    if (!TextUtils.isEmpty(loginResult.getError_code())) {
                        switch (loginResult.getError_code()) {
                            case "0":
                                AppLogger.log("登录成功了");
                                listener.onLoginSuccess(loginResult);
                                break;

                            // Only this code goes to onNoUser here, while the LINE handler also
                            // sends "10902013" there.
                            case "10902002":
                                AppLogger.log("服务器中，不存在这个账户");
                                listener.onNoUser();
                                break;
                            default:
                                listener.onError(loginResult.getError_code(), new Throwable(loginResult
                                        .getError()));
                                break;
                        }
                    } else {
                        // A null or empty error_code is reported under the local code "999".
                        listener.onError("999", new Throwable("error_code is null"));
                    }

                }

                @Override
                public final void onStart() {
                    AppLogger.log("开始登录");
                    listener.onStart();
                }

                // Failures reported by the subscriber pass through to the listener with their own
                // code.
                @Override
                public final void onError(String code, Throwable t) {
                    AppLogger.log("登录出错了 " + code + "\n" + t);
                    listener.onError(code, t);
                }
            });


        } catch (UnsupportedEncodingException e) {
            // These exceptions are only printed, and no listener method is called for them.
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
}
