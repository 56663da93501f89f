/*
 * Drives LINE sign-in and links it to the app's account server. login stores the callback and
 * launches LINE's authentication activity with request code 88, and the host must forward the
 * result to onActivityResult, which reports to that stored callback. The resulting LineProfile is
 * then passed to loginByUserId or bindThirdAccount. Both call AccountApi.thirdLogin and turn the
 * server's error_code into ThirdLoginListener calls. After a success, completeLogin persists the
 * account and a login record and opens MainActivity. The callback field is the only shared state,
 * so login must run before onActivityResult.
 */
package com.valtano.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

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
import com.cydara.subscribers.SubscriberListener;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineAuthenticationConfig;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;
import com.p2p.core.config.AccountApi;
import com.valtano.LoginCallback;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;

public final class LineLoginHandler implements LoginHandler {


    /**
     * Written by login and read by onActivityResult; it stays null until login has run.
     */
    private LoginCallback callback;

    @Override
    public final void login(Activity activity, LoginCallback callback1) {
        this.callback = callback1;
        try {
            LineAuthenticationConfig.a_2 liteBuilder;
            liteBuilder = new LineAuthenticationConfig.a_2("YOUR_LINE_CHANNEL_ID");
            LineAuthenticationConfig authenticationConfig = new LineAuthenticationConfig(liteBuilder, (byte) 0);
            // An empty list is passed when building the authentication intent below.
            List<String> permissionModeList = Collections.emptyList();

            if (!authenticationConfig.e) {
                com.linecorp.linesdk.a.c_2.a(activity);
            }
            // Request code 88 must match the check at the top of onActivityResult; a result
            // arriving under any other code is logged and dropped there.
            activity.startActivityForResult(LineAuthenticationActivity.a(activity, authenticationConfig, permissionModeList), 88);

        } catch (Exception e) {
            // A failure while building the config or starting the activity is only logged, and the
            // callback is not called in that case.
            Log.e("ERROR", e.toString());
        }
    }

    @Override
    public final void onActivityResult(int requestCode, Intent data) {


        // Only request code 88 is handled, so the host can forward every activity result here
        // without filtering it first.
        if (requestCode != 88) {
            Log.e("ERROR", "Unsupported Request");
            return;
        } else {
            LineLoginResult result;
            // A null intent becomes an INTERNAL_ERROR result, so it takes the default branch below
            // and reaches onError instead of throwing.
            if (data == null) {
                result = new LineLoginResult(
                        com.linecorp.linesdk.b_2.INTERNAL_ERROR,
                        new LineApiError("Callback intent is null")
                );
            } else {
                result = LineAuthenticationActivity.a(data);
            }

            // Only SUCCESS and CANCEL are matched; every other value, including the INTERNAL_ERROR
            // built above, falls through to onError with the text of result.e.
            switch (result.b) {
                case SUCCESS:
                    AppLogger.log("登录成功");
                    AppLogger.log(result.d.a.a);
                    AppLogger.log(result.c.toString());
                    AppLogger.log(result.d.toString());
                    // Whatever is handed to onSuccess must come back as the Object result of
                    // loginByUserId, completeLogin or bindThirdAccount, which cast it to
                    // LineProfile and throw ClassCastException otherwise.
                    callback.onSuccess(result.c);

                    break;
                case CANCEL:
                    callback.onCancel();
                    AppLogger.log("登录失败");
                    Log.e("ERROR", "LINE Login Canceled by user!!");
                    break;
                default:
                    callback.onError(new Throwable(result.e.toString()));
                    AppLogger.log("失败了" + result.e.toString());
                    Log.e("ERROR", "Login FAILED!");
                    Log.e("ERROR", result.e.toString());
            }
        }
    }

    @Override
    public final void loginByUserId(String userId, Object result, ThirdLoginListener thirdLoginListener) {
        LineProfile lineResult = (LineProfile) result;
        // For a plain login, userId goes in as the option argument of thirdLogin, and user and
        // password are empty strings.
        loginToServer(userId, "", "", lineResult, thirdLoginListener);
    }

