/* Stand-in for LINE SDK internals (not served): EncryptorHolder under its obfuscated name. a() hands out the one
   string cipher the token cache uses; a(Context), called before the first sign-in, has nothing to prepare. */
package com.linecorp.linesdk.a;

import android.content.Context;

import com.linecorp.a.a.a.b_2;

public final class c_2 {
    private static final b_2 CIPHER = new b_2("com.linecorp.linesdk.sharedpreference.encryptionsalt");

    private c_2() {
    }

    public static b_2 a() {
        return CIPHER;
    }

    public static void a(Context context) {
    }
}
