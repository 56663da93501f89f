/* Stand-in for the LINE SDK for Android 4.x (not served): LineApiError, the error message of a failed LINE call. */
package com.linecorp.linesdk;

import java.io.Serializable;

public final class LineApiError implements Serializable {
    public final String a;

    public LineApiError(String message) {
        this.a = message;
    }

    @Override
    public String toString() {
        return "LineApiError{message='" + a + "'}";
    }
}