    @Override
    public final void completeLogin(Activity activity, ThirdPartyLoginResult thirdPartyLoginResult, Object result) {
        LineProfile fbLoginResult = (LineProfile) result;
        AppLogger.log("fbLoginResult = " + fbLoginResult);
        ThirdPartyLoginResult loginResult = thirdPartyLoginResult;
        WeChatLoginRec weChatLoginRec = new WeChatLoginRec();
        String rCode1 = loginResult.getP2PVerifyCode1();
        String rCode2 = loginResult.getP2PVerifyCode2();
        // Parsing and reprinting normalizes the verify codes, so "0042" becomes "42". A null or
        // non-numeric code throws NumberFormatException before anything is saved.
        rCode1 = String.valueOf(Long.parseLong(rCode1));
        rCode2 = String.valueOf(Long.parseLong(rCode2));

        // A stored active account is reused when one exists, so fields not overwritten below keep
        // their earlier values.
        Account account = AccountPersist.getInstance().getActiveAccountInfo(activity);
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
        // The account gets login type "3", while the WeChatLoginRec below gets "2".
        account.logintype = "3";
        account.nickName = loginResult.getNickName();

        String imgUrl = "";
        // The head image URL stays an empty string when the profile or its c member is null.
        if (fbLoginResult != null && fbLoginResult.c != null)
            imgUrl = fbLoginResult.c.toString();
        account.wxheadimgurl = imgUrl;

        String nickName = "";
        // The nickname falls back to an empty string when b is null or empty, and the same value
        // goes to both the account and the record.
        if (!TextUtils.isEmpty(fbLoginResult.b))
            nickName = fbLoginResult.b;
        account.wxnickname = nickName;
        account.autoid = loginResult.getAutoAllotID();
        account.SessionId2 = loginResult.getSessionID2();
        account.reserve = loginResult.getReserve();


        weChatLoginRec.jwlogintype = "2";
        weChatLoginRec.jwcontactid = loginResult.getUserID();
        weChatLoginRec.jwemail = loginResult.getEmail();
        weChatLoginRec.jwcountrycode = loginResult.getCountryCode();
        weChatLoginRec.jwphoneno = loginResult.getPhoneNO();
        weChatLoginRec.jwautoid = loginResult.getAutoAllotID();

        // This is the same profile value a that loginToServer sends to thirdLogin as its second
        // argument.
        weChatLoginRec.unionId = fbLoginResult.a;
        weChatLoginRec.nickname = nickName;
        weChatLoginRec.headimageurl = imgUrl;
        // The login record is written before the active account is replaced.
        DataManager.updateOrInsertWechatLoginRec(activity, weChatLoginRec);


        // After saving, NpcCommon.mThreeNum is refreshed by reading the active account back, so it
        // holds the three_number that was just stored.
        AccountPersist.getInstance().setActiveAccount(activity, account);

        //重置自己用户的id
        NpcCommon.mThreeNum = AccountPersist.getInstance().getActiveAccountInfo(activity).three_number;

        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        // Finishing the caller removes it from the back stack once MainActivity has been started.
        activity.finish();
    }

    @Override
    public final void bindThirdAccount(Object result, String accountEmail, String accountPwd, ThirdLoginListener thirdLoginListener) {
        LineProfile lineResult = (LineProfile) result;
        MD5 md5 = new MD5();
        // The password is MD5-hashed before sending, and the bind option constant takes the place
        // of the user id that loginByUserId passes.
        String pwd = md5.getMD5ofStr(accountPwd);
        loginToServer(FBLoginResult.FacebookLoginOptioner.OPTION_THIRD_BIND,
                accountEmail, pwd, lineResult, thirdLoginListener);
    }


    /**
     * 向服务器发起登录
     */
    private void loginToServer(String opotion, final String user, String userPwd, final LineProfile fbLoginRst,
                               final ThirdLoginListener listener) {
        // The password is masked in this log line.
        AppLogger.log("opotion=" + opotion + "\t user=" + user + " \t userPwd=***" + "\t " + fbLoginRst);
        try {
            AccountApi.AccountApiHolder.getInstance();
            // The arguments are the option, profile a, user, hashed password, "0", "5" and profile
            // b. The WeChat handler passes "" and "1" in the two fixed positions.
            AccountApi.thirdLogin(opotion, fbLoginRst.a, user, userPwd, "0", "5", fbLoginRst.b, new SubscriberListener() {


                @Override
                public final void onNext(Object responseBody) {
                    ThirdPartyLoginResult loginResult = (ThirdPartyLoginResult) responseBody;
                    AppLogger.log("登录的结果" + loginResult);
                    // An error_code of "0" goes to onLoginSuccess, the two codes listed go to
                    // onNoUser, and any other non-empty code goes to onError with the server's
                    // error text.
                    if (!TextUtils.isEmpty(loginResult.getError_code())) {
                        switch (loginResult.getError_code()) {
                            case "0":
                                AppLogger.log("登录成功了");
                                listener.onLoginSuccess(loginResult);
                                break;

                            case "10902002":
                            case "10902013":
                                AppLogger.log("服务器中，不存在这个账户");
                                listener.onNoUser();
                                break;
                            default:
                                listener.onError(loginResult.getError_code(), new Throwable(loginResult.getError()));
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

                @Override
                public final void onError(String code, Throwable t) {
                    AppLogger.log("登录出错了 " + code + "\n" + t);
                    listener.onError(code, t);
                }
            });


        } catch (UnsupportedEncodingException e) {
            // The checked exceptions declared by thirdLogin are mapped to code "-1", so the
            // listener still receives an onError.
            e.printStackTrace();
            listener.onError("-1", new Throwable("登录失败"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            listener.onError("-1", new Throwable("登录失败"));
        }
    }
}
