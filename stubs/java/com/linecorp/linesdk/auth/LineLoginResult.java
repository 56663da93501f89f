/* Stand-in for the LINE SDK for Android 4.x (not served): LineLoginResult.
   b = response code, c = profile, d = credential, e = error. */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.b_2;

public final class LineLoginResult {
    public final b_2 b;
    public final LineProfile c;
    public final LineCredential d;
    public final LineApiError e;

    public LineLoginResult(b_2 responseCode, LineApiError error) {
        this(responseCode, null, null, error);
    }

    public LineLoginResult(b_2 responseCode, LineProfile profile, LineCredential credential, LineApiError error) {
        this.b = responseCode;
        this.c = profile;
        this.d = credential;
        this.e = error;
    }

    @Override
    public String toString() {
        return "LineLoginResult{responseCode=" + b + ", lineProfile=" + c + ", lineCredential=" + d + ", errorData=" + e + "}";
    }
}
