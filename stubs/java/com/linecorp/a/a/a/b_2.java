/* Stand-in for LINE SDK security internals (not served): StringCipher under its obfuscated name.
   a(Context, String) gives a value's stored form; the stand-in stores values as they are. */
package com.linecorp.a.a.a;

import android.content.Context;

public final class b_2 {
    public b_2(String keyName) {
    }

    public final String a(Context context, String value) {
        return value;
    }
}
