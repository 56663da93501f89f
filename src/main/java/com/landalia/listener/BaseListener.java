/*
 * Reports that an operation finished, or failed with a code and cause.
 */
package com.landalia.listener;

/**
 * 通用结果回调
 */
public interface BaseListener {

    void onCompleted();

    void onError(String errorCode, Throwable throwable);
}
