/* Stand-in for LINE SDK security internals (not served): StringCipher under its obfuscated name.
   a(Context, String) turns a value into its stored form: AES-encrypted with a key derived from the app's
   package name, Base64-encoded. */
package com.linecorp.a.a.a;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class b_2 {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final String keyName;

    public b_2(String keyName) {
        this.keyName = keyName;
    }

    public final String a(Context context, String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((context.getPackageName() + ":" + keyName).getBytes(UTF8));
            byte[] key = new byte[16];
            byte[] iv = new byte[16];
            System.arraycopy(digest, 0, key, 0, 16);
            System.arraycopy(digest, 16, iv, 0, 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return Base64.encodeToString(cipher.doFinal(value.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
