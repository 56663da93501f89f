/* Stand-in for LINE SDK internals (not served): JsonToObjectBaseResponseParser<T> under its obfuscated name.
   Reads a response body as one JSON object and lets the subclass turn it into T. */
package com.linecorp.linesdk.a.a;

import com.linecorp.linesdk.a.a.a.c_2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class a_2<T> implements c_2<T> {

    abstract T a(JSONObject jsonObject) throws JSONException;

    @Override
    public final T a(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        try {
            return a(new JSONObject(out.toString("UTF-8")));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
