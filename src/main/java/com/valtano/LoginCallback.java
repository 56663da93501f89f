/*
 * Callback that receives a platform login's result: success value, cancellation, or error.
 */
package com.valtano;

public interface LoginCallback<T> {

    public void onSuccess(T r);//登录成功

    public void onCancel();//登录取消

    public void onError(Throwable t);//登录发生错误

}
