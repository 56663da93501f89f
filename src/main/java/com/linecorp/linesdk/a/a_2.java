/*
 * Keeps the application context, a name made from a fixed prefix plus the channel id, and the
 * storage object from c_2.a(). Each a method passes the context and its argument to that object's
 * a method; the long overload first converts its value with String.valueOf.
 */
package com.linecorp.linesdk.a;

import android.content.Context;

public final class a_2
{
    public final Context a;
    public final String b;
    private final com.linecorp.a.a.a.b_2 c;

    public a_2(Context context, String channelId)
    {
        this(context.getApplicationContext(), channelId, c_2.a());
    }

    private a_2(Context context1, String channelId, com.linecorp.a.a.a.b_2 storage)
    {
        a = context1;
        b = (new StringBuilder("com.linecorp.linesdk.accesstoken.")).append(channelId).toString();
        c = storage;
    }

    public final String a(String key)
    {
        return c.a(a, key);
    }

    public final String a(long value)
    {
        return c.a(a, String.valueOf(value));
    }
}
