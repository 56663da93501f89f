/*
 * Keeps one shared instance that writes the app id and token, the user and session ids, the login
 * flag and a token into the cydara_http preferences through SharedPrefreUtils. init must run
 * first, because it stores the context that every save method passes on, and before init that
 * context is null.
 */
package com.cydara.http;

import android.content.Context;

import com.cydara.utils.SharedPrefreUtils;

/**
 * 注册网络库：保存 AppID/AppToken 等公共参数和登录会话，供 HttpSender 加到每个请求上
 */
public class HttpRegistrant {
    private Context context;

    /**
     * Holder idiom: the JVM builds the instance once, thread-safely, when getInstance first loads
     * this nested class.
     */
    private static class HttpRegistrantHolder {
        private static final HttpRegistrant INSTANCE = new HttpRegistrant();
    }

    public static HttpRegistrant getInstance() {
        return HttpRegistrantHolder.INSTANCE;
    }

    private HttpRegistrant() {
    }

    public void init(Context context, String appId, String appToken, String appVersion) {
        // The application context outlives any Activity passed in, so it is kept; the given
        // context is kept only when it has none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPrefreUtils.getInstance().putStringData(this.context, "HTTP_APPID", appId);
        SharedPrefreUtils.getInstance().putStringData(this.context, "HTTP_APPTOKEN", appToken);
        HttpSender.getInstance().initContext(this.context);
    }

    public void saveUserIdAndSessionId(String userId, String sessionId) {
        SharedPrefreUtils.getInstance().putStringData(context, "HTTP_USERID", userId);
        SharedPrefreUtils.getInstance().putStringData(context, "HTTP_SESSIONID", sessionId);
    }

    public void saveIsToLogin(boolean isToLogin) {
        SharedPrefreUtils.getInstance().putBooleanData(context, "IS_TO_LOGIN", isToLogin);
    }

    public void saveVasToken(String vasToken) {
        SharedPrefreUtils.getInstance().putStringData(context, "TOKEN", vasToken);
    }
}
