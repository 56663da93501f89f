/* Stand-in for the jwsd libzxing QR library (not served): the listener that gets the result of one scan. */
package com.jwsd.libzxing;

import android.content.Intent;

public interface OnQRCodeListener {
    void onCompleted(String result);

    void onError(Throwable errorMsg);

    void onCancel();

    /** The scan screen was left through its own button (any result code other than OK/cancel). */
    default void onManual(int requestType, int resultCode, Intent data) {
    }
}
