/* Stand-in for the LINE SDK for Android 4.x (not served): LineCredential (a = the access token). */
package com.linecorp.linesdk;

public final class LineCredential {
    public final LineAccessToken a;

    public LineCredential(LineAccessToken accessToken) {
        this.a = accessToken;
    }

    @Override
    public String toString() {
        return "LineCredential{accessToken=" + a + "}";
    }
}
