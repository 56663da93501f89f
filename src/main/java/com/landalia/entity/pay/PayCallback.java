package com.landalia.entity.pay;

/**
 * Result of a payment attempt.
 */
public interface PayCallback {
    void onStart();

    void onSuccess(String result);

    void onError(String code, Throwable throwable);

    void onCancle();
}
