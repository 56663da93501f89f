/* Stand-in for the LINE SDK for Android 4.x (not served): LineAuthenticationConfig and its Builder (a_2).
   a = channel id, d = LINE app sign-in disabled, e = encryptor preparation disabled. */
package com.linecorp.linesdk.auth;

public final class LineAuthenticationConfig {
    public final String a;
    public final boolean d;
    public final boolean e;

    public LineAuthenticationConfig(a_2 builder, byte unused) {
        this.a = builder.a;
        this.d = builder.b;
        this.e = builder.c;
    }

    public static final class a_2 {
        final String a;
        boolean b;
        boolean c;

        public a_2(String channelId) {
            if (channelId == null || channelId.length() == 0) {
                throw new IllegalArgumentException("channelId is empty.");
            }
            this.a = channelId;
        }
    }
}
