/*
 * Wraps Android Base64 with DEFAULT flags; encoding strips CR and LF so the output is a single
 * line.
 */
package app.support;

import android.util.Base64;

public class Base64Utils {

    public static String encodeBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.DEFAULT).replaceAll("[\r\n]", "");
    }

    public static byte[] decodeBase64(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }

}
