/*
 * Generic callback for one request, receiving its start, its result of type T, or an error code
 * with its exception.
 */
package com.cydara.subscribers;

/**
 * 网络请求回调：onStart 在请求开始时（主线程），onNext 收到结果，onError 为错误码和异常
 */
public interface SubscriberListener<T> {
    void onStart();

    void onNext(T t);

    void onError(String error_code, Throwable throwable);
}
