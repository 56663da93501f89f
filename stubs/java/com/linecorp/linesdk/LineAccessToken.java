/* Stand-in for the LINE SDK for Android 4.x (not served): LineAccessToken (a = token, b = expiresInMillis, c = issuedClockMillis). */
package com.linecorp.linesdk;

public final class LineAccessToken {
    public final String a;
    public final long b;
    public final long c;

    public LineAccessToken(String accessToken, long expiresInMillis, long issuedClockMillis) {
        this.a = accessToken;
        this.b = expiresInMillis;
        this.c = issuedClockMillis;
    }

    @Override
    public String toString() {
        return "LineAccessToken{expiresInMillis=" + b + ", issuedClockMillis=" + c + "}";
    }
}
