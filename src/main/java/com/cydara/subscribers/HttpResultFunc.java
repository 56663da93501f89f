/*
 * Checks each HTTP result before it reaches the subscriber and passes it on unchanged unless it
 * must fail. When HttpUtils.whetherReSend accepts the error code, serviceType is handed to the
 * service hub's addRunedPath and the stream fails with an ApiException. A successful login result
 * also saves the user id, session id, a login flag and a token built from four numeric fields into
 * HttpRegistrant. serviceType stays 0 unless setServiceType is called before apply runs.
 */
package com.cydara.subscribers;

import io.reactivex.functions.Function;

import android.text.TextUtils;

import com.cydara.entity.HttpResult;
import com.cydara.entity.LoginResult;
import com.cydara.http.HttpMethods;
import com.cydara.http.HttpRegistrant;
import com.cydara.utils.ApiException;
import com.cydara.utils.HttpUtils;

//对http请求中返回的结果头进行转换，当遇到服务器错误或用户调取登陆接口时进行账号登陆和保持信息存储
public class HttpResultFunc<T extends HttpResult> implements Function<T, T> {
    //普通接口
    public static final int TYPE_ORDINARY = 0;
    //登陆接口
    public static final int TYPE_LOGIN = 1;
    //登出接口
    public static final int TYPE_LOGOUT = 2;

    //标志位，标志接口类别
    private int webType;
    //请求所属的服务类别，失败时换这一类的地址
    private int serviceType;


    /**
     * webType is meant to be one of TYPE_ORDINARY, TYPE_LOGIN or TYPE_LOGOUT; only TYPE_LOGIN
     * changes what apply does.
     */
    public HttpResultFunc(int webType) {
        this.webType = webType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    @Override
    public T apply(T httpResult) throws Exception {
        if (HttpUtils.whetherReSend(httpResult.getError_code())) {
            HttpMethods.getInstance().getServiceHub().addRunedPath(serviceType);
            // The code string is parsed with Integer.valueOf, so a non-numeric code ends the
            // stream with a NumberFormatException instead of an ApiException.
            throw new ApiException(Integer.valueOf(httpResult.getError_code()));
        }
        //如果在登陆接口，保存登陆基本信息：sessionID，userID
        if (webType == TYPE_LOGIN && httpResult.getError_code().equals("0")) {
            // With TYPE_LOGIN the emitted type must be a LoginResult, otherwise this cast throws
            // ClassCastException.
            LoginResult loginResult = (LoginResult) httpResult;
            HttpRegistrant.getInstance().saveUserIdAndSessionId(loginResult.getUserID(), loginResult.getSessionID());
            HttpRegistrant.getInstance().saveIsToLogin(true);
            String vasToken;
            if (!TextUtils.isEmpty(loginResult.getSessionID()) && !TextUtils.isEmpty(loginResult.getP2PVerifyCode1()) && !TextUtils.isEmpty(loginResult.getP2PVerifyCode2()) && !TextUtils.isEmpty(loginResult.getUserID())){
                // Each field is parsed as a decimal int; a non-numeric value throws here, after
                // the ids and login flag are saved but before any token is saved.
                int userID = Integer.parseInt(loginResult.getUserID());
                int sessionID = Integer.parseInt(loginResult.getSessionID());
                int p2pVerifyCode1 = Integer.parseInt(loginResult.getP2PVerifyCode1());
                int p2pVerifyCode2 = Integer.parseInt(loginResult.getP2PVerifyCode2());
                // The token is the four numToHex32 results joined in the order userID, sessionID,
                // verify code 1, verify code 2; if any of the four fields is empty, an empty token
                // is saved instead.
                vasToken = HttpUtils.numToHex32(userID) +
                        HttpUtils.numToHex32(sessionID) +
                        HttpUtils.numToHex32(p2pVerifyCode1) +
                        HttpUtils.numToHex32(p2pVerifyCode2);
            } else {
                vasToken = "";
            }
            HttpRegistrant.getInstance().saveVasToken(vasToken);
        }
        return httpResult;
    }
}
