/* Stand-in for LINE SDK internals (not served): ResponseDataParser<T> under its obfuscated name. */
package com.linecorp.linesdk.a.a.a;

import java.io.IOException;
import java.io.InputStream;

public interface c_2<T> {
    T a(InputStream inputStream) throws IOException;
}
