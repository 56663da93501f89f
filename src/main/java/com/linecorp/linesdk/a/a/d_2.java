/*
 * Pairs the profile API Uri with a client object created from the context. The shared parser in
 * field a turns a profile JSON object into a LineProfile.
 */
package com.linecorp.linesdk.a.a;

import android.content.Context;
import android.net.Uri;

import com.linecorp.linesdk.LineProfile;

import org.json.JSONException;
import org.json.JSONObject;

public final class d_2
{
    public final com.linecorp.linesdk.a.a.a.a_2 c;
    public final Uri b;
    public static final com.linecorp.linesdk.a.a.a.c_2<LineProfile> a = new a_2();

    public d_2(Context context, Uri profileApiUri)
    {
        this(profileApiUri, new com.linecorp.linesdk.a.a.a.a_2(context, "4.0.6"));
    }

    private d_2(Uri profileApiUri, com.linecorp.linesdk.a.a.a.a_2 apiClient)
    {
        b = profileApiUri;
        c = apiClient;
    }

    static final class a_2 extends com.linecorp.linesdk.a.a.a_2
    {

        @Override
        final Object a(JSONObject jsonObject)
            throws JSONException
        {
            Object obj = jsonObject.optString("pictureUrl", null);
            if (obj == null)
            {
                obj = null;
            } else
            {
                obj = Uri.parse(((String) (obj)));
            }
            return new LineProfile(jsonObject.getString("userId"), jsonObject.getString("displayName"), ((Uri) (obj)), jsonObject.optString("statusMessage", null));
        }

        a_2()
        {
        }
    }
}
