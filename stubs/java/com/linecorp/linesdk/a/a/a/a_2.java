/* Stand-in for LINE SDK internals (not served): ChannelServiceHttpClient under its obfuscated name; it keeps the
   application context and the user agent built from the SDK version. */
package com.linecorp.linesdk.a.a.a;

import android.content.Context;
import android.os.Build;

public final class a_2 {
    public final Context a;
    public final String b;

    public a_2(Context context, String sdkVersion) {
        this.a = context.getApplicationContext();
        this.b = "LINE SDK Android v" + sdkVersion + " (Android " + Build.VERSION.RELEASE + ")";
    }
}
