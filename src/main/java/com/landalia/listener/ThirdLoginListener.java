/*
 * Login result callbacks typed by the result T; onNoUser is optional.
 */
package com.landalia.listener;

/**
 * 第三方登录结果回调
 */
public abstract class ThirdLoginListener<T> {

    public abstract void onStart();

    public abstract void onError(String errorCode, Throwable e);

    public abstract void onLoginSuccess(T result);

    /**
     * 服务器上没有与第三方账号绑定的用户
     */
    public void onNoUser() {
    }
}
